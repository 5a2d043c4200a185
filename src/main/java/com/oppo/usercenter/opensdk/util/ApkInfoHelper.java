package com.oppo.usercenter.opensdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.oppo.usercenter.sdk.helper.AccountHelper;

/**
 * The host app's identity for the account requests: the app key and secret from the manifest's
 * meta-data (AppCode, OPPO_APPSECRET), and its version and package.
 */
public class ApkInfoHelper {

    public static String getAppKey(Context context) {
        return AccountHelper.getAppCode(context);
    }

    public static String getAppSecret(Context context) {
        return AccountHelper.getAppSecreKey(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "0" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
