// Stands in for Google Play services' GooglePlayServicesUtil: the stand-in services are always
// available, and there is no error dialog to offer.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
    {
        return null;
    }
}
