/*
 * Reports whether an active network exists and is available. When there is no active network at
 * all, it also shows a long toast built from the nmgc_global_networkerror string.
 */
package com.nearme.gamecenter.open.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetUtil {

	public static boolean isNetWorkOk(Context mCurrentContext) {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) mCurrentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		
		if (info != null) {
			// An active network that is not available returns false without a toast.
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		} else {
			// 没有网络时提示用户
			Toast.makeText(mCurrentContext, GetResource.getStringResource("nmgc_global_networkerror"), Toast.LENGTH_LONG).show();
			netSataus = false;
		}
		return netSataus;
	}
}
