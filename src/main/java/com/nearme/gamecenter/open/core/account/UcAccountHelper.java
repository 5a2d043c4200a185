/*
 * Static pass-through to the user-center SDK's AccountAgent, which is a different class from the
 * OAuth AccountAgent used by AccountManager. Most calls pass the current app code, as a decimal
 * string, as the game identifier; init, reqLogout and jumpUCSettingPage pass no app code.
 */
package com.nearme.gamecenter.open.core.account;

import android.content.Context;
import android.os.Handler;

import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.oppo.usercenter.sdk.AccountAgent;

public class UcAccountHelper {

	public static void init(Context context, boolean isReqOpenSDK) {
		AccountAgent.init(context, isReqOpenSDK);
	}

	public static void reqTokenForMultiAccount(
			Context context,
			Handler handler,
			AccountManager accountManager) {
		// Sends the saved non-visitor account names, newest login first, as built by
		// getNormalAccountNameList.
		AccountAgent.reqTokenForMultiAccount(context, handler,
				String.valueOf(AnalyticUtil.getAppCode()), accountManager.getNormalAccountNameList());
	}

	public static String getUserName(Context context) {
		return AccountAgent.getUserName(context, String.valueOf(AnalyticUtil.getAppCode()));
	}

	public static void reqAutoToken(Context context, Handler handler) {
		AccountAgent.reqAutoLogin(context, handler,  String.valueOf(AnalyticUtil.getAppCode()));
	}

	public static void reqLogout(Context context) {
		AccountAgent.reqLogout(context);
	}

	public static boolean isLogin(Context context) {
		return AccountAgent.isLogin(context, String.valueOf(AnalyticUtil.getAppCode()));
	}

	public static String getToken(Context context) {
		return AccountAgent.getToken(context, String.valueOf(AnalyticUtil.getAppCode()));
	}

	public static void jumpUCSettingPage(Context context) {
		AccountAgent.jumpUCSettingPage(context);
	}

	public static void jumpToFuc(Context context) {
		AccountAgent.jumpToFuc(context,  String.valueOf(AnalyticUtil.getAppCode()));
	}

}
