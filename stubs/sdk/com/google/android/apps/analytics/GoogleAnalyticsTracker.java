// Stands in for Google Analytics v1 (com.google.android.apps.analytics.GoogleAnalyticsTracker):
// it queues hits as the tracker does, and dispatch() hands them to `dispatched` instead of a server.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker
{
    private static final GoogleAnalyticsTracker ms_instance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance()
    {
        return ms_instance;
    }

    public void startNewSession(String accountId, Context context)
    {
    }

    public void stopSession()
    {
    }

    /** Every hit dispatched so far, oldest first. */
    public static final List<String> dispatched = new ArrayList<String>();

    private final List<String> m_pending = new ArrayList<String>();
    private final List<String> m_ecommerce = new ArrayList<String>();

    public synchronized void trackEvent(String category, String action, String label, int value)
    {
        m_pending.add("event " + category + " " + action + " " + label + " " + value);
    }

    public synchronized void addTransaction(Transaction transaction)
    {
        m_ecommerce.add(transaction.toString());
    }

    public synchronized void addItem(Item item)
    {
        m_ecommerce.add(item.toString());
    }

    public synchronized void trackTransactions()
    {
        m_pending.addAll(m_ecommerce);
        m_ecommerce.clear();
    }

    public synchronized boolean dispatch()
    {
        boolean sent = !m_pending.isEmpty();
        dispatched.addAll(m_pending);
        m_pending.clear();
        return sent;
    }
}
