/*
 * Keeps per-event start times and pending record text in a private preferences file. Keys join a
 * prefix, the event id and a second string with underscores. A missing start time reads as 0 and a
 * missing record as null.
 */
package com.oppo.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start times and pending records of duration events, kept in preferences under the event id and
 * a second string. A start time of 0 or an empty record clears the entry.
 */
public class StorageUtil {
    private static final String PREFERENCE_NAME = "com.oppo.statistics.events";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setStartTime(Context context, String eventID, String eventContent, long startTime) {
        // Example: eventID "login" with content "x" gives the key "start_login_x".
        String key = "start_" + eventID + "_" + eventContent;
        if (startTime == 0) {
            getPreferences(context).edit().remove(key).apply();
        } else {
            getPreferences(context).edit().putLong(key, startTime).apply();
        }
    }

    public static long getStartTime(Context context, String eventID, String eventContent) {
        // 0 is both the default and the value that clears an entry, so 0 means no start stored.
        return getPreferences(context).getLong("start_" + eventID + "_" + eventContent, 0);
    }

    public static String getRecord(Context context, String eventID, String key) {
        return getPreferences(context).getString("record_" + eventID + "_" + key, null);
    }

    public static void setRecord(Context context, String eventID, String value, String key) {
        // Null or empty text removes the entry, so getRecord then returns null.
        if (StringUtil.isEmpty(value)) {
            getPreferences(context).edit().remove("record_" + eventID + "_" + key).apply();
        } else {
            getPreferences(context).edit().putString("record_" + eventID + "_" + key, value).apply();
        }
    }
}
