// Stands in for the Facebook SDK 3 Request. It contacts no server: the /me request answers on the
// main thread with a user made from the session's token (an e-mail only when that permission was
// granted), or with an error when the session is not open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request
{
    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session m_session;
    private final GraphUserCallback m_callback;

    private Request(Session session, GraphUserCallback callback)
    {
        m_session = session;
        m_callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback)
    {
        return new Request(session, callback);
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!m_session.isOpened())
                {
                    m_callback.onCompleted(null, new Response(new FacebookRequestError("the session is not open")));
                    return;
                }
                String id = Long.toString(m_session.getAccessToken().hashCode() & 0xffffffffL);
                Map<String, Object> fields = new HashMap<String, Object>();
                fields.put("id", id);
                fields.put("name", "Facebook user " + id);
                if (m_session.getPermissions().contains("email"))
                {
                    fields.put("email", id + "@example.com");
                }
                m_callback.onCompleted(new GraphUser(fields), new Response(null));
            }
        });
    }
}
