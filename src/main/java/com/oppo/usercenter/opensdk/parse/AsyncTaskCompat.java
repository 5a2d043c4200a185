/*
 * Base class for the SDK's network tasks. It adds a cancellation flag, picks an executor by
 * platform level, and unwraps signed server responses. Subclasses build the request body in
 * getEntity and turn the response text into a result in parseJsonToResult.
 */
package com.oppo.usercenter.opensdk.parse;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

	/**
	 * Set in onCancelled; subclasses check it at the start of doInBackground and again in
	 * onPostExecute.
	 */
	protected boolean isCancel = false;
	
	@Override  
    protected void onCancelled() {  
        super.onCancelled();  
        isCancel = true;  
    }  
	
    @SuppressWarnings("unchecked")
    public AsyncTask<Params, Progress, Result> executeCompat(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            return execute(params);
        }
    }
    
    /**
     * Verifies the signed server response and returns the decoded payload, or null.
     */
    protected String parserServerResult(String result){

		// Expects JSON holding "response" and "sign" and checks the sign against the response with
		// UCURLProvider.Key, then Base64-decodes the response as UTF-8. Null input, empty input,
		// malformed JSON, a missing key or a failed check all yield null.
		String jsonResult = null;
		
		if (result != null && result.length() > 0) {
			try {
				
				JSONObject jObject = new JSONObject(result);
				if (jObject != null) {

					String encryptResult = jObject.getString("response");
					String encryptSign = jObject.getString("sign");
					
					if (RsaCoder.doCheck(encryptResult, encryptSign, UCURLProvider.Key)) {
						
						jsonResult = new String(Base64.decode(encryptResult, Base64.DEFAULT), "UTF-8");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return jsonResult;
	}
    
    protected abstract String getEntity(Params...params);
    
    protected abstract Result parseJsonToResult(String result);
}
