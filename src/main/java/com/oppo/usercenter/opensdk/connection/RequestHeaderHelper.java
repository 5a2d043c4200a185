package com.oppo.usercenter.opensdk.connection;

import android.content.Context;

import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.NetInfoHelper;
import com.oppo.usercenter.opensdk.util.SystemInfoHelper;

/**
 * Builds the values of the Ext-System, Ext-USER and Ext-App request headers.
 */
public class RequestHeaderHelper {
	public final static String HEADER_SYSTEM = "Ext-System"; // 请求的设备信息
	public final static String HEADER_USER = "Ext-USER"; // 请求的用户信息
	public final static String HEADER_APP = "Ext-App"; // 请求的应用信息
	public final static String USERCENTER_APPCODE = "3012";
	private Context mContext;
	 /**
     * 请求的设备信息
     *
     * @param context 上下文
     * @return 设备信息
     */
    public static String createExtSystem(final Context context) {
        // Seven slash-separated fields, each followed by a slash, including the last:
        // model/android/net type/manufacturer/ColorOS/operator/version code/.
        return SystemInfoHelper.getModel() + "/"// 机型
                + SystemInfoHelper.getAndroidVersion() + "/"// 安卓版本
                + NetInfoHelper.getNetTypeId(context) + "/"// 联网方式
                + SystemInfoHelper.getManufacture() + "/"// 手机厂商
                + SystemInfoHelper.getColorOsVersion() + "/"// colorOs 版本
                + SystemInfoHelper.getOperators(context) + "/"// 运营商
                + ApkInfoHelper.getVersionCode(context) + "/";// 版本号
    }

    /**
     * 请求的用户信息
     *
     * @param context 上下文
     * @return 用户信息
     */
    public static String createExtUser(final Context context) {
        // Appending "" turns a null result into the text "null" instead of passing null on.
        return SystemInfoHelper.getImei(context) + "";// 用户设备Id
    }

    /**
     * 请求Ext-App规范，格式: “App-Key/ApK-versionName/packagename”
     *
     * @param context 上下文
     * @return app信息
     */
    public static String createExtApp(final Context context) {
        // Three fields, with no trailing slash, unlike Ext-System.
        return ApkInfoHelper.getAppKey(context) + "/"// app key
                + ApkInfoHelper.getVersionName(context) + "/"// apk versionName
                + ApkInfoHelper.getPackageName(context);// packagename
    }

    public RequestHeaderHelper(final Context context) {
        mContext = context;
    }
}
