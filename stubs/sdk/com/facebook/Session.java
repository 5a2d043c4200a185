// Stands in for the Facebook SDK 3 Session. It shows no login screen and contacts no server: an
// open answers at once, on the main thread, with the token it was given or, for a login, a token
// made from the application id and the permissions asked for; asked permissions are granted.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder
    {
        private String m_applicationId;

        public Builder(Context context)
        {
        }

        public Builder setApplicationId(String applicationId)
        {
            m_applicationId = applicationId;
            return this;
        }

        public Session build()
        {
            return new Session(m_applicationId);
        }
    }

    public static class OpenRequest
    {
        private StatusCallback m_callback;
        private List<String> m_permissions = new ArrayList<String>();

        public OpenRequest(Activity activity)
        {
        }

        public void setCallback(StatusCallback callback)
        {
            m_callback = callback;
        }

        public void setPermissions(List<String> permissions)
        {
            m_permissions = permissions;
        }

        // No login activity is started, so no result comes back under this code.
        public void setRequestCode(int requestCode)
        {
        }
    }

    public static class NewPermissionsRequest
    {
        private final List<String> m_permissions;
        private StatusCallback m_callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            m_permissions = permissions;
        }

        public void setCallback(StatusCallback callback)
        {
            m_callback = callback;
        }
    }

    private static Session ms_activeSession;

    private final String m_applicationId;
    private SessionState m_state = SessionState.CREATED;
    private AccessToken m_token;

    private Session(String applicationId)
    {
        m_applicationId = applicationId;
    }

    public static void setActiveSession(Session session)
    {
        ms_activeSession = session;
    }

    public static Session getActiveSession()
    {
        return ms_activeSession;
    }

    public boolean isOpened()
    {
        return m_state.isOpened();
    }

    public String getAccessToken()
    {
        return (m_token != null) ? m_token.m_token : null;
    }

    public List<String> getPermissions()
    {
        return (m_token != null) ? m_token.m_permissions : new ArrayList<String>();
    }

    /**
     * Facebook's Session throws UnsupportedOperationException when asked to open a session that is
     * already open; this stub reopens it in any state.
     */
    public void open(AccessToken accessToken, StatusCallback callback)
    {
        m_token = accessToken;
        changeState(SessionState.OPENED, callback);
    }

    public void openForRead(OpenRequest request)
    {
        String token = UUID.nameUUIDFromBytes((m_applicationId + " " + request.m_permissions).getBytes()).toString();
        m_token = new AccessToken(token, request.m_permissions);
        changeState(SessionState.OPENED, request.m_callback);
    }

    /**
     * This stub needs a token already set, and it grants the permissions without asking;
     * Facebook's Session throws UnsupportedOperationException when the session is not open.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        m_token.m_permissions.addAll(request.m_permissions);
        changeState(SessionState.OPENED_TOKEN_UPDATED, request.m_callback);
    }

    /**
     * Unlike Facebook's Session, no callback is told of the close here.
     */
    public void closeAndClearTokenInformation()
    {
        m_token = null;
        m_state = SessionState.CLOSED;
    }

    // The stand-in starts no activity, so no result belongs to it.
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    private void changeState(final SessionState state, final StatusCallback callback)
    {
        m_state = state;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }
}
