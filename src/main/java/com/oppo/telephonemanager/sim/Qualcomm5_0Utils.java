/*
 * Reaches per-slot SIM state, subscriber id and SMS sending through reflection on
 * TelephonyManager, SubscriptionManager and SmsManager, using long subscription ids. getSubId
 * turns a slot index into the first subscription id for that slot. getSubscriberId and
 * sendTextMessage act only when that id is above 0, and sendTextMessage then gets a
 * per-subscription SmsManager from getSmsManagerForSubscriber. Each method catches Exception,
 * prints the stack trace and returns a fallback: -1, 0, null or false.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Qualcomm5_0Utils {
    public static int getSimState(Context context, int slotId) {
        // -1 is returned when the reflective call fails; otherwise the value comes straight from
        // getSimState(int).
        int state = -1;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            // getDeclaredMethod on the runtime class finds only methods declared by that exact
            // class, not inherited ones. A miss lands in the catch and leaves -1.
            Method getSimStateMethod = tm.getClass().getDeclaredMethod("getSimState", new Class[]{Integer.TYPE});
            // The boxed result is unboxed; a null would throw NullPointerException, which the
            // catch also turns into -1.
            state = ((Integer) getSimStateMethod.invoke(tm, new Object[]{Integer.valueOf(slotId)})).intValue();
            Log.e("test", "state:" + state);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return state;
    }

    public static String getSubscriberId(Context context, int witch) {
        try {
            long subId = getSubId(context, witch);
            // Ids of 0 or below, including getSubId's failure value, skip the lookup and return
            // null.
            if (subId > 0) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                // Long.TYPE selects a getSubscriberId(long) overload. If none exists,
                // NoSuchMethodException is caught and null returned.
                Method getSubscriberIdMethod = tm.getClass().getDeclaredMethod("getSubscriberId", new Class[]{Long.TYPE});
                String imsi = (String) getSubscriberIdMethod.invoke(tm, new Object[]{Long.valueOf(subId)});
                // Only whether an IMSI exists is logged, not its value.
                Log.e("test", "imsi:" + (imsi == null ? "" : "present"));
                return imsi;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a SubscriptionManager through its constructor with no arguments, calls
     * getSubId(int), and keeps the first id. Returns 0 when no id is found or any step fails.
     */
    public static long getSubId(Context context, int slotId) {
        long subId = 0;
        try {
            Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
            Constructor<?> constructor = subscriptionManagerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            // An empty argument array calls the no-argument constructor found above.
            Object subscriptionManager = constructor.newInstance(new Object[0]);
            Method subIdMethod = subscriptionManager.getClass().getDeclaredMethod("getSubId", new Class[]{Integer.TYPE});
            // The cast expects long[]; any other type throws ClassCastException, which is caught,
            // and 0 is returned. Example: {7, 9} yields 7, while null or {} leaves 0.
            long[] subs = (long[]) subIdMethod.invoke(subscriptionManager, new Object[]{Integer.valueOf(slotId)});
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
     * Builds an SmsManager from its constructor that takes the long subId only to call
     * getSmsManagerForSubscriber(long) on it. Returns null on any failure.
     */
    private static SmsManager getSmsManagerForSubscriber(Context context, long subId) {
        SmsManager result = null;
        try {
            Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
            Constructor<?> constructor = smsManagerClass.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            // This instance serves only as the receiver for getSmsManagerForSubscriber; the
            // manager that call returns is the one used for sending.
            Object smsManager = constructor.newInstance(new Object[]{Long.valueOf(subId)});
            Method getMethod = smsManager.getClass().getDeclaredMethod("getSmsManagerForSubscriber", new Class[]{Long.TYPE});
            result = (SmsManager) getMethod.invoke(smsManager, new Object[]{Long.valueOf(subId)});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public static boolean sendTextMessage(Context context, String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId) {
        Log.i("test", "使用高通双卡方案发送message---");
        boolean result = false;
        try {
            long subId = getSubId(context, slotId);
            // As in getSubscriberId, this check keeps the failure value 0 from getSubId away from
            // getSmsManagerForSubscriber.
            if (subId > 0) {
                SmsManager smsManager = getSmsManagerForSubscriber(context, subId);
                if (smsManager != null) {
                    // An exception thrown by the send is caught below, so result stays false.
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
