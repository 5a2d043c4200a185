/*
 * Static helpers that let a client app find the account apps on the device and hand requests to
 * them by intent. Package lookups return version codes and presence checks, and any failure
 * becomes 0, false or null. Meta-data lookups read values from the caller's own manifest. Most
 * launch methods build an intent aimed at the user-center package and attach the caller's AppInfo
 * as JSON, built by getAppInfo. They also add a request-type or request-code extra, then start an
 * activity or service. The open-sdk variants instead target an activity in the caller's own
 * package and pass a Messenger wrapping the caller's Handler, so replies arrive as messages on
 * that handler.
 */
package com.oppo.usercenter.sdk.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import com.oppo.usercenter.sdk.AppInfo;

import java.util.ArrayList;

public final class AccountHelper {
    /**
     * Not instantiable; every member is static.
     */
    private AccountHelper() {
    }

    /**
     * Returns the named package's versionCode, or 0 when either lookup throws. The
     * getApplicationInfo call only checks that the package exists, and its result is discarded.
     */
    private static int getApkVersionCode(Context context, String pkgNmae) {
        int apkVersionCode = 0;
        try {
            context.getPackageManager().getApplicationInfo(pkgNmae, PackageManager.GET_UNINSTALLED_PACKAGES);
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgNmae, 0);
            apkVersionCode = info.versionCode;
        } catch (Exception e) {
        }

        return apkVersionCode;
    }

    /**
     * 获取UserCenter的VersionCode
     *
     * @param context
     * @return versionCode
     */
    public static int getUserCenterVersionCode(Context context) {
        // A result of 0 also stands for the user-center package not being found.
        return getApkVersionCode(context, Constants.USERCENTER_PACKAGENAME);
    }

    /**
     * 获取Service的VersionCode
     *
     * @param context
     * @return versionCode
     */
    public static int getUCServiceVersionCode(Context context) {
        return getApkVersionCode(context, Constants.ACCOUNTSERVICE_PACKAGENAME);
    }

    /**
     * 获取当前包名
     *
     * @param context
     * @return packageName
     */
    public static String getPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Starts as "0", which is what callers get back if the package lookup throws.
        String name = "0";
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            name = pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * True when the package manager knows the account-service package, as decided by hasApk.
     */
    public static boolean hasServicePackage(Context context) {
        return hasApk(context, Constants.ACCOUNTSERVICE_PACKAGENAME);
    }

    public static boolean hasUserCenterPackage(Context context) {
        return hasApk(context, Constants.USERCENTER_PACKAGENAME);
    }

    /**
     * 判断是否安装了指定包名的apk
     */
    public static boolean hasApk(Context context, String pkgNmae) {
        boolean isHasPackage = false;
        try {
            // Presence depends only on whether this call throws, and any exception counts as
            // absent. The GET_UNINSTALLED_PACKAGES flag also matches packages that were
            // uninstalled but kept their data.
            context.getPackageManager().getApplicationInfo(pkgNmae, PackageManager.GET_UNINSTALLED_PACKAGES);
            isHasPackage = true;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }

        return isHasPackage;
    }

    /***
     * 获取Activity的ClassName
     *
     * @param context
     */
    public static String getTaskTopActivity(Context context) {
        String classNmae = null;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most one running task and takes the first. An empty list, a null manager
            // or a refused call all fall into the catch, so the method returns null.
            ActivityManager.RunningTaskInfo rti = activityManager.getRunningTasks(1).get(0);
            classNmae = rti.topActivity.getClassName();
        } catch (Exception e) {
        }
        return classNmae;
    }

    /**
     * 获取meta-data中的appcode
     *
     * @param context
     */

    public static String getAppCode(Context context) {
        // Reads the AppCode entry from the caller's own manifest meta-data, with getMetaData's
        // fallbacks.
        String appcode = getMetaData(context, Constants.USERCENTER_APPCODE_KEY);
        return appcode;
    }

    public static String getAppSecreKey(Context context) {
        String secreKey = getMetaData(context, Constants.USERCENTER_APP_SECREKEY);
        return secreKey;
    }

    public static String getMetaData(Context context, String keyName) {
        // Returned as "0" for a null context, an empty key, or any lookup that throws. That
        // includes an application with no meta-data block, where metaData is null and getString
        // throws.
        String value = "0";
        if (context == null || TextUtils.isEmpty(keyName))
            return value;

        String packageName = context.getPackageName();
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // If the meta-data block exists but lacks this key, the result is null rather than
            // "0". A value stored as a number is not a String, so getString also returns null for
            // it.
            value = metaData.getString(keyName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void startReqTokenActivity(Context context, String appcodeValue, boolean isAutoLogin)
            throws ActivityNotFoundException {
        // Opens the user-center container activity with the token request type, the auto-login
        // flag and the plugin id. It throws ActivityNotFoundException when no installed activity
        // matches.
        Intent intent = new Intent(Constants.ACTION_DIALOG_USERCENTER_OPEN_CONTAINER_ACTIVITY);
        AppInfo info = getAppInfo(context, appcodeValue);
        intent.setPackage(Constants.USERCENTER_PACKAGENAME);
        intent.putExtra(Constants.EXTRA_ACTION_APPINFO_KEY, AppInfo.toJson(info));
        intent.putExtra(Constants.EXTRA_REQUEST_TYPE_KEY, Constants.REQUSET_TYPE_REQTOKEN);// 用于区分拉起何页面
        intent.putExtra(Constants.EXTRA_ACTION_AUTO_LOGIN_KEY, isAutoLogin);
        intent.putExtra(Constants.EXTRA_KEY_USERCENTER_PLUGIN_KEY, Constants.USERCENTER_PLUGIN_ID);
        // setFlags replaces every earlier flag, so SINGLE_TOP must be set before NEW_TASK is
        // added. A non-Activity context has no task to start into, and startActivity would throw
        // without NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 多账号token失效，完成预登陆
     *
     * @param context
     * @param appcodeValue
     * @param accountNames
     */
    public static void startReTokenForMultiAccount(Context context, String appcodeValue, ArrayList<String> accountNames)
            throws ActivityNotFoundException {
        // Sends the same token request as startReqTokenActivity, but carries the list of account
        // names instead of the auto-login flag.
        Intent intent = new Intent(Constants.ACTION_DIALOG_USERCENTER_OPEN_CONTAINER_ACTIVITY);
        AppInfo info = getAppInfo(context, appcodeValue);
        intent.setPackage(Constants.USERCENTER_PACKAGENAME);
        intent.putExtra(Constants.EXTRA_ACTION_APPINFO_KEY, AppInfo.toJson(info));
        intent.putExtra(Constants.EXTRA_REQUEST_TYPE_KEY, Constants.REQUSET_TYPE_REQTOKEN);// 用于区分拉起何页面
        intent.putStringArrayListExtra(Constants.EXTRA_ACTION_GAMECENTER_NAME_LIST_KEY, accountNames);
        intent.putExtra(Constants.EXTRA_KEY_USERCENTER_PLUGIN_KEY, Constants.USERCENTER_PLUGIN_ID);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 多账号token失效，完成预登陆   . opensdk 接入
     *
     * @param context
     * @param clientHandler
     * @param appcodeValue
     * @param accountNames
     */
    public static void startOpenSdkReTokenForMultiAccount(Context context, Handler clientHandler, String appcodeValue, ArrayList<String> accountNames)
            throws ActivityNotFoundException {
        // Resolved inside the caller's own package, and no AppInfo is sent. Results come back
        // through the Messenger, which delivers messages to clientHandler on that handler's
        // thread.
        Intent intent = new Intent(Constants.ACTION_OPEN_SDK_LOGIN_ACTIVITY);
        intent.setPackage(context.getPackageName());
        intent.putStringArrayListExtra(Constants.EXTRA_ACTION_GAMECENTER_NAME_LIST_KEY, accountNames);
        Messenger clientMessenger = new Messenger(clientHandler);
        intent.putExtra(Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER, clientMessenger);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 快捷注册
     *
     * @param context
     * @param handler
     * @param appcode
     */
    public static void startReRegister(Context context, Handler handler, String appcode)
            throws ActivityNotFoundException {
        // No SINGLE_TOP flag is set here. The quick-register request code travels as an extra,
        // because startActivity takes no request code.
        Intent intent = new Intent(Constants.ACTION_USERCENTER_QUICK_REGISTER_ACTIVITY);
        Messenger clientMessenger = new Messenger(handler);
        intent.putExtra(Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER, clientMessenger);

        AppInfo info = getAppInfo(context, appcode);
        intent.setPackage(Constants.USERCENTER_PACKAGENAME);
        intent.putExtra(Constants.EXTRA_ACTION_APPINFO_KEY, AppInfo.toJson(info));

        intent.putExtra(Constants.EXTRA_REQUSTCODE_QUICK_REGISTER_KEY, Constants.REQUESTCODE_USERCENTER_QUICK_REGISTER);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 快捷注册 . opensdk 接入
     *
     * @param context
     * @param clientHandler
     * @param appcode
     */
    public static void startOpenSdkReRegister(Context context, Handler clientHandler, String appcode)
            throws ActivityNotFoundException {
        // Mirrors startReRegister, but targets the caller's own package and sends no AppInfo.
        Intent intent = new Intent(Constants.ACTION_OPEN_SDK_REGISTER_ACTIVITY);
        intent.setPackage(context.getPackageName());
        Messenger clientMessenger = new Messenger(clientHandler);
        intent.putExtra(Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER, clientMessenger);

        intent.putExtra(Constants.EXTRA_REQUSTCODE_QUICK_REGISTER_KEY, Constants.REQUESTCODE_USERCENTER_QUICK_REGISTER);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 无关紧要的需要快速登陆的。每次都显示，不用预登陆判断是否需要显示登陆界面
     *
     * @param context
     * @param appcodeValue
     */
    public static void startReqSignInActivity(Context context, String appcodeValue)
            throws ActivityNotFoundException {
        // Uses the resign-in request type and, unlike the token request, sends neither an
        // auto-login flag nor a plugin id.
        Intent intent = new Intent(Constants.ACTION_DIALOG_USERCENTER_OPEN_CONTAINER_ACTIVITY);
        AppInfo info = getAppInfo(context, appcodeValue);
        intent.setPackage(Constants.USERCENTER_PACKAGENAME);
        intent.putExtra(Constants.EXTRA_ACTION_APPINFO_KEY, AppInfo.toJson(info));
        intent.putExtra(Constants.EXTRA_REQUEST_TYPE_KEY, Constants.REQUSET_TYPE_REQRESIGNIN);// 用于区分拉起何页面

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void startReqSwitchAccountActivity(Context context, String appcodeValue)
            throws ActivityNotFoundException {
        Intent intent = new Intent(Constants.ACTION_DIALOG_USERCENTER_OPEN_CONTAINER_ACTIVITY);
        AppInfo info = getAppInfo(context, appcodeValue);
        intent.setPackage(Constants.USERCENTER_PACKAGENAME);
        intent.putExtra(Constants.EXTRA_ACTION_APPINFO_KEY, AppInfo.toJson(info));
        // This request type is marked deprecated in Constants.
        intent.putExtra(Constants.EXTRA_REQUEST_TYPE_KEY, Constants.REQUSET_TYPE_REQSWITCH_ACCOUNT);// 用于区分拉起何页面
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 尝试拉起AutoLogin服务
     *
     * @param context
     */
    public static void startReqAutoLoginService(Context context, String appcodeValue) throws SecurityException {
        // Starts a service, not an activity. The SecurityException that startService can throw is
        // passed on to the caller.
        Intent intent = new Intent(Constants.ACTION_USERCENTER_AUTOLOGIN_SERVICE);
        AppInfo info = getAppInfo(context, appcodeValue);
        intent.setPackage(Constants.USERCENTER_PACKAGENAME);
        intent.putExtra(Constants.EXTRA_ACTION_APPINFO_KEY, AppInfo.toJson(info));
        context.startService(intent);
    }

    /**
     * 将自己的appcode塞到appInfo中
     *
     * @param context
     * @param appcode
     */
    public static AppInfo getAppInfo(Context context, String appcode) {
        AppInfo info = new AppInfo();
        info.appCode = appcode;
        info.packageName = context.getPackageName();
        // The secret that getAppSecreKey reads is never put into this AppInfo. appVersion is the
        // caller's own versionCode, or 0 if that lookup fails.
        info.secreKey = null;
        info.appVersion = getApkVersionCode(context, context.getPackageName());
        return info;
    }

}
