/*
 * Follows the same reflective flow as Qualcomm5_0Utils, but with int subscription ids and a
 * SubscriptionManager built from the context. getSubId maps a slot to its first subscription id.
 * getSubscriberId and sendTextMessage use that id only when it is above 0, and sendTextMessage
 * then gets a per-subscription SmsManager from getSmsManagerForSubscriber. Each method catches
 * Exception, prints the stack trace and returns -1, 0, null or false.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Qualcomm5_1Utils {
    public static int getSimState(Context context, int slotId) {
        // -1 stands for a failed reflective call; any other value is what getSimState(int)
        // returned.
        int state = -1;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            // getDeclaredMethod searches only the runtime class's own declarations. A miss is
            // caught and leaves -1.
            Method getSimStateMethod = tm.getClass().getDeclaredMethod("getSimState", new Class[]{Integer.TYPE});
            state = ((Integer) getSimStateMethod.invoke(tm, new Object[]{Integer.valueOf(slotId)})).intValue();
            Log.e("test", "state:" + state);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return state;
    }

    public static String getSubscriberId(Context context, int witch) {
        try {
            int subId = getSubId(context, witch);
            // Ids of 0 or below, including getSubId's failure value, skip the lookup and return
            // null.
            if (subId > 0) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                // Integer.TYPE selects getSubscriberId(int). Without that overload the catch
                // returns null.
                Method getSubscriberIdMethod = tm.getClass().getDeclaredMethod("getSubscriberId", new Class[]{Integer.TYPE});
                String imsi = (String) getSubscriberIdMethod.invoke(tm, new Object[]{Integer.valueOf(subId)});
                // Logs whether an IMSI came back, never the IMSI itself.
                Log.e("test", "imsi:" + (imsi == null ? "" : "present"));
                return imsi;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a SubscriptionManager through its constructor that takes the context, then calls
     * getSubId(int) and keeps the first id. Returns 0 when no id is found or any step fails.
     */
    public static int getSubId(Context context, int slotId) {
        int subId = 0;
        try {
            Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
            Constructor<?> constructor = subscriptionManagerClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            // The context goes to the constructor found with
            // getDeclaredConstructor(Context.class). Without that constructor,
            // NoSuchMethodException is caught and 0 returned.
            Object subscriptionManager = constructor.newInstance(new Object[]{context});
            Method subIdMethod = subscriptionManager.getClass().getDeclaredMethod("getSubId", new Class[]{Integer.TYPE});
            // Expects int[]. Example: {3} gives 3, while null or an empty array keeps 0; another
            // type fails the cast and also leaves 0.
            int[] subs = (int[]) subIdMethod.invoke(subscriptionManager, new Object[]{Integer.valueOf(slotId)});
            if (subs != null && subs.length > 0) {
                subId = subs[0];
                Log.e("test", "subId =" + subId);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return subId;
    }

    /**
     * Builds an SmsManager from its constructor that takes the int subId only to call
     * getSmsManagerForSubscriber(int) on it. Returns null on any failure.
     */
    private static SmsManager getSmsManagerForSubscriber(Context context, int subId) {
        SmsManager result = null;
        try {
            Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
            Constructor<?> constructor = smsManagerClass.getDeclaredConstructor(int.class);
            constructor.setAccessible(true);
            // The constructed manager is only the receiver for getSmsManagerForSubscriber; the
            // manager that call returns is used for sending.
            Object smsManager = constructor.newInstance(new Object[]{Integer.valueOf(subId)});
            Method getMethod = smsManager.getClass().getDeclaredMethod("getSmsManagerForSubscriber", new Class[]{Integer.TYPE});
            result = (SmsManager) getMethod.invoke(smsManager, new Object[]{Integer.valueOf(subId)});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public static boolean sendTextMessage(Context context, String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        Log.i("test", "使用高通双卡方案发送message---");
        boolean result = false;
        try {
            int subId = getSubId(context, slotId);
            // As in getSubscriberId, this check keeps the failure value 0 from getSubId away from
            // getSmsManagerForSubscriber.
            if (subId > 0) {
                SmsManager smsManager = getSmsManagerForSubscriber(context, subId);
                if (smsManager != null) {
                    // An exception from the send is caught below and leaves result false.
                    smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
                    result = true;
                }
            }
            Log.i("test", "使用Qualcomm双卡方案发送message---完毕");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
}
