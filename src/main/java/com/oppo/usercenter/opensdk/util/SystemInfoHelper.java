/*
 * Collects device, system, telephony, network and package details as plain values, each through
 * its own static getter. Nearly every getter catches its own exceptions and falls back to a
 * default, usually the string "0", sometimes "" or zero. The private isEmpty check decides when a
 * raw Build or TelephonyManager value is replaced by that default. getPlatForm builds on
 * getHardware, and getColorOsVersion builds on getSystemProperties. No state is kept between
 * calls.
 */
package com.oppo.usercenter.opensdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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

public class SystemInfoHelper
{

    /**
     * 操作系统名字
     */
    public static final String SYSTEM_NAME = "Android";

    /**
     * Codes that getPlatForm returns for the two recognised hardware families. They are public and
     * not final, so reassigning them changes what getPlatForm reports.
     */
    public static int STATISTICS_PLATFORM_MTK = 1;
    public static int STATISTICS_PLATFORM_QUALCOMM = 2;
    //采用高通还是MTK(原始数值)
    private static final Pattern MTK_PATTERN = Pattern.compile("^[MT]{2}[a-zA-Z0-9]{0,10}$");

    /**
     * Returns STATISTICS_PLATFORM_QUALCOMM when the upper-cased hardware name is exactly "QCOM".
     * It returns STATISTICS_PLATFORM_MTK when the whole name is two characters from {M,T} followed
     * by up to 10 letters or digits. For example "mt6765" becomes "MT6765", which matches. Any
     * other name, including the "0" fallback from getHardware, gives 0.
     */
    public static int getPlatForm()
    {
        int platform = 0;
        try
        {
            if(getHardware().equals("QCOM"))
            {
                platform = STATISTICS_PLATFORM_QUALCOMM;
            }
            else if(MTK_PATTERN.matcher(getHardware()).find() )
            {
                platform = STATISTICS_PLATFORM_MTK;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return platform;
    }

    public static String getManufacture()
    {
        String manufacture = "0";
        try
        {
            if (isEmpty(Build.MANUFACTURER))
            {
                manufacture = "0";
            }
            else
            {
                // The brand test runs only once the manufacturer is known to be non-empty. A
                // matching brand is returned as Build.BRAND in its original case. Otherwise a
                // manufacturer of "unknown" in any case collapses to "0".
                if (Build.BRAND.toLowerCase().equals("oppo"))
                {
                    manufacture = Build.BRAND;
                }
                else
                {
                    if (Build.MANUFACTURER.toLowerCase().equals("unknown"))
                    {
                        manufacture = "0";
                    }
                    else
                    {
                        manufacture = Build.MANUFACTURER;
                    }
                }
            }
        }
        catch(Exception e)
        {
            manufacture = "0";
            e.printStackTrace();
        }
        return manufacture;
    }

    public static String getModel()
    {
        String model = "0";
        try
        {
            if (isEmpty(Build.MODEL))
            {
                model = "0";
            }
            else
            {
                model = Build.MODEL;
            }
        }
        catch(Exception e)
        {
            model = "0";
            e.printStackTrace();
        }
        return model;
    }
    
    public static String getSubscriberId(Context paramContext)
    {
        // Unlike most getters here, this falls back to "" rather than "0". The value from
        // getSubscriberId is returned as given, without the isEmpty check.
        String subscriberId = "";
        try
        {
            TelephonyManager localTelephonyManager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = localTelephonyManager.getSubscriberId();
        }
        catch (Exception e)
        {
            subscriberId = "";
            e.printStackTrace();
        }
        return subscriberId;
    }

    public static int getSDKVersion()
    {
        int sdk = 0;
        try
        {
            sdk = Build.VERSION.SDK_INT;
        }
        catch(Exception e)
        {
            sdk = 0;
            e.printStackTrace();
        }
        return sdk;
    }

    public static String getAndroidVersion()
    {
        String android = "0";
        try
        {

            if (isEmpty(Build.VERSION.RELEASE))
            {
                android = "0";
            }
            else
            {
                android = Build.VERSION.RELEASE;
            }
        }
        catch(Exception e)
        {
            android = "0";
            e.printStackTrace();
        }
        return android;
    }

    public static String getImei(Context context)
    {
        // The catch is empty, so any failure from the service lookup or getDeviceId leaves the
        // preset "0" in place.
        String imei = "0";
        TelephonyManager tm = null;
        try
        {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (isEmpty(imei))
            {
                imei = "0";
            }
        }
        catch (Exception e)
        {
        }
        return imei;
    }

    public static String getHardware()
    {
        // Upper-casing here is what lets getPlatForm compare against upper-case forms only.
        String hardware = "0";
        try
        {
            if (isEmpty(Build.HARDWARE))
            {
                hardware = "0";
            }
            else
            {
                hardware = Build.HARDWARE.toUpperCase();
            }
        }
        catch(Exception e)
        {
            hardware = "0";
            e.printStackTrace();
        }
        return hardware;
    }

    public static String getResolution(Context context)
    {
        String result = "0";
        try
        {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Height comes first, e.g. a portrait 1080x1920 display gives "1920#1080"; any failure
            // leaves "0".
            result = dm.heightPixels + "#" + dm.widthPixels;
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static String getLanguage(Context context)
    {
        String language = "zh-cn";
        try
        {
            // Only the default locale's country is consulted: CN gives zh-cn, TW gives zh-tw, US
            // gives en-us, and every other country, or an exception, gives zh-cn.
            if (Locale.getDefault().getCountry().equals("CN"))
            {
                language = "zh-cn";
            }
            else if (Locale.getDefault().getCountry().equals("TW"))
            {
                language = "zh-tw";
            }
            else if (Locale.getDefault().getCountry().equals("US"))
            {
                language = "en-us";
            }
            else
            {
                language = "zh-cn";
            }
        }
        catch (Exception e)
        {
            language = "zh-cn";
            e.printStackTrace();
        }
        return language;
    }
    public static String getCountry(Context context)
    {
        // Returns the raw country code of the default locale, which may be empty; only an
        // exception forces "".
        String country = "";
        try
        {
            country = Locale.getDefault().getCountry();
        }
        catch (Exception e)
        {
            country = "";
            e.printStackTrace();
        }
        return country;
    }

    // 终端电话号码，不一定能获取到
    public static String getLocalPhoneNO(Context context)
    {
        // A missing TelephonyManager, an empty number or a "null" string all give "0".
        // getLine1Number is called again to fetch the value after the emptiness test.
        TelephonyManager tm = null;
        String phone = "0";
        try
        {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm)
            {
                if (isEmpty(tm.getLine1Number()))
                {
                    phone = "0";
                }
                else
                {
                    phone = tm.getLine1Number();
                }
            }
        }
        catch (Exception e)
        {
        }
        return phone;
    }

    // 得到运营商
    public static String getOperators(Context context)
    {
        // Same pattern as the phone number: no service, an empty name or any exception yields "0".
        TelephonyManager tm = null;
        String operators = "0";
        try
        {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm)
            {
                if (isEmpty(tm.getNetworkOperatorName()))
                {
                    operators = "0";
                }
                else
                {
                    operators = tm.getNetworkOperatorName();
                }
            }
        }
        catch (Exception e)
        {
        }
        return operators;
    }

    // 获取WiFi的MAC地址
    public static String getMacAddress(Context context)
    {
        WifiManager wifi = null;
        WifiInfo info = null;
        String mac = "0";
        try
        {
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null != wifi)
            {
                // If getConnectionInfo yields null, the call on info throws, and the empty catch
                // leaves "0".
                info = wifi.getConnectionInfo();
                if (isEmpty(info.getMacAddress()))
                {
                    mac = "0";
                }
                else
                {
                    mac = info.getMacAddress();
                }
            }
        }
        catch (Exception e)
        {
        }
        return mac;
    }

    public static boolean checkHasSim(Context ctx)
    {
        // True only for SIM_STATE_READY. Absent, locked or unknown states, or any exception, give
        // false.
        boolean has = false;
        try
        {
            if (TelephonyManager.SIM_STATE_READY == ((TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimState())
            {
                has = true;
            }
        }
        catch (Exception e)
        {
            has = false;
            e.printStackTrace();
        }
        return has;
    }

    public static String getAppCode(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        int appcode =0;
        try
        {
            // GET_META_DATA is needed for metaData to be filled. If the application has no
            // meta-data, the access throws and is caught, and a missing key reads as 0. Both cases
            // return "0".
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appcode = applicationInfo.metaData.getInt("OPPO_APPCODE");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return appcode +"";
    }

    public static boolean hasSilentInstallPermission(Context context)
    {
        boolean result = false;

        PackageManager pm = context.getPackageManager();

        try
        {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            if(info != null)
            {
                String sharedUserId = info.sharedUserId;
                // equalsIgnoreCase returns false for a null sharedUserId, so packages without a
                // shared user id report false.
                result = ("oppo.uid.nearme".equalsIgnoreCase(sharedUserId));
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String getApkVersion(Context context)
    {
        // Stays "" only when the package lookup fails; otherwise versionName is returned as stored
        // in the package info.
        String versionName = "";
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            versionName = pi.versionName;

        } catch (NameNotFoundException e) {
            Log.e(context.getPackageName(),"can't get the versionCode and versionName.");
        }

        return versionName;

    }

    /**
     * Treats the literal text "null" as empty as well as null and "", so values that were
     * stringified from null also fall back to defaults.
     */
    private static boolean isEmpty(String str)
    {
        if (str == null || "null".equals(str) || "".equals(str))
        {
            return true;
        }
        return false;
    }

    /**
     * OPPO的手机操作系统为colorOS,通过systemProperties类获取当前OPPO手机系统版本号名称
     */
    public static String getColorOsVersion()
    {
        // Reads the system property through getSystemProperties with "0" as its default, so a
        // missing property and a reflection failure both give "0".
        String colorOSVersion = "0";
        try
        {
            String prop = getSystemProperties("ro.build.version.opporom", "0");
            colorOSVersion = prop;
        }
        catch (Exception e)
        {
            colorOSVersion = "0";
            e.printStackTrace();
        }
        return colorOSVersion;
    }

    /** 
     * 获取系统属性
     */  
    public static String getSystemProperties(String propName,String def) throws IllegalArgumentException {  
        String value = def;  
        try {  
            // SystemProperties is reached by reflection through its static get(String, String).
            // The class passed as receiver to invoke is ignored because the method is static.
            Class<?> spClazz = Class.forName("android.os.SystemProperties");  
            Method method = spClazz.getMethod("get", new Class[] { String.class, String.class });  
            value = (String) method.invoke(spClazz, new Object[] {new String(propName),  
                    new String(def) });  
        } catch (IllegalArgumentException iAE) {  
            // An IllegalArgumentException is passed to the caller, while every other reflection
            // failure quietly returns def.
            throw iAE;  
        } catch (Exception e) {  
            value = def;  
        }  
        return value;  
    }
}
