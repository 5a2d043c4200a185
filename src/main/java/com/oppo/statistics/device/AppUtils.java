package com.oppo.statistics.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's package, version and channel for the statistics headers; "0" when a value is missing.
 */
public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "0" : versionName;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * The channel is the meta-data "OPPO_CHANNEL" of the application.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object channel = ai.metaData == null ? null : ai.metaData.get("OPPO_CHANNEL");
            return channel == null ? "0" : String.valueOf(channel);
        } catch (Exception e) {
            return "0";
        }
    }
}
