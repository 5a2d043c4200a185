/*
 * Each getter reads one device value and maps null or empty to "0" through orZero. The two that
 * call into the system also catch every exception and return "0", so a failure never reaches the
 * caller.
 */
package com.oppo.statistics.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Device facts for the statistics headers; "0" when a value is missing. None of them throws.
 */
public class DeviceProps {

    private static String orZero(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    public static String getModel() {
        return orZero(Build.MODEL);
    }

    public static String getOsVersion() {
        return orZero(Build.VERSION.RELEASE);
    }

    public static String getRomVersion() {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. A
            // missing class or method, or a failed invoke, gives "0". The default "0" also covers
            // an unset property.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return orZero((String) get.invoke(null, "ro.build.version.opporom", "0"));
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getDeviceId(Context context) {
        try {
            // getDeviceId can throw a SecurityException without the phone-state permission, and
            // the call fails when there is no telephony service; the catch turns both into "0".
            return orZero(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            return "0";
        }
    }
}
