// Stands in for the NativeX monetization SDK's MonetizationManager: no ads are fetched or shown, a
// fetch reports NO_AD on the main thread, and no currency is ever redeemed.
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnAdEvent;

public class MonetizationManager
{
    private static boolean ms_initialized;

    /**
     * Only a flag is set; the activity and inputs are ignored and nothing is sent, so
     * isInitialized() is true as soon as this returns.
     */
    public static void initialize(Activity activity, ApplicationInputs inputs)
    {
        ms_initialized = true;
    }

    public static boolean isInitialized()
    {
        return ms_initialized;
    }

    public static void release()
    {
        ms_initialized = false;
    }

    public static void createSession()
    {
    }

    public static void disableLegacyDeviceIdentifiers(boolean disable)
    {
    }

    public static void enableLogging(boolean enable)
    {
    }

    public static void setCurrencyListener(CurrencyListenerV2 listener)
    {
    }

    public static void fetchAd(Activity activity, final NativeXAdPlacement placement, final OnAdEvent listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onEvent(AdEvent.NO_AD, "No ad available for " + placement);
            }
        });
    }

    public static void showAd(Activity activity, NativeXAdPlacement placement)
    {
    }
}
