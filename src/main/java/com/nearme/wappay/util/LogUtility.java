package com.nearme.wappay.util;

import android.util.Log;

/**
 * Log of the wap-pay screens, written in debug mode only.
 */
public class LogUtility {
	public static void e(String msg) {
		if (Constants.Debug) {
			Log.e("NearMePay", String.valueOf(msg));
		}
	}
}
