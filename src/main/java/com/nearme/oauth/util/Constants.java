/*
 * Holds shared SDK settings as mutable statics that other code reads, for instance Util when it
 * builds request headers.
 */
package com.nearme.oauth.util;

/**
 * 常量定义
 */
public class Constants {



    public static final String TAG = "NearMeOauth";

    public static boolean DEBUG = false;

    public static String APP_KEY = "YOUR_APP_KEY";

    public static String APP_SECRET = "YOUR_APP_SECRET";

    public static String SDK_VERSION = "1.7.0";   

    public static String APP_PKG_NAME = null;

    /**
     * Milliseconds: 15 * 1000 gives a 15-second timeout.
     */
    public static int request_time_out = 15 * 1000;


    public static int APP_CODE = 1001;
}
