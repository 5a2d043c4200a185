/*
 * Gives the current time in milliseconds and formats times as date text in the device's default
 * time zone.
 */
package com.oppo.statistics.info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of statistics events, dates as "yyyy-MM-dd HH:mm:ss".
 */
public class TimeInfo {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getCurrentDate() {
        return formatDate(getCurrentTime());
    }

    public static String formatDate(long time) {
        // A new formatter per call keeps separate threads from sharing one; Locale.US keeps the
        // digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
