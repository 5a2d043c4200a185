package com.oppo.statistics.util;

public class FieldChecker {

    /**
     * Parses a trimmed number; text that is no number gives -1.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isEmpty(String value) {
        return StringUtil.isEmpty(value);
    }
}
