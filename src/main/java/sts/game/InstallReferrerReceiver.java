/*
 * Passes each broadcast it receives on to two library receivers: the analytics receiver and the
 * advertiser's install referrer receiver.
 */
package sts.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Each call has its own try block, so a failure in the first still lets the second run.
        // Exceptions are discarded.
        try
        {
            new AnalyticsReceiver().onReceive(context, intent);
        }
        catch(Exception ex)
        {
        }
        
        try
        {
            new com.sponsorpay.advertiser.InstallReferrerReceiver().onReceive(context, intent);
        }
        catch(Exception ex)
        {
        }
    }

}
