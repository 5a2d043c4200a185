// Stands in for the APK expansion downloader's DownloaderService. Its licence check always refuses:
// it downloads nothing and reports STATE_FAILED_UNLICENSED to each client that connects or asks it
// to continue.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    private Messenger m_client;

    private final Messenger m_messenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            if (message.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
            {
                m_client = message.replyTo;
            }
            if (m_client != null && message.what != DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS)
            {
                try
                {
                    m_client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, IDownloaderClient.STATE_FAILED_UNLICENSED, 0));
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    });

    // The licence is refused before any download, so a start has nothing to do.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_messenger.getBinder();
    }
}
