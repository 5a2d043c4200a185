/*
 * Writes error and debug lines to the Android log only while GameCenterSettings.isDebugModel is
 * true; otherwise every call does nothing. Overloads without a tag use the shared TAG constant.
 */
package com.nearme.gamecenter.open.core.util;

import android.util.Log;

import com.nearme.gamecenter.open.api.GameCenterSettings;

public class Logger {

	public static final String TAG = "GameCenterSDK";
	
	/**
	 * The TAG parameter hides the class constant, so the caller's tag is the one logged.
	 */
	public static void error(String TAG, String msg, Throwable e) {
		if (GameCenterSettings.isDebugModel) {
			Log.e(TAG, msg, e);
		}
	}

	public static void error(String TAG, String msg) {
		if (GameCenterSettings.isDebugModel) {
			Log.e(TAG, msg);
		}
	}

	public static void error(String msg) {
		if (GameCenterSettings.isDebugModel) {
			Log.e(TAG, msg);
		}
	}
	
	public static void debug(String TAG, String msg) {
		if (GameCenterSettings.isDebugModel) {
			Log.d(TAG, msg);
		}
	}
	
	public static void debug(String msg) {
		if (GameCenterSettings.isDebugModel) {
			Log.d(TAG, msg);
		}
	}

}
