// Stands in for Google Analytics v1 (com.google.android.apps.analytics.GoogleAnalyticsTracker):
// events and e-commerce hits are not recorded, and nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;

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

    public void trackEvent(String category, String action, String label, int value)
    {
    }

    public void addTransaction(Transaction transaction)
    {
    }

    public void addItem(Item item)
    {
    }

    public void trackTransactions()
    {
    }

    // Nothing is queued, so nothing is sent.
    public boolean dispatch()
    {
        return false;
    }
}
