// Stands in for Google Play services' AdvertisingIdClient: one random advertising id per process,
// with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.UUID;

public class AdvertisingIdClient
{
    private static final Info ms_info = new Info(UUID.randomUUID().toString(), false);

    public static class Info
    {
        private final String m_id;
        private final boolean m_limitAdTracking;

        public Info(String id, boolean limitAdTracking)
        {
            m_id = id;
            m_limitAdTracking = limitAdTracking;
        }

        public String getId()
        {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return m_limitAdTracking;
        }
    }

    /**
     * Answers at once on any thread; the real call blocks and throws IllegalStateException on the
     * main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException
    {
        return ms_info;
    }
}
