/*
 * Probes installed packages to choose between the installed OPPO UC package and a plugin UC.
 * hasNewOppoUC clears the shared isToUsePluginUC flag when that package's versionCode is at least
 * 320. isGCSuppNewOPPOUC checks whether any service matching the game center UC action belongs to
 * the game center package.
 */
package com.nearme.gamecenter.open.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nearme.gamecenter.open.core.model.Configuration;

import java.util.List;

public class PkgUtil {

	/**
	 * Starts true; in this class only hasNewOppoUC changes it, and only to false.
	 */
	public static boolean isToUsePluginUC = true;
	
	public static boolean hasNewOppoUC(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// 检查OPPO的UC进程
			PackageInfo pkg = pm.getPackageInfo(Configuration.OPPO_UC_PKGNAME, 0);
			if (pkg != null) {
				int versionCode = pkg.versionCode;
				Logger.error("uc sdk version is " + versionCode);
				// Example: versionCode 320 returns true and clears the flag, while 319 returns
				// false and leaves the flag as it was.
				if (versionCode >= 320) {
					// 有新版OPPO的UC进程,就不去使用插件UC
					isToUsePluginUC = false;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	// 游戏中心是否支持新版的OPPO的UC
	public static boolean isGCSuppNewOPPOUC(Context context) {
		// 检测是否为nearme游戏中心支持的用户中心类型
		PackageManager pm = context.getPackageManager();
		Intent it = new Intent(Configuration.OPPO_GC_UC_ACTION);
		List<ResolveInfo> list = pm.queryIntentServices(it, 0);
		int size = list.size();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ResolveInfo ri = list.get(i);
				// Entries without serviceInfo are skipped, and package names are compared ignoring
				// case.
				if (ri.serviceInfo != null
						&& ri.serviceInfo.packageName
								.equalsIgnoreCase(Configuration.OPPO_GC_PKGNAME)) {
					return true;
				}
			}
		}
		return false;
	}	
}
