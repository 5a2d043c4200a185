// Stands in for the Trialpay SDK's TrialpayManager: an offer wall has no offers to show, so open()
// tells the listeners on the main thread that it closed.
package com.trialpay.android.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TrialpayManager
{
    public interface EventListener
    {
        void onBalanceUpdate(String touchpointName);
        void onClose(String touchpointName);
        void onOpen(String touchpointName);
    }

    private static TrialpayManager ms_instance;

    private final List<EventListener> m_listeners = new ArrayList<EventListener>();

    public static synchronized TrialpayManager getInstance(Activity activity)
    {
        if (ms_instance == null)
        {
            ms_instance = new TrialpayManager();
        }
        return ms_instance;
    }

    public void addEventListener(EventListener listener)
    {
        m_listeners.add(listener);
    }

    public void setSid(String sid)
    {
    }

    public void registerVic(String touchpointName, String vic)
    {
    }

    /**
     * No wall is shown and onOpen never comes, unlike the real manager; listeners present when the
     * post runs get only onClose.
     */
    public void open(final String touchpointName)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (EventListener listener : m_listeners)
                {
                    listener.onClose(touchpointName);
                }
            }
        });
    }
}
