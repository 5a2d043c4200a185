package com.oppo.statistics.util;

/**
 * Exception logging for StatisticsSender, through ErrorLogger.
 */
public class LogUtil {

    public static void logException(String tag, Throwable e) {
        ErrorLogger.logException(tag, e);
    }
}
