package com.nearme.oauth.log;

import android.util.Log;

import com.nearme.oauth.util.Constants;

/**
 * SDK log, written only in debug mode.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
