/*
 * Sends an RSA-encrypted JSON body of sendMsg and appKey to the one-key check URL, along with
 * three Ext headers from RequestHeaderHelper. The reply is decoded as UTF-8 and parsed directly by
 * JsonParseToObject.parseCheckRegResult, without going through parserServerResult. The result
 * reaches the CheckRegListener on the main thread, unless the task was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;
import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.login.CheckRegListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRegResultTask extends AsyncTaskCompat<CheckRegResultTask.CheckRegParams, Void, CheckRegResultTask.CheckRegResult>{

	public static class CheckRegParams{
		public String sendMsg;
		public String appKey;
	}
	
	public static class CheckRegResult {

		public int resultCode;
		public String resultMsg;
		public String mobile;
		public String userName;
		public String token;
	}
	
	private final Context mContext;
	private CheckRegListener mCheckRegListener;
	
	public CheckRegResultTask(Context context, CheckRegListener listener){
		
		mContext = context;
		mCheckRegListener = listener;
	}
	
	@Override
	protected String getEntity(CheckRegParams...params) {

		// Only the first element is used, and any others are ignored; the method yields null when
		// that element is null or the JSON cannot be built.
		if (params!=null && params.length>=0) {
			
			CheckRegParams param = params[0];
			if (param != null) {
				JSONObject jobj;
				try {
					jobj = new JSONObject();
					jobj.put("sendMsg", param.sendMsg);
					jobj.put("appKey", param.appKey);
					return RsaCoder.encrypt(jobj.toString(), UCURLProvider.Key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}

	@Override
	protected CheckRegResult parseJsonToResult(String result) {

		// A JSONException from the parser is logged, and the method returns null.
		CheckRegResult r = null;
		
		try {
			r = JsonParseToObject.parseCheckRegResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return r;
	}

	@Override
	protected CheckRegResult doInBackground(CheckRegParams... params) {
		
		// A task cancelled before it starts skips the request entirely.
		if (isCancel) {
			return null;
		}
		
		CheckRegResult result = null;
		
		if(params!=null && params.length>0){
			PostMethod method = new PostMethod(UCURLProvider.URL_ONE_KEY_CHECK);
			method.setRequestProperty(RequestHeaderHelper.HEADER_APP, RequestHeaderHelper.createExtApp(mContext));
			Log.e("", "" + RequestHeaderHelper.createExtApp(mContext));
			method.setRequestProperty(RequestHeaderHelper.HEADER_SYSTEM, RequestHeaderHelper.createExtSystem(mContext));
			Log.e("", "Ext-System: " + RequestHeaderHelper.createExtSystem(mContext));
			method.setRequestProperty(RequestHeaderHelper.HEADER_USER, RequestHeaderHelper.createExtUser(mContext));
			Log.e("", "" + RequestHeaderHelper.createExtUser(mContext));
			Log.e("", "Entity: " + getEntity(params));
			method.setEntity(getEntity(params));
			
			byte[] buff = method.execute();
			// A null or empty response body leaves the result null.
			if(buff!=null && buff.length>0){
				try {
					String s = new String(buff, "UTF-8");
					result = parseJsonToResult(s);
					if (result != null) {
						Log.e("", "CheckRegResult: " + "resultCode=" + result.resultCode + " resultMsg=" + result.resultMsg
								+ " mobile=" + result.mobile + " userName=" + result.userName);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(CheckRegResult result) {
		super.onPostExecute(result);
		
		if (isCancel) {
			return;
		}
		
		// The listener can receive null for any failed step (no params, empty reply, bad encoding
		// or parse error), so it must handle null.
		if(mCheckRegListener!=null){
			mCheckRegListener.onCheckRegComplete(result);
		}
	}
}
