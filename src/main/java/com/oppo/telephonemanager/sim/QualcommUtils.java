/*
 * Reports dual-SIM support and per-slot SIM state, reads a slot's subscriber ID, and sends a text
 * message through a chosen slot. Each *BySDK method picks an implementation from
 * Build.VERSION.SDK_INT. API 21 goes to Qualcomm5_0Utils, anything above 21 goes to
 * Qualcomm5_1Utils, and older releases use the reflective methods in this class. isDoubleSim
 * combines the feature flag with two getSimStateBySDK calls. The reflective methods look up hidden
 * multi-SIM classes by name and build a fresh instance on every call. They turn lookup or
 * invocation failures into a fallback value (null, -1 or false) instead of throwing.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class QualcommUtils {

    /**
     * 判断是否支持高通双卡
     */
    public static boolean isQcomGeminiSupport(Context context) {
        // Only the package manager's declared system feature is checked; no SIM state is read
        // here.
        return context.getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support");
    }

    /**
     * 判断高通双卡状态
     */
    public static int isDoubleSim(Context context) {
        int result = OppoDoubleSimHelper.TWO_SIM_OK;

        // 1.首先判断是否支持双卡功能
        if (!isQcomGeminiSupport(context)) {
            // Without the feature flag, slot states are never queried, so the result is single SIM
            // whatever cards are inserted.
            result = OppoDoubleSimHelper.IS_SINGLE_SIM;
        } else {

            // 支持双卡功能,取得双卡状态
            // 2.双卡是否被激活
            boolean sim0HasIccCard = getSimStateBySDK(context, 0) == TelephonyManager.SIM_STATE_READY;
            boolean sim1HasIccCard = getSimStateBySDK(context, 1) == TelephonyManager.SIM_STATE_READY;
            // A slot counts only when its state equals SIM_STATE_READY. Absent or locked cards,
            // and the -1 failure value from getSimState, all count as not ready. Each of the four
            // true/false combinations maps to one result: for example, slot 0 ready and slot 1 not
            // ready gives ONLY_SIM_0_OK.
            if (sim0HasIccCard && sim1HasIccCard) {
                result = OppoDoubleSimHelper.TWO_SIM_OK;
            } else if (sim0HasIccCard && !sim1HasIccCard) {
                result = OppoDoubleSimHelper.ONLY_SIM_0_OK;
            } else if (!sim0HasIccCard && sim1HasIccCard) {
                result = OppoDoubleSimHelper.ONLY_SIM_1_OK;
            } else if (!sim0HasIccCard && !sim1HasIccCard) {
                result = OppoDoubleSimHelper.TWO_SIM_NOT_OK;
            }
        }
        return result;
    }

    private static int getSimStateBySDK(Context context, int slotId) {

        // Exactly API 21 and anything above it use different helpers. Below 21, the reflective
        // getSimState in this class is used, which returns -1 on failure.
        if (Build.VERSION.SDK_INT == 21) {
            return Qualcomm5_0Utils.getSimState(context, slotId);
        } else if (Build.VERSION.SDK_INT > 21) {
            return Qualcomm5_1Utils.getSimState(context, slotId);
        } else {
            return getSimState(context, slotId);
        }
    }

    /**
     * Same SDK split as getSimStateBySDK; the pre-21 path returns null when the reflective lookup
     * fails.
     */
    public static String getSubscriberIdBySDK(Context context, int slotId) {

        if (Build.VERSION.SDK_INT == 21) {
             return Qualcomm5_0Utils.getSubscriberId(context, slotId);
        } else if (Build.VERSION.SDK_INT > 21) {
            return Qualcomm5_1Utils.getSubscriberId(context, slotId);
        } else {
            return getSubscriberId(context, slotId);
        }
    }

    /**
     * 通过反射获取SIM IMSI
     */
    public static String getSubscriberId(Context context, int witch) {
        try {
            // The class is looked up by name at run time, so on builds without it a
            // ClassNotFoundException leads to the null return.
            Class<?> msimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            Constructor<?> constructor = msimTelephonyManagerClass.getDeclaredConstructor(Context.class);
            // The Context constructor is not assumed to be public, so access checks are switched
            // off before building a new instance; no instance is kept between calls.
            constructor.setAccessible(true);
            Object msimTelephonyManager = constructor.newInstance(context);
            // getDeclaredMethod on the runtime class finds only a method declared by that exact
            // class taking one int, not an inherited one.
            Method getSubscriberIdMethod = msimTelephonyManager.getClass().getDeclaredMethod("getSubscriberId", int.class);
            String imsi = (String)getSubscriberIdMethod.invoke(msimTelephonyManager, witch);
            // Only whether the ID is present is logged, never its value.
            Log.e("test", "imsi:" + (imsi == null ? "" : "present"));
            return imsi;
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        // Reached only after one of the catch blocks above; a target method that throws arrives
        // here as InvocationTargetException.
        return null;
    }

    /**
     * 通过反射获取高通双卡方案的状态
     * @return SIM状态 一般5是有效
     */
    public static int getSimState(Context context, int slotId) {
        try {
            Class<?> msimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            Constructor<?> constructor = msimTelephonyManagerClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            Object msimTelephonyManager = constructor.newInstance(context);
            Method getSimStateMethod = msimTelephonyManager.getClass().getDeclaredMethod("getSimState", int.class);
            int state = (Integer)getSimStateMethod.invoke(msimTelephonyManager, slotId);
            Log.e("test", "state:" + state);
            return state;
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        // -1 signals failure and never equals SIM_STATE_READY, so isDoubleSim treats such a slot
        // as not ready.
        return -1;
    }

    public static boolean sendTextMessageBySDK(Context context, String destinationAddress,
            String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
            int slotId) {

        // Context is passed only to the two version helpers; the pre-21 path does not use it.
        if (Build.VERSION.SDK_INT == 21) {
             return Qualcomm5_0Utils.sendTextMessage(context, destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId);
        } else if (Build.VERSION.SDK_INT > 21) {
            return Qualcomm5_1Utils.sendTextMessage(context, destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId);
        } else {
            return sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId);
        }
    }

    /**
     * 使用反射来发送短信
     */
    public static boolean sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        boolean result = false;
        Log.i("test", "使用高通双卡方案发送message---");
        try {
            // These types must match the hidden method's signature exactly, with a primitive int
            // for the slot, or getDeclaredMethod throws NoSuchMethodException.
            Class[] parameterTypes = new Class[] {
                    String.class, String.class, String.class, PendingIntent.class,
                    PendingIntent.class, int.class
            };

            Class<?> msimSmsManagerClass = Class.forName("android.telephony.MSimSmsManager");

            // Uses the no-argument constructor, unlike the telephony manager lookups above, which
            // pass a Context.
            Constructor<?> constructor = msimSmsManagerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object msimSmsManager = constructor.newInstance();

            Method sendTextMessageMethod = msimSmsManager.getClass().getDeclaredMethod("sendTextMessage", parameterTypes);
            // slotId is boxed into the Object array and unboxed again by invoke to fit the int
            // parameter.
            Object[] values = new Object[] {
                    destinationAddress, scAddress, text, sentIntent, deliveryIntent, slotId
            };
            Log.i("test", "反射调用发送短信----");
            sendTextMessageMethod.invoke(msimSmsManager, values);
            // true means only that the reflective call returned without throwing; it says nothing
            // about sending or delivery.
            result = true;
            Log.i("test", "使用Qualcomm双卡方案发送message---完毕");

        } catch (ClassNotFoundException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (Exception e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        return result;
    }
}
