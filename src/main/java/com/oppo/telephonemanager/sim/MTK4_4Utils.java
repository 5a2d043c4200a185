/*
 * Sends SMS through a chosen SIM slot and reads per-slot SIM data by reflecting on vendor classes
 * found by name at runtime, so nothing links against them at build time. Each query builds a fresh
 * TelephonyManagerEx through getMtkTelManager, looks up a method that takes an int slot, and
 * invokes it. Checked reflection failures are caught and turned into false, null or -1.
 * initIsDoubleTelephone reads the state of slots 0 and 1 and maps the pair onto
 * OppoDoubleSimHelper constants.
 */
package com.oppo.telephonemanager.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MTK4_4Utils {
	private MTK4_4Utils(){}
	
	/**
	 * @param solt 卡槽
	 * @param destinationAddr 目标地址,收方手机号
	 * @param scAddress 短信中心号码(null)
	 * @param text 短信内容
	 * @param sentIntent 发送时需要做的事
	 * @param deliveryIntent 已送达收方的事
	 * @return 标记是否发送成功
	 */
	public static boolean sendTextMessage(int solt,String destinationAddr, String scAddress, 
			String text, PendingIntent sentIntent,PendingIntent deliveryIntent){
		Log.i("test", "使用MTK双卡方案发送message---");
		boolean isSuccess =false;
		
		//先使用反射找到com.mediatek.telephony.SmsManagerEx类
		try{
			// On devices without this class, the lookup throws ClassNotFoundException, which the
			// catch below turns into a false return.
			Class mtkSmsManagerExClz = Class.forName("com.mediatek.telephony.SmsManagerEx");
			//获得SmsManagerEx对应的对象
			Constructor constructor = mtkSmsManagerExClz.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object smsMgrEx = constructor.newInstance();
			
			// getDeclaredMethod finds only methods declared on SmsManagerEx itself, not inherited
			// ones. The parameter types must match exactly, with the slot as the trailing int.
			Method sendMethod = smsMgrEx.getClass().getDeclaredMethod("sendTextMessage", 
					new Class[]{String.class,String.class,String.class,
					Class.forName("android.app.PendingIntent"),Class.forName("android.app.PendingIntent"),int.class});

			// The slot comes first in this method's parameters but goes last in the reflected
			// call.
			Object obj[] = new Object[]{destinationAddr,scAddress,text,sentIntent,deliveryIntent,solt};
			Log.i("test", "反射调用发送短信----");
			sendMethod.invoke(smsMgrEx, obj);
			// true only means the reflective call returned without throwing; it says nothing about
			// whether the message was sent or delivered.
			isSuccess = true;
			Log.i("test", "使用MTK双卡方案发送message---完毕");
		}catch(Exception e){
			e.printStackTrace();
			Log.e("err", "catch exception = " +  e.getMessage());
		}
		return isSuccess;
	}

	/**
	 * 取得SIM卡上的号码
	 * @param context
	 * @param witch:0:为卡1，1:为卡2
	 * @return:取得的号码
	 */
	public static String getLine1Number(Context context, int witch)
	{
		try {
			// A new manager is built on every call; nothing is cached between calls.
			Object obj = getMtkTelManager(context);

			Method getLineNumber =  obj.getClass().getDeclaredMethod("getLine1Number", new Class[]{int.class});
			// Returns whatever String the vendor method gives, which may be null. An
			// IllegalArgumentException or ClassCastException is not in the catch list and reaches
			// the caller.
			String lineNumber = (String)getLineNumber.invoke(obj, new Integer(witch));
			
			return lineNumber;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 取得SIM卡的imsi号
	 * @param context
	 * @param witch:0为卡1，1为卡2
	 * @return：取得的imsi号
	 */
	public static String getSubscriberId(Context context, int witch)
	{
		try {
			Object obj = getMtkTelManager(context);
			Method getSubscriberId = obj.getClass().getDeclaredMethod("getSubscriberId", new Class[]{int.class});
			// The int slot is autoboxed here, which has the same effect as the explicit Integer in
			// getLine1Number.
			String  subScriberId = (String)getSubscriberId.invoke(obj, witch);
			return subScriberId;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 取得SIM卡状态
	 * @param context
	 * @param simid: 0:卡1,1:卡2
	 * @return 卡状态，出错时为-1
	 */
	public static int getSimState(Context context, int simid)
	{
		// -1 marks a caught failure, so callers can tell it apart from a state the vendor method
		// returns.
		try {
			Object obj = getMtkTelManager(context);
			Method getSimStateMethod = obj.getClass().getDeclaredMethod("getSimState", new Class[] {int.class});
			// Unboxing throws NullPointerException if the vendor method returns null, and that
			// exception is not caught.
			int state = (Integer)getSimStateMethod.invoke(obj, simid);
			Log.e("test", "state:" + state);
			return state;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("err","catch exception = " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("err","catch exception = " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("err","catch exception = " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("err","catch exception = " + e.getMessage());
		} catch (InstantiationException e) {
			Log.e("err","catch exception = " + e.getMessage());
		}
		return -1;
	}

	/**
	 * 使用反射取得MTK telephoneManagerEx对象
	 * @param context
	 * @return
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	private static Object getMtkTelManager(Context context) 
			throws ClassNotFoundException, InstantiationException, 
			IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		// Throws instead of returning null, so callers may dereference the result directly.
		Class telManagerExcls = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
		
		Constructor constructor = telManagerExcls.getDeclaredConstructor(Context.class);
		// Makes a non-public constructor callable. The Context is passed straight to it.
		constructor.setAccessible(true);
		Object obj = constructor.newInstance(context);
		return obj;
	}

	/**
	 * 判断该手机是否支持MTK双卡
	 * @param context
	 * @return int
	 * doubleTelephonyMobile = 1;//两张卡状态都为5
	 * doubleTelephonyMobile = 2;//只有卡1状态为5
	 * doubleTelephonyMobile = 3;//只有卡2状态为5
	 * doubleTelephonyMobile = 4;//两张卡状态都不为5
	 * doubleTelephonyMobile = 5;//无法取得MTK TelephonyManagerEx卡状态
	 */
	public static int initIsDoubleTelephone(Context context)
	{
		Log.i("test", "");
		// Set to true only after both slot reads succeed, so the comparisons below never see a
		// missing state from a failed call.
		boolean hasDoubleTel = false;
		Object obj ;
		Object simState0 = null, simState1 = null;
		try {
			obj = getMtkTelManager(context);
			Method getSimStateMethod = obj.getClass().getDeclaredMethod("getSimState", new Class[]{int.class});
			simState0 = getSimStateMethod.invoke(obj, new Integer(0));//slot1 卡状态
			simState1 = getSimStateMethod.invoke(obj, new Integer(1));//slot2 卡状态
			hasDoubleTel = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		// This value stays when both slots report "5".
		int doubleTelephonyMobile = OppoDoubleSimHelper.TWO_SIM_OK;

		if (hasDoubleTel)
		{
			// States are compared by their string form. For example, slot 0 "5" and slot 1 "1"
			// skip the first two branches and give ONLY_SIM_0_OK.
			if (!simState0.toString().equals("5") && !simState1.toString().equals("5")) {
				doubleTelephonyMobile = OppoDoubleSimHelper.TWO_SIM_NOT_OK;
			} else if (!simState0.toString().equals("5") && simState1.toString().equals("5")) {
				doubleTelephonyMobile = OppoDoubleSimHelper.ONLY_SIM_1_OK;
			} else if (simState0.toString().equals("5") && !simState1.toString().equals("5")) {
				doubleTelephonyMobile = OppoDoubleSimHelper.ONLY_SIM_0_OK;
			}

		}
		else {
			// Any caught reflection failure lands here, including a device without the vendor
			// class.
			doubleTelephonyMobile = OppoDoubleSimHelper.IS_SINGLE_SIM;
		}
		
		return doubleTelephonyMobile;
	}
}
