/*
 * Reaches dual-SIM phone and SMS functions through reflection on Gemini-named methods of
 * TelephonyManager and GeminiSmsManager, taking a slot index (0 and 1 in initIsDoubleTelephone).
 * The checked reflective failures it catches become a logged fallback value: false, null, -1 or
 * IS_SINGLE_SIM. The BySDK methods choose MTK4_4Utils when SDK_INT is at least 19 and the local
 * reflective methods otherwise. getSmsMessage turns the "pdus" extra of an intent into SmsMessage
 * objects, trying the public parser and then internal GSM and CDMA classes, and starts over
 * through getSmsMessageByReflect if any PDU throws. No state is kept between calls; each method
 * fetches the telephony service and looks up its method again.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MTKUtils {
    /**
     * Private so the class is reached only through its static methods.
     */
    private MTKUtils() {
    }

    public static boolean sendTextMessageBySDK(int solt, String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        // SDK_INT 19 is Android 4.4. From there on the send goes to MTK4_4Utils, and below it the
        // Gemini reflection in sendTextMessage runs; the boolean comes straight from whichever
        // path runs.
        return Build.VERSION.SDK_INT >= 19 ? MTK4_4Utils.sendTextMessage(solt, destinationAddress, scAddress, text, sentIntent, deliveryIntent) : sendTextMessage(solt, destinationAddress, scAddress, text, sentIntent, deliveryIntent);
    }

    public static boolean sendTextMessage(int solt, String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        boolean result = false;
        Log.i("test", "使用MTK双卡方案发送message---");
        try {
            // The class is resolved by name at run time, so on builds without it the
            // ClassNotFoundException is caught below and the method returns false.
            Class<?> clazz = Class.forName("android.telephony.gemini.GeminiSmsManager");
            // The signature must match exactly: three Strings, a primitive int slot and two
            // PendingIntents. Integer.TYPE rather than Integer.class is what getDeclaredMethod
            // needs for an int parameter.
            Class[] parameterTypes = new Class[]{String.class, String.class, String.class, Integer.TYPE, Class.forName("android.app.PendingIntent"), Class.forName("android.app.PendingIntent")};
            Method sendTextMessage = clazz.getDeclaredMethod("sendTextMessageGemini", parameterTypes);
            // The slot goes fourth here even though it is this method's first parameter; the array
            // order must follow parameterTypes.
            Object[] params = new Object[]{destinationAddress, scAddress, text, solt, sentIntent, deliveryIntent};
            Log.i("test", "反射调用发送短信----");
            // The receiver is null, so sendTextMessageGemini has to be static, because invoking an
            // instance method on null throws NullPointerException.
            sendTextMessage.invoke(null, params);
            // true only means the reflective call returned without throwing; it says nothing about
            // delivery.
            result = true;
            Log.i("test", "使用MTK双卡方案发送message---完毕");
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
        }
        return result;
    }

    public static String getLine1Number(Context context, int witch) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        Method geminiMethod = null;
        Object line1Number = null;
        try {
            // Lookup and call sit in separate try blocks. A missing method leaves geminiMethod
            // null, and the ternary below then skips the call instead of throwing.
            geminiMethod = TelephonyManager.class.getMethod("getLine1NumberGemini", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e1) {
            Log.e("err", "catch exception = " + e1.getMessage());
        }
        try {
            // The int is boxed because Method.invoke takes Object arguments; reflection unboxes it
            // again for the int parameter.
            line1Number = geminiMethod == null ? null : geminiMethod.invoke(tm, new Object[]{new Integer(witch)});
        } catch (IllegalArgumentException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        Log.i("test", "line1Number:" + (line1Number == null ? "" : line1Number.toString()));
        // Any failure ends as null. The log above prints an empty string in that case, while the
        // caller gets null; other results are returned through toString.
        return line1Number == null ? null : line1Number.toString();
    }

    public static String getSimSerialNumber(Context context, int witch) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        Method geminiMethod = null;
        Object iccid = null;
        try {
            geminiMethod = TelephonyManager.class.getMethod("getSimSerialNumberGemini", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        try {
            // Same two-step pattern as getLine1Number. Here witch is autoboxed instead of wrapped
            // with new Integer, which passes the same value.
            iccid = geminiMethod == null ? null : geminiMethod.invoke(tm, new Object[]{witch});
        } catch (IllegalArgumentException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        Log.i("test", "iccid:" + (iccid == null ? "" : iccid.toString()));
        return iccid == null ? null : iccid.toString();
    }

    public static String getSubscriberIdBySDK(Context context, int witch) {
        // Same SDK 19 split as sendTextMessageBySDK.
        return Build.VERSION.SDK_INT >= 19 ? MTK4_4Utils.getSubscriberId(context, witch) : getSubscriberId(context, witch);
    }

    public static String getSubscriberId(Context context, int witch) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        Method geminiMethod = null;
        try {
            geminiMethod = TelephonyManager.class.getMethod("getSubscriberIdGemini", new Class[]{Integer.TYPE});
            // Lookup and call share one try, so any caught failure skips this return and falls
            // through to null. The cast expects the method to yield a String or null.
            return (String) geminiMethod.invoke(tm, new Object[]{witch});
        } catch (NoSuchMethodException e1) {
            Log.e("err", "catch exception = " + e1.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        return null;
    }

    public static int getSimState(Context context, int simid) {
        Method geminiMethod = null;
        Object simState = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        try {
            geminiMethod = TelephonyManager.class.getMethod("getSimStateGemini", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e1) {
            Log.e("err", "catch exception = " + e1.getMessage());
        }
        try {
            simState = geminiMethod == null ? null : geminiMethod.invoke(tm, new Object[]{new Integer(simid)});
        } catch (IllegalArgumentException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        }
        // Example: a boxed 5 becomes "5" and then 5. A failed lookup or call leaves simState null,
        // so "-1" is parsed and -1 returned. A non-numeric string would make Integer.valueOf throw
        // NumberFormatException, which is not caught.
        return Integer.valueOf(simState == null ? "-1" : simState.toString()).intValue();
    }

    public static int initIsDoubleTelephoneBySDK(Context context) {
        // Either path returns one of the five OppoDoubleSimHelper status codes.
        return Build.VERSION.SDK_INT >= 19 ? MTK4_4Utils.initIsDoubleTelephone(context) : initIsDoubleTelephone(context);
    }

    public static int initIsDoubleTelephone(Context context) {
        Log.i("test", "进入检测sim卡状态");
        boolean isDouble = false;
        Object simState_0 = null;
        Object simState_1 = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        try {
            // Both slots go through the same method, so the phone counts as dual-SIM exactly when
            // this lookup and both calls succeed.
            Method geminiMethod = TelephonyManager.class.getMethod("getSimStateGemini", new Class[]{Integer.TYPE});
            simState_0 = geminiMethod.invoke(tm, new Object[]{new Integer(0)});
            simState_1 = geminiMethod.invoke(tm, new Object[]{new Integer(1)});
            // Set only after both calls return. An exception before this line leaves isDouble
            // false, and the method returns IS_SINGLE_SIM.
            isDouble = true;
            Log.i("test", "simState_0:" + simState_0.toString() + "simState_1" + simState_1.toString());
        } catch (SecurityException e) {
            Log.e("err", "catch exception = " + e.getMessage());
        } catch (NoSuchMethodException e1) {
            Log.e("err", "catch exception = " + e1.getMessage());
        } catch (IllegalArgumentException e2) {
            Log.e("err", "catch exception = " + e2.getMessage());
        } catch (IllegalAccessException e3) {
            Log.e("err", "catch exception = " + e3.getMessage());
        } catch (InvocationTargetException e4) {
            Log.e("err", "catch exception = " + e4.getMessage());
        } catch (Exception e5) {
            Log.e("err", "catch exception = " + e5.getMessage());
        }
        if (isDouble) {
            // States are compared as strings with "5". Both "5" gives TWO_SIM_OK (1), only slot 1
            // gives ONLY_SIM_1_OK (3), only slot 0 gives ONLY_SIM_0_OK (2), and neither gives
            // TWO_SIM_NOT_OK (4). Example: slot 0 "5" and slot 1 "1" fail the first two tests and
            // return 2 here.
            if (simState_0.toString().equals("5") && simState_1.toString().equals("5")) {
                return OppoDoubleSimHelper.TWO_SIM_OK;
            }
            if (!simState_0.toString().equals("5") && simState_1.toString().equals("5")) {
                return OppoDoubleSimHelper.ONLY_SIM_1_OK;
            }
            if (simState_0.toString().equals("5") && !simState_1.toString().equals("5")) {
                return OppoDoubleSimHelper.ONLY_SIM_0_OK;
            }
            return OppoDoubleSimHelper.TWO_SIM_NOT_OK;
        }
        // Reached only when reflection failed, so a device without getSimStateGemini is reported
        // as single-SIM.
        return OppoDoubleSimHelper.IS_SINGLE_SIM;
    }

    public static SmsMessage[] getSmsMessage(Intent intent) {
        SmsMessage[] msgs = null;
        // pdus holds the raw PDU byte arrays carried by the intent. A missing extra or an empty
        // array makes the method return null.
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus != null) {
            int nPduCount = pdus.length;
            if (nPduCount > 0) {
                // One slot per PDU. A PDU that no parser can read leaves its slot null, so callers
                // must allow null entries.
                msgs = new SmsMessage[nPduCount];
                int i = 0;
                while (i < nPduCount) {
                    try {
                        SmsMessage message;
                        // The "from" extra chooses the parser. "GSM" and "CDMA" go straight to the
                        // internal class through reflection; anything else, including a missing
                        // extra, uses the public SmsMessage.createFromPdu.
                        if ("GSM".equals(intent.getStringExtra("from"))) {
                            message = createFromPduGsm((byte[]) pdus[i]);
                        } else if ("CDMA".equals(intent.getStringExtra("from"))) {
                            message = createFromPduCdma((byte[]) pdus[i]);
                        } else {
                            message = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        // A null from the first parser is retried with GSM and then CDMA, so for a
                        // "GSM" intent GSM may be tried twice.
                        if (message == null) {
                            message = createFromPduGsm((byte[]) pdus[i]);
                            if (message == null) {
                                message = createFromPduCdma((byte[]) pdus[i]);
                            }
                        }
                        if (message != null) {
                            msgs[i] = message;
                        }
                        // i advances only after a PDU completes; an exception leaves the loop
                        // instead.
                        i++;
                    } catch (Exception e) {
                        Log.e("err", "catch exception = " + e.getMessage());
                        return getSmsMessageByReflect(intent);
                    } catch (Error er) {
                        er.printStackTrace();
                        return getSmsMessageByReflect(intent);
                    }
                }
            }
        }
        return msgs;
    }

    /**
     * Second pass that ignores the "from" extra and the public parser, trying the internal GSM
     * class and then the CDMA class for each PDU.
     */
    private static SmsMessage[] getSmsMessageByReflect(Intent intent) {
        SmsMessage[] msgs = null;
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus != null) {
            int nPduCount = pdus.length;
            if (nPduCount > 0) {
                msgs = new SmsMessage[nPduCount];
                int i = 0;
                while (i < nPduCount) {
                    try {
                        SmsMessage message = createFromPduGsm((byte[]) pdus[i]);
                        if (message == null) {
                            message = createFromPduCdma((byte[]) pdus[i]);
                        }
                        if (message != null) {
                            msgs[i] = message;
                        }
                        i++;
                    } catch (SecurityException e) {
                        Log.e("err", "catch exception = " + e.getMessage());
                        return msgs;
                    } catch (IllegalArgumentException e2) {
                        Log.e("err", "catch exception = " + e2.getMessage());
                        return msgs;
                    } catch (ClassNotFoundException e3) {
                        Log.e("err", "catch exception = " + e3.getMessage());
                        return msgs;
                    } catch (NoSuchMethodException e4) {
                        Log.e("err", "catch exception = " + e4.getMessage());
                        return msgs;
                    } catch (IllegalAccessException e5) {
                        Log.e("err", "catch exception = " + e5.getMessage());
                        return msgs;
                    } catch (InvocationTargetException e6) {
                        Log.e("err", "catch exception = " + e6.getMessage());
                        return msgs;
                    } catch (InstantiationException e7) {
                        Log.e("err", "catch exception = " + e7.getMessage());
                        return msgs;
                    }
                }
            }
        }
        return msgs;
    }

    private static SmsMessage createFromPduGsm(byte[] pdu) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Both wrappers only name the internal class; parsing and wrapping happen in
        // createFromPdu.
        return createFromPdu(pdu, "com.android.internal.telephony.gsm.SmsMessage");
    }

    private static SmsMessage createFromPduCdma(byte[] pdu) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        return createFromPdu(pdu, "com.android.internal.telephony.cdma.SmsMessage");
    }

    private static SmsMessage createFromPdu(byte[] pdu, String className) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // className must name a class with a public createFromPdu(byte[]) and a no-argument
        // constructor that Class.newInstance can call, or one of the declared exceptions is
        // thrown.
        Class<?> clz = Class.forName(className);
        Object[] params = new Object[]{pdu};
        // The receiver is a fresh instance from newInstance. A null result from the internal
        // parser makes this method return null too.
        Object smsMessageBase = clz.getMethod("createFromPdu", new Class[]{byte[].class}).invoke(clz.newInstance(), params);
        if (smsMessageBase != null) {
            Class<?> smsMessage = Class.forName("com.android.internal.telephony.SmsMessageBase");
            // getDeclaredConstructor can return the SmsMessageBase constructor even when it is not
            // public; setAccessible lets newInstance call it without IllegalAccessException.
            Constructor<?> constructor = SmsMessage.class.getDeclaredConstructor(new Class[]{smsMessage});
            constructor.setAccessible(true);
            return (SmsMessage) constructor.newInstance(new Object[]{smsMessageBase});
        }
        return null;
    }
}
