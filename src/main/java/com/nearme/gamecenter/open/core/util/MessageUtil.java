/*
 * Turns success or failure results into Handler messages and callback calls. The send methods set
 * what to Configuration's global success or failure code and attach a Bundle, an empty one if none
 * is passed. A Handler built by getCommonHandler later routes those two codes to a
 * CommonHDCallback on the main looper.
 */
package com.nearme.gamecenter.open.core.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.model.Configuration;

// 消息工具类,用于发消息给Handler
public class MessageUtil {

	// 发送成功消息给Handler, 不带Bundle
	public static void sendOkToHandler(Handler handler) {
		Bundle b = new Bundle();
		Message m = handler.obtainMessage();
		m.setData(b);
		m.what = Configuration.GLOBAL_HANDLER_SUCCESS;
		m.sendToTarget();
	}

	// 发送成功消息给Handler, 带Bundle
	public static void sendOkToHandler(Handler handler, Bundle b) {
		Message m = handler.obtainMessage();
		m.setData(b);
		m.what = Configuration.GLOBAL_HANDLER_SUCCESS;
		m.sendToTarget();
	}

	// 发送失败消息给Handler, 不带Bundle
	public static void sendFailToHandler(Handler handler) {
		Bundle b = new Bundle();
		Message m = handler.obtainMessage();
		m.setData(b);
		m.what = Configuration.GLOBAL_HANDLER_FAILURE;
		m.sendToTarget();
	}

	// 发送失败消息给Handler, 带Bundle
	public static void sendFailToHandler(Handler handler, Bundle b) {
		Message m = handler.obtainMessage();
		m.setData(b);
		m.what = Configuration.GLOBAL_HANDLER_FAILURE;
		m.sendToTarget();
	}

	// 把成功的消息返回给回调函数
	public static void sendOkCodeToCallback(ApiCallback callback, int code) {
		// Util.getStringByCode turns the code into the message text that goes with it.
		callback.onSuccess(Util.getStringByCode(code), code);
	}

	// 把失败的消息返回给回调函数
	public static void sendFailCodeToCallback(ApiCallback callback, int code) {
		callback.onFailure(Util.getStringByCode(code), code);
	}

	public static Handler getCommonHandler(final CommonHDCallback callback) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			// Overriding dispatchMessage instead of handleMessage means a Runnable posted to this
			// Handler is not run. Only what is checked, and any code other than the two global
			// ones is dropped silently.
			public void dispatchMessage(Message msg) {
				int type = msg.what;
				Bundle b = msg.getData();

				switch (type) {
				case Configuration.GLOBAL_HANDLER_FAILURE: {
					callback.onFailure(b);
				}
					break;
				case Configuration.GLOBAL_HANDLER_SUCCESS: {
					callback.onSuccess(b);
				}
					break;
				}
			};
		};
		return handler;
	}

	public interface CommonHDCallback {
		public void onSuccess(Bundle b);

		public void onFailure(Bundle b);
	}

}
