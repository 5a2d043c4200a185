package com.oppo.statistics.info;

import android.content.Context;

import com.oppo.statistics.device.AppUtils;

/**
 * The sending app's package and version, taken when an event is sent.
 */
public class AppInfo {
    private final String packageName;
    private final String versionName;

    private AppInfo(String packageName, String versionName) {
        this.packageName = packageName;
        this.versionName = versionName;
    }

    public static AppInfo getAppInfo(Context context) {
        return new AppInfo(AppUtils.getPackageName(context), AppUtils.getVersionName(context));
    }
}
