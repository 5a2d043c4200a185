package com.oppo.statistics.util;

import android.util.Log;

/**
 * Statistics logging. Errors and exceptions are always logged; info and debug only in debug mode,
 * which MobileClickAgent.setDebug switches.
 */
public class ErrorLogger {
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, "exception", e);
    }

    public static void info(String tag, Object message) {
        if (debug) {
            if (message instanceof Throwable) {
                Log.i(tag, "exception", (Throwable) message);
            } else {
                Log.i(tag, String.valueOf(message));
            }
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
