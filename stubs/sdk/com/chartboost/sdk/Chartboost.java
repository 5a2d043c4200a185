// Stands in for the Chartboost ad SDK (com.chartboost.sdk.Chartboost): no ads are shown or loaded,
// and no network connection is made.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost
{
    private static final Chartboost ms_instance = new Chartboost();

    public static Chartboost sharedChartboost()
    {
        return ms_instance;
    }

    // The delegate is kept by nobody: there are no ad events to report.
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate)
    {
    }

    public void startSession()
    {
    }

    public void onStart(Activity activity)
    {
    }

    public void onStop(Activity activity)
    {
    }

    public void onDestroy(Activity activity)
    {
    }

    // No interstitial is ever on screen, so Back is never consumed.
    public boolean onBackPressed()
    {
        return false;
    }

    public void showInterstitial()
    {
    }
}
