/*
 * Hands the text to the game-center Util.makeToast, swapping the argument order.
 */
package com.nearme.wappay.util;

import android.content.Context;

import com.nearme.gamecenter.open.core.util.Util;

public class ToastUtil {
	public static void showShortTime(Context context, String text) {
		Util.makeToast(text, context);
	}
}
