// Stands in for Google Play services' GoogleApiClient. It opens no connection: connect() answers on
// the main thread, signed in as the device's first Google account, or failed with SIGN_IN_REQUIRED
// when the device has none.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final Context m_context;
        private final ConnectionCallbacks m_callbacks;
        private final OnConnectionFailedListener m_failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            m_context = context;
            m_callbacks = callbacks;
            m_failedListener = failedListener;
        }

        // Every scope is granted with the account, so none is kept.
        public Builder addScope(Scope scope)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            // Unlike the real Builder, build() needs no API to have been added, since there is no
            // addApi here, and any client built this way can connect.
            return new GoogleApiClient(this);
        }
    }

    private final Builder m_builder;
    private volatile boolean m_connecting;
    private volatile boolean m_connected;

    private GoogleApiClient(Builder builder)
    {
        m_builder = builder;
    }

    public Context getContext()
    {
        return m_builder.m_context;
    }

    public void connect()
    {
        if (m_connected || m_connecting)
        {
            return;
        }
        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // disconnect() while connecting drops the answer.
                if (!m_connecting)
                {
                    return;
                }
                m_connecting = false;
                // The answer comes from the device's account list when the posted check runs, not
                // from Google Play services as in the real client.
                Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
                m_connected = accounts.length > 0;
                if (m_connected)
                {
                    m_builder.m_callbacks.onConnected(null);
                }
                else
                {
                    m_builder.m_failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect()
    {
        m_connecting = false;
        m_connected = false;
    }

    public boolean isConnected()
    {
        return m_connected;
    }

    public boolean isConnecting()
    {
        return m_connecting;
    }
}
