/*
 * Reads per-slot SIM data and sends SMS on dual-SIM phones by calling hidden Gemini-suffixed
 * TelephonyManager and GeminiSmsManager methods through reflection. Where those methods are
 * missing, some methods fall back to the standard single-SIM TelephonyManager calls. Reflection
 * failures are printed and swallowed, so callers get null, -1, a status code or a fallback result
 * instead of an exception. The SIM checks share one pattern: look up getSimStateGemini, read slots
 * 0 and 1, then map the two states to the status codes declared here. getSmsMessage turns an SMS
 * broadcast Intent's pdus extra into SmsMessage objects, trying the public parser first and then
 * the hidden GSM and CDMA classes.
 */
package com.nearme.gamecenter.open.core.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InternalUtils {
    private InternalUtils(){
        super();
    }

    /**
     * Codes 5 to 7 belong to the single-card path and codes 1 to 4 to the dual-card path.
     * initIsDoubleTelephone returns them or posts them as Message.what, so every value must stay
     * distinct.
     */
    public static final int SINGLE_SIM_OK = 6;// 单卡检测完毕，sim卡可用
    public static final int SINGAL_SIM_NOT_OK = 7;// SIM 卡检测完毕，但sim卡没有上，不可用
    public static final int IS_SINGLE_SIM = 5;// 说明是单卡

    public static final int TWO_SIM_OK = 1;// SIM 卡检测完毕，两张卡可用
    public static final int ONLY_SIM_0_OK = 2; // 双卡检测完毕, 但只有SIM 0可用
    public static final int ONLY_SIM_1_OK = 3;// 双卡检测完毕, 但只有SIM 1可用
    public static final int TWO_SIM_NOT_OK = 4;// 双卡检测完毕, 但两个sim都不可用

    /**
     * Invokes sendTextMessageGemini with a null receiver, so the reflected method must be static.
     * The slot index moves to the fourth argument to match that method's parameter order, which
     * differs from the order taken here. Any reflection failure is printed and swallowed, so the
     * caller cannot tell whether a send was attempted.
     */
    public static void sendTextMessage(int solt,String destinationAddress, String scAddress,java.lang.String text,PendingIntent sentIntent, PendingIntent deliveryIntent){
        Log.i("test", "使用MTK双卡方案发送message---");
        Class<?> SmsManagerClass = null;
        try {
            SmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
            Class<?> pms[] = new Class[]{ String.class, String.class,String.class,int.class,PendingIntent.class, PendingIntent.class };
            Method send = SmsManagerClass.getDeclaredMethod("sendTextMessageGemini", pms);
            Object obj[] = new Object[]{destinationAddress,scAddress,text,solt,sentIntent,deliveryIntent};
            Log.i("test", "反射调用发送短信----");
            send.invoke(null, obj);
            Log.i("test", "使用MTK双卡方案发送message---完毕");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the line-1 number of the card in slot witch through getLine1NumberGemini. A missing
     * method or a failed invoke gives null.
     */
    public static String getLine1Number(Context context, int witch) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method getLine1NumberGemini = null;
        Object line1Number = null;

        try {
            getLine1NumberGemini = TelephonyManager.class.getMethod("getLine1NumberGemini", new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            line1Number = getLine1NumberGemini == null ? null : getLine1NumberGemini.invoke(tm, new Integer(witch));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // For a null number the log shows an empty string, but the method returns null, not "".
        Log.i("test", "line1Number:" + (line1Number == null ? "" : line1Number.toString()));
        return line1Number == null ? null : line1Number.toString();
    }

    /**
     * Follows the same reflective pattern as getLine1Number, with getSimSerialNumberGemini. A
     * missing method or a caught invoke failure gives null; otherwise the result's toString is
     * returned.
     */
    public static String getSimSerialNumber(Context context, int witch) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Method getSimSerialNumberGemini = null;
        Object iccid = null;

        try {
            getSimSerialNumberGemini = TelephonyManager.class
                    .getMethod("getSimSerialNumberGemini",
                            new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            iccid = getSimSerialNumberGemini == null ? null : getSimSerialNumberGemini.invoke(tm, witch);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        Log.i("test", "iccid:" + (iccid == null ? "" : iccid.toString()));
        return iccid == null ? null : iccid.toString();
    }

    /**
     * Reads the slot's subscriber id through getSubscriberIdGemini and returns null on a missing
     * method, a caught failure or a null result.
     */
    public static String getSubscriberId(Context context, int witch) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Method getSubscriberIdGemini = null;
        Object imsi = null;

        try {
            getSubscriberIdGemini = TelephonyManager.class.getMethod(
                    "getSubscriberIdGemini", new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            imsi = getSubscriberIdGemini == null ? null : getSubscriberIdGemini.invoke(tm, witch);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Only whether an id exists goes to the log, never the id itself, unlike the neighbouring
        // getters.
        Log.i("test", "imsi:" + (imsi == null ? "" : "present"));
        return imsi == null ? null : imsi.toString();
    }

    /**
     * Returns the reflected slot state parsed from its string form. The result is -1 when the
     * invoke throws one of the caught exceptions or returns null.
     */
    public static int getSimState(Context context,int simid){
        Method getSimStateGemini = null;
        Object simState = null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            getSimStateGemini = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            simState = getSimStateGemini.invoke(tm, new Integer(simid));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Example: a state object printing "3" gives 3, and a caught invoke failure leaves
        // simState null and gives -1.
        return Integer.valueOf(simState == null ? "-1" : simState.toString());
    }

    /**
     *  获取两个卡的具体情况，已经是否是单卡或者双卡.
     * @param context
     */

    public static int initIsDoubleTelephone(Context context){
        Log.i("test", "进入检测sim卡状态");
        // flag stays true only if the method lookup and both slot reads succeed and both results
        // are non-null. A null result throws a NullPointerException in the log line, and the final
        // Exception catch sends that case down the single-SIM path.
        boolean flag = true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method getSimStateGemini = null;
		Object simState_0 = null;
		Object simState_1 = null;
		try {
			getSimStateGemini = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });
			simState_0 = getSimStateGemini.invoke(tm, new Integer(0));
			simState_1 = getSimStateGemini.invoke(tm, new Integer(1));
			Log.i("test","simState_0:" + simState_0.toString() + "simState_1" + simState_1.toString());
			
		} catch (SecurityException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "SecurityException");
			
		} catch (NoSuchMethodException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "NoSuchMethodException");
		
		} catch (IllegalArgumentException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "IllegalArgumentException");
		} catch (IllegalAccessException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "IllegalAccessException");
		} catch (InvocationTargetException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "InvocationTargetException");
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
			Log.i("test", "Exception");
		}
		
		// A slot counts as usable only when its state's string form is exactly "5". Example: slot
		// 0 "5" and slot 1 "1" gives ONLY_SIM_0_OK, while neither slot at "5" gives
		// TWO_SIM_NOT_OK.
		if(flag){
			if(simState_0.toString().equals("5") && simState_1.toString().equals("5")){
				return InternalUtils.TWO_SIM_OK;
			}else if(simState_0.toString().equals("5") && !simState_1.toString().equals("5")){
				return InternalUtils.ONLY_SIM_0_OK;
			}else if(!simState_0.toString().equals("5") && simState_1.toString().equals("5")){
				return InternalUtils.ONLY_SIM_1_OK;
			}else{
				return InternalUtils.TWO_SIM_NOT_OK;
			}
		}else{
			// Without a working Gemini query the phone is treated as single-SIM, and the standard
			// getSimState chooses between SINGLE_SIM_OK and SINGAL_SIM_NOT_OK. This overload never
			// returns IS_SINGLE_SIM.
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY){
				return InternalUtils.SINGLE_SIM_OK;
			}else{
				return InternalUtils.SINGAL_SIM_NOT_OK;
			}
			
		}
    }
    
    /**
     * Runs the same detection as the returning overload but posts the result as an empty message
     * whose what is the status code, so handler must be non-null. The branches come in a different
     * order, but their conditions do not overlap, so each pair of states maps to the same code as
     * before. When reflection fails it posts IS_SINGLE_SIM and does not check whether the single
     * card is ready, unlike the other overload, which returns 6 or 7.
     */
    public static void initIsDoubleTelephone(Context context, final Handler handler) {
		Log.i("test", "进入检测sim卡状态");
		boolean flag = true;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Method getSimStateGemini = null;
		Object simState_0 = null;
		Object simState_1 = null;
		try {
			getSimStateGemini = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });
			simState_0 = getSimStateGemini.invoke(tm, new Integer(0));
			simState_1 = getSimStateGemini.invoke(tm, new Integer(1));
			Log.i("test","simState_0:" + simState_0.toString() + "simState_1" + simState_1.toString());
			
		} catch (SecurityException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "SecurityException");
			
		} catch (NoSuchMethodException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "NoSuchMethodException");
		
		} catch (IllegalArgumentException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "IllegalArgumentException");
		} catch (IllegalAccessException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "IllegalAccessException");
		} catch (InvocationTargetException e) {
			flag = false;
			e.printStackTrace();
			Log.i("test", "InvocationTargetException");
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
			Log.i("test", "Exception");
		}
		
		if(flag){
			if(simState_0.toString().equals("5") && simState_1.toString().equals("5")){
				handler.sendEmptyMessage(InternalUtils.TWO_SIM_OK);
			}else if(!simState_0.toString().equals("5") && simState_1.toString().equals("5")){
				handler.sendEmptyMessage(InternalUtils.ONLY_SIM_1_OK);
			}else if(simState_0.toString().equals("5") && !simState_1.toString().equals("5") ){
				Log.i("test", "检测完毕：发送messgeg：sim 0  可用");
				handler.sendEmptyMessage(InternalUtils.ONLY_SIM_0_OK);
			}else{
				handler.sendEmptyMessage(InternalUtils.TWO_SIM_NOT_OK);
			}
		}else{
			handler.sendEmptyMessage(InternalUtils.IS_SINGLE_SIM);
		}
	}
    
    
    /**
     * Builds one SmsMessage per entry of the Intent's pdus extra and returns null when that extra
     * is missing or empty. The from extra picks the first parser: "GSM" or "CDMA" calls the hidden
     * class directly, and anything else uses the public SmsMessage.createFromPdu. A null result is
     * retried with the GSM class and then the CDMA class. Slots where every attempt gives null
     * stay null in the array.
     */
    public static SmsMessage[] getSmsMessage(Intent intent){
        SmsMessage []msgs = null;
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus != null) {
            int nPduCount = pdus.length;
            if (nPduCount > 0) {
                msgs = new SmsMessage[nPduCount];
                for (int i = 0; i < nPduCount; i++) {
                    try{
                        SmsMessage smsMessage = null;
                        if("GSM".equals(intent.getStringExtra("from"))){
                            smsMessage = createFromPduGsm((byte[]) pdus[i]);
                        } else if("CDMA".equals(intent.getStringExtra("from"))){
                            smsMessage = createFromPduCdma((byte[]) pdus[i]);
                        } else{
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        if (smsMessage == null){
                            smsMessage = createFromPduGsm((byte[]) pdus[i]);
                            if(smsMessage==null){
                                smsMessage = createFromPduCdma((byte[]) pdus[i]);
                            }
                        }
                        if (smsMessage != null) {
                            msgs[i] = smsMessage;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Parses every PDU with the hidden GSM class and falls back to the CDMA class when that gives
     * null. On one of the caught reflection exceptions it stops and returns the array as filled so
     * far. Example: three PDUs with a failure on the second return an array whose first entry is
     * set and whose other two are null.
     */
    private static SmsMessage[] getSmsMessageByReflect(Intent intent){
        SmsMessage []msgs = null;
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus != null) {
            int nPduCount = pdus.length;
            if (nPduCount > 0) {
                msgs = new SmsMessage[nPduCount];
                for (int i = 0; i < nPduCount; i++) {
                    try{
                        SmsMessage smsMessage = createFromPduGsm((byte[]) pdus[i]);
                        if (smsMessage == null){
                            smsMessage = createFromPduCdma((byte[]) pdus[i]);
                        }
                        if (smsMessage != null) {
                            msgs[i] = smsMessage;
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        return msgs;
                    }catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return msgs;
                    }catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return msgs;
                    }catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        return msgs;
                    }catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return msgs;
                    }catch (InvocationTargetException e) {
                        e.printStackTrace();
                        return msgs;
                    }catch (InstantiationException e) {
                        e.printStackTrace();
                        return msgs;
                    }
                }
            }
        }
        return msgs;
    }

    private static SmsMessage createFromPduGsm(byte[] pdu) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException{
        return createFromPdu(pdu, "com.android.internal.telephony.gsm.SmsMessage");
    }
    private static SmsMessage createFromPduCdma(byte[] pdu) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException{
        return createFromPdu(pdu, "com.android.internal.telephony.cdma.SmsMessage");
    }
    /**
     * Loads the named hidden SmsMessage class and calls its createFromPdu(byte[]) on an instance
     * made with newInstance, so that class needs an accessible no-argument constructor. A non-null
     * result is wrapped in the public SmsMessage, and a null one gives null. Reflection failures
     * propagate to the caller, which chooses the fallback.
     */
    private static SmsMessage createFromPdu(byte[] pdu, String className) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException{
        Class<?> smsMessageClass = Class.forName(className);
        Method createFromPduMethod = smsMessageClass.getMethod("createFromPdu", byte[].class);
        Object object = createFromPduMethod.invoke(smsMessageClass.newInstance(), new Object[]{pdu});
        if (object != null) {
            // 通过SmsMessage的隐藏构造方法包装内部的SmsMessageBase对象
            Constructor<?> constructor = SmsMessage.class.getDeclaredConstructor(Class.forName("com.android.internal.telephony.SmsMessageBase"));
            // The constructor is not public, so without setAccessible the newInstance call below
            // would throw IllegalAccessException.
            constructor.setAccessible(true);
            return (SmsMessage) constructor.newInstance(object);
        }
        return null;
    }

    /**
     * Returns the TelephonyManager device id, or an empty string when it is null.
     */
    public static String getDeviceId(Context context, int witch) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        imei = imei == null ? "" : imei;
        return imei;
    }

    /**
     * Uses the standard getter and returns an empty string instead of null, while the reflective
     * getSubscriberId(Context, int) returns null in that case.
     */
    public static String getSubscriberId(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        imsi = imsi == null ? "" : imsi;
        return imsi;
    }

    /**
     * True only for SIM_STATE_ABSENT; every other state, including an unknown one, gives false.
     */
    public static boolean checkSingleSIMAbsent(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int status = tm.getSimState();
        if(status==TelephonyManager.SIM_STATE_ABSENT){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reports whether the Gemini slot query works, not what the states are. It returns true when
     * getSimStateGemini exists and both slot reads give non-null results, and false on any
     * exception, including the NullPointerException a null state raises in the log line.
     */
    public static boolean checkDoubleSIM(Context context){
        Log.i("test", "进入检测sim卡状态");
        boolean flag = true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method getSimStateGemini = null;
        Object simState_0 = null;
        Object simState_1 = null;
        try {
            getSimStateGemini = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });
            simState_0 = getSimStateGemini.invoke(tm, new Integer(0));
            simState_1 = getSimStateGemini.invoke(tm, new Integer(1));
            Log.i("test","simState_0:" + simState_0.toString() + "simState_1" + simState_1.toString());

        } catch (SecurityException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "SecurityException");

        } catch (NoSuchMethodException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "NoSuchMethodException");

        } catch (IllegalArgumentException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "InvocationTargetException");
        }catch(Exception e){
            flag = false;
            e.printStackTrace();
            Log.i("test", "Exception");
        }
        return flag;
    }

    /**
     * Reads both slots and compares the chosen slot's state string with "1". which 0 selects slot
     * 0, and any other value selects slot 1. When the reflective read fails it returns true, so a
     * phone without the Gemini method gets true for every slot.
     */
    public static boolean checkSIMAbsent(Context context, int which) {
        Log.i("test", "进入检测sim卡状态");
        boolean flag = true;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method getSimStateGemini = null;
        Object simState_0 = null;
        Object simState_1 = null;
        try {
            getSimStateGemini = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });
            simState_0 = getSimStateGemini.invoke(tm, new Integer(0));
            simState_1 = getSimStateGemini.invoke(tm, new Integer(1));
            Log.i("test","simState_0:" + simState_0.toString() + "simState_1" + simState_1.toString());

        } catch (SecurityException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "SecurityException");

        } catch (NoSuchMethodException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "NoSuchMethodException");

        } catch (IllegalArgumentException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            flag = false;
            e.printStackTrace();
            Log.i("test", "InvocationTargetException");
        }catch(Exception e){
            flag = false;
            e.printStackTrace();
            Log.i("test", "Exception");
        }

        if(flag){
            return which==0?simState_0.toString().equals("1"):simState_1.toString().equals("1");
        }else{
            return true;
        }
    }
}
