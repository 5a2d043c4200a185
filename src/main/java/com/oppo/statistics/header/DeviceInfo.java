/*
 * Builds the slash-separated header strings sent with statistics uploads, and exposes the fixed
 * header names and timestamp key through getters. The general head joins model, OS version, ROM
 * version, a numeric network type, an app type, version name and channel. The session head joins a
 * user id (or "0"), the device id and the SIM line-1 number (or "0"). The report head joins model,
 * device id, app type and version name. Network type comes from the active connection's type name
 * or APN. App type comes from a stored value, or else from matching the app's package name against
 * the fixed package names below.
 */
package com.oppo.statistics.header;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.oppo.statistics.model.AppTypes;
import com.oppo.statistics.util.LocalStore;

public class DeviceInfo {

    /**
     * Header names and the timestamp key are handed out unchanged by the getters below; the
     * package-name fields are only compared against the running app's package in getAppType.
     */
    private static String extSystemHeader = "Ext-System";
    private static String extUserHeader = "Ext-USER";
    private static String userAgentHeader = "User-Agent";
    private static String clientTimestamp = "clientTS";
    private static String userCenterPackage = "com.oppo.usercenter";
    private static String marketPackage = "com.oppo.market";
    private static String readerPackage = "com.oppo.reader";
    private static String musicPackage = "com.oppo.musiconline";
    private static String gameCenterPackage = "com.nearme.gamecenter";
    private static String syncPackage = "com.nearme.sync";

    public static String getExtSystemHeader() {
        return extSystemHeader;
    }

    public static String getHead(Context context) {
        return buildHead(context);
    }

    public static String getExtUserHeader() {
        return extUserHeader;
    }

    public static String getSessionHead(Context context) {
        return buildSessionHead(context);
    }

    public static String getUserAgent() {
        return userAgentHeader;
    }

    public static String getReportHead(Context context) {
        return buildReportHead(context);
    }

    public static String getClientTimestamp() {
        return clientTimestamp;
    }

    /**
     * Ignores the context and always returns "0"; buildSessionHead uses it as the user-id field
     * when no real user id is stored.
     */
    public static String getFixedZero(Context context) {
        return "0";
    }

    /**
     * Current wall-clock time in epoch milliseconds, as a decimal string.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Seven fields in fixed order, separated by "/" with no escaping, so a field that itself
     * contains "/" adds an extra segment to the result.
     */
    private static String buildHead(Context context) {
        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(com.oppo.statistics.device.DeviceProps.getModel());
        reportInfo.append("/");
        reportInfo.append(com.oppo.statistics.device.DeviceProps.getOsVersion());
        reportInfo.append("/");
        reportInfo.append(com.oppo.statistics.device.DeviceProps.getRomVersion());
        reportInfo.append("/");
        // Never throws: getNetworkType catches its own failures and falls back to 0.
        reportInfo.append(getNetworkType(context));
        reportInfo.append("/");
        reportInfo.append(getAppType(context));
        reportInfo.append("/");
        reportInfo.append(com.oppo.statistics.device.AppUtils.getVersionName(context));
        reportInfo.append("/");
        reportInfo.append(com.oppo.statistics.device.AppUtils.getChannel(context));
        return reportInfo.toString();
    }

    /**
     * Every branch yields userId/deviceId/phone, with "0" as the user id when none is stored or
     * the lookup throws. The catch branch repeats the device-id and phone lookups outside any try,
     * so an exception from those reaches the caller.
     */
    private static String buildSessionHead(Context context) {
        String infoVer = "";
        try {
            // A stored id of exactly "0" means no user; getUserId is read twice here, once for the
            // test and once for the value.
            if (!LocalStore.getUserId(context).equals("0")) {
                StringBuilder reportInfo = new StringBuilder();
                reportInfo.append(LocalStore.getUserId(context));
                reportInfo.append("/");
                reportInfo.append(com.oppo.statistics.device.DeviceProps.getDeviceId(context));
                reportInfo.append("/");
                reportInfo.append(getPhoneNumberOrZero(context));
                infoVer = reportInfo.toString();
            } else {
                StringBuilder reportInfo = new StringBuilder();
                reportInfo.append(getFixedZero(context));
                reportInfo.append("/");
                reportInfo.append(com.oppo.statistics.device.DeviceProps.getDeviceId(context));
                reportInfo.append("/");
                reportInfo.append(getPhoneNumberOrZero(context));
                infoVer = reportInfo.toString();
            }
        } catch (Exception e) {
            StringBuilder reportInfo = new StringBuilder();
            reportInfo.append("0");
            reportInfo.append("/");
            reportInfo.append(com.oppo.statistics.device.DeviceProps.getDeviceId(context));
            reportInfo.append("/");
            reportInfo.append(getPhoneNumberOrZero(context));
            infoVer = reportInfo.toString();
        }
        return infoVer;
    }

    /**
     * Four fields joined by "/": model, device id, app type and version name; unlike buildHead it
     * carries no network type or channel.
     */
    private static String buildReportHead(Context context) {
        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(com.oppo.statistics.device.DeviceProps.getModel());
        reportInfo.append("/");
        reportInfo.append(com.oppo.statistics.device.DeviceProps.getDeviceId(context));
        reportInfo.append("/");
        reportInfo.append(getAppType(context));
        reportInfo.append("/");
        reportInfo.append(com.oppo.statistics.device.AppUtils.getVersionName(context));
        return reportInfo.toString();
    }

    // A stored non-zero app type wins; otherwise it is derived from the package name.
    private static int getAppType(Context context) {
        // Kept when nothing is stored and the package name matches none of the six known names.
        int appType = AppTypes.APP_TYPE_DEFAULT;

        // A stored value of 0 counts as unset, so the package-name lookup runs; any non-zero
        // stored type is returned as is.
        if (LocalStore.getStoredAppType(context) != 0) {
            appType = LocalStore.getStoredAppType(context);

        } else {
            // The first matching package name wins; the package name is fetched again for each
            // comparison.
            if (com.oppo.statistics.device.AppUtils.getPackageName(context).equals(userCenterPackage)) {
                appType = AppTypes.APP_TYPE_USER_CENTER;
            } else if (com.oppo.statistics.device.AppUtils.getPackageName(context).equals(marketPackage)) {
                appType = AppTypes.APP_TYPE_MARKET;
            } else if (com.oppo.statistics.device.AppUtils.getPackageName(context).equals(readerPackage)) {
                appType = AppTypes.APP_TYPE_READER;
            } else if (com.oppo.statistics.device.AppUtils.getPackageName(context).equals(musicPackage)) {
                appType = AppTypes.APP_TYPE_MUSIC;
            } else if (com.oppo.statistics.device.AppUtils.getPackageName(context).equals(gameCenterPackage)) {
                appType = AppTypes.APP_TYPE_GAME_CENTER;
            } else if (com.oppo.statistics.device.AppUtils.getPackageName(context).equals(syncPackage)) {
                appType = AppTypes.APP_TYPE_SYNC;
            }
        }
        return appType;
    }

    private static int getNetworkType(Context context) {
        int networkType = 0; // 0: unknown; 2: wifi; 3: 3gnet; 4: 3gwap; 5: uninet; 6: uniwap; 7: cmnet; 8: cmwap; 9: ctnet; 10: ctwap
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network; the resulting
            // NullPointerException is caught below and the result stays 0.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // For Wi-Fi the lowercased type name "wifi" matches the last branch (2). For a mobile
            // link the lowercased APN from getExtraInfo replaces it, e.g. extra info "CMNET"
            // becomes "cmnet" and maps to 7.
            String apn = networkInfo.getTypeName().toLowerCase();
            if (apn.equals("mobile")) {
                String extraApn = networkInfo.getExtraInfo();
                if (extraApn != null) {
                    apn = extraApn.toLowerCase();
                }
            }
            // Any other value, including "mobile" with no extra info, leaves the type at 0.
            if (apn.equals("3gnet")) {
                networkType = 3;
            } else if (apn.equals("3gwap")) {
                networkType = 4;
            } else if (apn.equals("uninet")) {
                networkType = 5;
            } else if (apn.equals("uniwap")) {
                networkType = 6;
            } else if (apn.equals("cmnet")) {
                networkType = 7;
            } else if (apn.equals("cmwap")) {
                networkType = 8;
            } else if (apn.equals("ctnet")) {
                networkType = 9;
            } else if (apn.equals("ctwap")) {
                networkType = 10;
            } else if (apn.equals("wifi")) {
                networkType = 2;
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; the caller gets whatever type was set so far,
            // normally 0.
            com.oppo.statistics.util.ErrorLogger.logException("NearMeStatistics", e);
        }
        return networkType;
    }

    /**
     * Returns "0" when the device reports no SIM card; otherwise it returns getLine1Number's
     * result, which is itself "0" when the number is unavailable.
     */
    private static String getPhoneNumberOrZero(Context context) {
        String phoneNumber = "0";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.hasIccCard()) {
            phoneNumber = getLine1Number(context);
        }
        return phoneNumber;
    }

    private static String getLine1Number(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "0";
        // Treats null, the literal text "null" and the empty string alike as no number, giving
        // "0"; getLine1Number is called again for each check.
        if (tm.getLine1Number() != null && !tm.getLine1Number().equals("null") && !tm.getLine1Number().equals("")) {
            phoneNumber = tm.getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * True when the package manager knows the named package. GET_UNINSTALLED_PACKAGES also counts
     * packages uninstalled with their data kept. Any exception, not only NameNotFoundException,
     * yields false.
     */
    private static boolean hasAccountService(Context context) {
        boolean hasAccountService = true;

        try {
            context.getPackageManager().getApplicationInfo(
                    "com.oppo.service.account", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            hasAccountService = false;
        } catch (Exception e) {
            hasAccountService = false;
        }
        return hasAccountService;
    }

    /**
     * True only when the named package is found and its versionCode lies in [110, 130): e.g. 110
     * and 129 give true, while 109 and 130 give false. A missing package or any other exception
     * yields false.
     */
    private static boolean isUserCenterLegacy(Context context) {
        boolean isLegacy = false;
        try {
            context.getPackageManager().getApplicationInfo(
                    "com.oppo.usercenter", PackageManager.GET_UNINSTALLED_PACKAGES);
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo("com.oppo.usercenter",0);
            if( pkginfo.versionCode < 130 && pkginfo.versionCode >= 110 ){
                isLegacy = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return isLegacy;
    }
}
