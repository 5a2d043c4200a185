package com.oppo.statistics.util;

import android.content.Context;

/**
 * The user id (set by MobileClickAgent.setSsoID, "0" for none) and the app type (0 for none) that
 * the statistics headers carry.
 */
public class LocalStore {
    private static final String PREFERENCE_NAME = "com.oppo.statistics";

    public static String getUserId(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("ssoid", "0");
    }

    public static void setUserId(Context context, String userId) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString("ssoid", userId).apply();
    }

    public static int getStoredAppType(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt("app_type", 0);
    }
}
