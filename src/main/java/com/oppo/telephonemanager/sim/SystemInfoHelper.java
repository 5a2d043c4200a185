/*
 * Collects device, locale, network and app details for reporting, each as a string or int with a
 * fallback when data is missing or the lookup throws. Most string getters use "0" for absent data;
 * isEmpty treats null, empty text and the literal text "null" alike. getPlatForm caches the
 * detected chipset platform in SimManagerPreferenceUtils. It re-detects through getHardware and
 * getPlatForm1 only while no recognised platform is stored. getSystemProperties reads hidden
 * system properties by reflection and backs the ROM version getter.
 */
package com.oppo.telephonemanager.sim;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

class SystemInfoHelper {

    public static final String SYSTEM_NAME = "Android";

    /**
     * Matches exactly two leading characters, each M or T, followed by up to ten letters or
     * digits, anchored at both ends. For example, MT6735 matches, while MT6735-X or any string
     * longer than twelve characters does not. It is applied to the uppercased hardware string.
     */
    private static final Pattern MTK_PATTERN = Pattern.compile("^[MT]{2}[a-zA-Z0-9]{0,10}$");

    /**
     * Detects the platform from the hardware string and stores it so later getPlatForm calls can
     * reuse it. A string matching neither check, including the "0" fallback from getHardware,
     * returns 0 and stores nothing.
     */
    private static int getPlatForm1(Context context) {
        int platformType = 0;
        try {
            if (getHardware().equals("QCOM")) {
                SimManagerPreferenceUtils.setMobileFlatForm(context,
                        SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM);
                platformType = SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM;
            } else if (SystemInfoHelper.MTK_PATTERN.matcher(getHardware()).find()) {
                SimManagerPreferenceUtils.setMobileFlatForm(context,
                        SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK);
                platformType = SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return platformType;
    }

    /**
     * 得到移动平台类型，qualcomm 或 MTK，0:未知
     */
    public static int getPlatForm(Context context) {
        int platformType = 0;
        try {
            platformType = SimManagerPreferenceUtils.getMobileFlatForm(context);
            // Any stored value other than the two known platform constants, such as 0, triggers
            // detection, so an unrecognised platform is re-detected on every call.
            if (platformType != SimManagerPreferenceUtils.STATISTICS_PLATFORM_QUALCOMM
                    && platformType != SimManagerPreferenceUtils.STATISTICS_PLATFORM_MTK) {
                platformType = getPlatForm1(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return platformType;
    }

    /**
     * 获取生产商名称.
     */
    public static String getManufacture() {
        String manufactualName = "0";
        try {
            // When MANUFACTURER is empty, the brand is never consulted and "0" is returned.
            if (!SystemInfoHelper.isEmpty(Build.MANUFACTURER)) {

                // The brand check comes first and returns Build.BRAND in its original case. A
                // manufacturer of "unknown" in any letter case maps to "0"; any other manufacturer
                // is returned unchanged.
                if (Build.BRAND.toLowerCase().equals("oppo")) {
                    manufactualName = Build.BRAND;
                } else if (Build.MANUFACTURER.toLowerCase().equals("unknown")) {
                    manufactualName = "0";
                } else {
                    manufactualName = Build.MANUFACTURER;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufactualName;
    }

    /**
     * 获取机型
     */
    public static String getModel() {
        String model = "0";
        try {
            if (!SystemInfoHelper.isEmpty(Build.MODEL)) {
                model = Build.MODEL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static int getSDKVersion() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取ANDROID 版本号
     */
    public static String getAndroidVersion() {
        String version = "0";
        try {
            if (!SystemInfoHelper.isEmpty(Build.VERSION.RELEASE)) {
                version = Build.VERSION.RELEASE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取IMEI 终端唯一识别标识
     */
    public static String getImei(Context context) {
        String imei = "0";
        try {
            // Exceptions are swallowed without logging, so a missing service or a denied
            // permission also yields "0".
            TelephonyManager telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (SystemInfoHelper.isEmpty(imei)) {
                imei = "0";
            }
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * 获取HARDWARE 主板型号
     */
    public static String getHardware() {
        String hardware = "0";
        try {
            if (!SystemInfoHelper.isEmpty(Build.HARDWARE)) {
                // Uppercasing makes the platform checks in getPlatForm1 independent of the
                // hardware string's case.
                hardware = Build.HARDWARE.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hardware;
    }

    /**
     * 获取分辨率
     */
    public static String getResolution(Context context) {
        String resolution = "0";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            // Height comes before width, joined by "#"; a display 1080 pixels wide and 2340 tall
            // gives "2340#1080".
            resolution = new StringBuilder().append(dm.heightPixels).append("#").append(dm.widthPixels).toString();
        } catch (Exception e) {

        }
        return resolution;
    }

    /**
     * 获取系统语言
     */
    public static String getLanguage(Context context) {
        String language = "zh-cn";
        try {
            // Only the default locale's country is checked, not its language. CN, TW and US map to
            // their codes; every other country, including an empty one, falls back to "zh-cn", so
            // an English locale for Great Britain also gives "zh-cn".
            if (Locale.getDefault().getCountry().equals("CN")) {
                language = "zh-cn";
            } else if (Locale.getDefault().getCountry().equals("TW")) {
                language = "zh-tw";
            } else if (Locale.getDefault().getCountry().equals("US")) {
                language = "en-us";
            } else {
                language = "zh-cn";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return language;
    }

    /**
     * 获取所在国家地区
     */
    public static String getCountry(Context context) {
        String country = "";
        try {
            // May be an empty string when the default locale carries no country.
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return country;
    }

    /**
     * 电话号码
     */
    public static String getLocalPhoneNO(Context context) {
        String localPhoneNO = "0";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number is called a second time to supply the value when the first call is
            // non-empty; any exception is swallowed and leaves "0".
            localPhoneNO = !isEmpty(tm.getLine1Number()) ? tm.getLine1Number() : "0";
        } catch (Exception e) {
        }

        return localPhoneNO;
    }

    public static String getOperators(Context context) {
        String operators = "0";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same two-call pattern as getLocalPhoneNO, with "0" for an empty or failed lookup.
            operators = !isEmpty(tm.getNetworkOperatorName()) ? tm.getNetworkOperatorName() : "0";
        } catch (Exception e) {
        }

        return operators;
    }

    public static String getMacAddress(Context context) {
        String localMacAddress = "0";
        try {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info raises a NullPointerException, which the
            // silent catch turns into "0".
            WifiInfo info = wifi.getConnectionInfo();
            localMacAddress = !isEmpty(info.getMacAddress()) ? info.getMacAddress() : "0";
        } catch (Exception e) {
        }
        return localMacAddress;
    }

    public static boolean checkHasSim(Context context) {
        boolean result = false;
        try {
            TelephonyManager manage = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only the default SIM is checked, and only SIM_STATE_READY counts; absent or locked
            // cards give false.
            int simstate = manage.getSimState();
            if (TelephonyManager.SIM_STATE_READY == simstate) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getAppCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int appCode = 0;
        try {
            ApplicationInfo ai = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the resulting
            // exception is logged and leaves 0. A missing key also reads as 0 through getInt's
            // default, so both cases return "0".
            appCode = ai.metaData.getInt("OPPO_APPCODE");
        } catch (Exception e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        return String.valueOf(appCode);
    }

    public static String getApkVersion(Context context) {
        // get the versionName in AndroidManifest.xml
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // versionName can itself be null when the manifest sets none; only a missing package
            // falls back to the empty string.
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(context.getPackageName(), "can't get the versionCode and versionName.");
        }
        return versionName;
    }

    private static boolean isEmpty(String str) {
        // The text "null" counts as empty alongside null and "", so fields reporting that literal
        // become "0" in the getters above.
        return null == str || "null".equals(str) || "".equals(str);
    }

    public static String getColorOsVersion() {
        // Falls back to "0" when the property is absent or cannot be read.
        return getSystemProperties("ro.build.version.opporom", "0");
    }

    /**
     * 反射获取系统属性
     */
    public static String getSystemProperties(String key, String defaultValue) throws IllegalArgumentException {
        String value = defaultValue;

        try {
            // SystemProperties is a hidden platform class looked up by name. Its get(String,
            // String) is static, so the Class object passed to invoke as the receiver is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Class<?>[]paramTypes = {String.class, String.class};
            Method get = c.getMethod("get", paramTypes);
            Object[]params = {new String(key), new String(defaultValue)};
            value = (String)(get.invoke(c, params));


        } catch (IllegalArgumentException iAE) {
            // IllegalArgumentException is rethrown, as the throws clause declares. Every other
            // failure, such as a missing class or method, leaves the default value.
            throw iAE;
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;

    }

}
