/*
 * Sends an RSA-encrypted JSON body of imsi and appKey to the SIM-state URL with the three Ext
 * headers, then parses the UTF-8 reply through JsonParseToObject.parseCheckSimResult. The parsed
 * CheckSimResult, or null on any failure, goes to the CheckSimListener unless the task was
 * cancelled. The flow matches the registration check: getEntity builds the body, doInBackground
 * posts it and parses the reply, and onPostExecute delivers the result.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.login.CheckSimListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSimStateTask extends AsyncTaskCompat<CheckSimStateTask.CheckSimParams, Void, CheckSimStateTask.CheckSimResult>{

	public static class CheckSimParams{
		public String imsi;
		public String appKey;
	}
	
	public static class CheckSimResult{
		public String imsi1;
		public String imsi2; // "close" when not available
		public int resultCode;
		public String resultMsg;
		public String randCode;
		
		/**
		 * A slot counts as available when it is non-empty and not "close" in any letter case, so
		 * "CLOSE" and "" both give false.
		 */
		public boolean imsi1Avail(){
			return !TextUtils.isEmpty(imsi1) && !"close".equalsIgnoreCase(imsi1);
		}
		
		public boolean imsi2Avail(){
			return !TextUtils.isEmpty(imsi2) && !"close".equalsIgnoreCase(imsi2);
		}
	}
	
	private final Context mContext;
	private CheckSimListener mCheckSimListener;
	
	public CheckSimStateTask(Context context, CheckSimListener listener){
		
		mContext = context;
		mCheckSimListener = listener;
	}
	
	@Override
	protected String getEntity(CheckSimParams...params) {

		// Reads only params[0]; when that entry is null or the JSON fails, it returns null and the
		// request goes out with a null entity.
		if (params!=null && params.length>=0) {
			CheckSimParams param = params[0];
			if(param!=null){
				JSONObject jobj;
				try {
					jobj = new JSONObject();
					jobj.put("imsi", param.imsi);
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
	protected CheckSimResult parseJsonToResult(String result) {

		CheckSimResult r = null;
		
		try {
			r = JsonParseToObject.parseCheckSimResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return r;
	}

	@Override
	protected CheckSimResult doInBackground(CheckSimParams... params) {
		
		// A task cancelled before it starts skips the request entirely.
		if (isCancel) {
			return null;
		}
		
		CheckSimResult result = null;
		
		if(params!=null && params.length>0){
			PostMethod method = new PostMethod(UCURLProvider.URL_CHECK_SIM_STATE);
			method.setRequestProperty(RequestHeaderHelper.HEADER_APP, RequestHeaderHelper.createExtApp(mContext));
			Log.e("", "" + RequestHeaderHelper.createExtApp(mContext));
			method.setRequestProperty(RequestHeaderHelper.HEADER_SYSTEM, RequestHeaderHelper.createExtSystem(mContext));
			Log.e("", "Ext-System: " + RequestHeaderHelper.createExtSystem(mContext));
			method.setRequestProperty(RequestHeaderHelper.HEADER_USER, RequestHeaderHelper.createExtUser(mContext));
			Log.e("", "" + RequestHeaderHelper.createExtUser(mContext));
			method.setEntity(getEntity(params));
			
			byte[] buff = method.execute();
			// A null or empty response body leaves the result null.
			if(buff!=null && buff.length>0){
				try {
					String s = new String(buff, "UTF-8");
					result = parseJsonToResult(s);
					if (result != null) {
						Log.e("", "CheckSimResult:" + "imsi1=" + result.imsi1
								+ " imsi2=" + result.imsi2
								+ " randCode=" + result.randCode
								+ " resultCode=" + result.resultCode
								+ " resultMsg=" + result.resultMsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(CheckSimResult result) {
		super.onPostExecute(result);
		
		if (isCancel) {
			return;
		}
		
		// The listener must handle null, which arrives for an empty reply or a parse failure.
		if(mCheckSimListener!=null){
			mCheckSimListener.onCheckCompleted(result);
		}
	}
}
