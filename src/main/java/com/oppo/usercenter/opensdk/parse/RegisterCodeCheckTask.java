/*
 * Checks an SMS verification code with the server on a background thread and reports the outcome
 * to an AccountRegisterListener. doInBackground builds an encrypted body through getEntity, posts
 * it to UCURLProvider.URL_CHECK_SMS_CODE, decodes the reply as UTF-8 and turns it into a
 * RegisterCheckCodeResult through parseJsonToResult. onPostExecute then hands that result, or null
 * on any failure, to the listener unless the task was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.register.AccountRegisterListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCodeCheckTask extends AsyncTaskCompat<String, Void, RegisterCodeCheckTask.RegisterCheckCodeResult> {
    
    private AccountRegisterListener mRegisterListener;
    
    public static class RegisterCheckCodeResult implements Serializable{
        private static final long serialVersionUID = 3603147364108524636L;
        
        public int result;
        public String verifyCode;
        public String mobile;
        public String resultMsg;
        public String regautoCode;
    }
    
    public RegisterCodeCheckTask(AccountRegisterListener listener) {
        mRegisterListener = listener;
    }
 
    @Override
    protected RegisterCheckCodeResult doInBackground(String... params) {
        if (isCancel) return null;
        if (params == null || params.length <= 0) return null;
        
        PostMethod post = new PostMethod(UCURLProvider.URL_CHECK_SMS_CODE);
        post.setEntity(getEntity(params));
        byte[] data = post.execute();
        if (null != data &&  data.length > 0) {
            try {
                String out = new String(data, "UTF-8");
                RegisterCheckCodeResult result = parseJsonToResult(out);
                if (result != null) {
                    // Params are expected in the order mobile, verification code, auth code.
                    // Mobile and auth code are copied onto the parsed result from the request
                    // rather than read from the reply, so for params (m, v, a) the result carries
                    // mobile m and regautoCode a.
                    result.mobile = params[0];
                    result.regautoCode = params[2];
                }
                return result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected String getEntity(String... params) {
        // Only the verification code and auth code are sent, while the mobile number at params[0]
        // stays local. The JSON is encrypted with RsaCoder under UCURLProvider.Key, and a
        // JSONException yields a null body.
        if (params == null || params.length < 3) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("verifyCode", params[1]);
            json.put("authCode", params[2]);

            final String encryptParams = RsaCoder.encrypt(
                    json.toString(),UCURLProvider.Key);

            return encryptParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected RegisterCheckCodeResult parseJsonToResult(String resultJson) {
        try {
            // The raw reply first goes through the inherited parserServerResult. A JSONException
            // from either step returns null, which AccountRegisterActivity reports as a server
            // error.
            String result = parserServerResult(resultJson);
            Log.e("UC_OPEN_SDK"," RegisterCheckCodeResult = " + result);
            return JsonParseToObject.parseCheckCodeResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RegisterCheckCodeResult result) {
        super.onPostExecute(result);
        if (isCancel || mRegisterListener == null) return;
        mRegisterListener.onCodeCheckCompeleted(result);
    }

}
