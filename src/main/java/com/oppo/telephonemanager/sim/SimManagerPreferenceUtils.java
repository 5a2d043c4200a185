package com.oppo.telephonemanager.sim;

import android.content.Context;

/**
 * Keeps the detected mobile platform (MTK or Qualcomm) in preferences, so SystemInfoHelper reads
 * the hardware only once. 0 means unknown.
 */
public class SimManagerPreferenceUtils {
    public static final int STATISTICS_PLATFORM_MTK = 1;
    public static final int STATISTICS_PLATFORM_QUALCOMM = 2;

    private static final String PREFERENCE_NAME = "com.oppo.telephonemanager.sim";
    private static final String KEY_MOBILE_PLATFORM = "mobile_platform";

    public static int getMobileFlatForm(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(KEY_MOBILE_PLATFORM, 0);
    }

    public static void setMobileFlatForm(Context context, int platform) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_MOBILE_PLATFORM, platform).apply();
    }
}
