/*
 * Submits the final registration request and reports a RegisterUserResult, or null on failure, to
 * an AccountRegisterListener. The caller supplies one RegisterUserParams, and getEntity packs five
 * of its fields into JSON encrypted with UCURLProvider.Key. doInBackground posts that to
 * URL_REGISTER_USER and parses the UTF-8 reply. onPostExecute delivers the result unless the task
 * was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.register.AccountRegisterListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserTask extends AsyncTaskCompat<RegisterUserTask.RegisterUserParams, Void, RegisterUserTask.RegisterUserResult> {
    
    private AccountRegisterListener mRegisterListener;
    
    /**
     * Filled by the caller; only the first element of the varargs is used. initPswd is never sent
     * to the server and only comes back on the result.
     */
    public static class RegisterUserParams {
        public String mobile;
        public String password;
        public String initPswd;
        public String ciphertext;
        public String verifyCode;
        public String authCode;
    }
    
    /**
     * Built from the server reply by JsonParseToObject, except password, which doInBackground
     * overwrites with the request's initPswd.
     */
    public static class RegisterUserResult {
        public String username;
        public String password;
        public String ssoid;
        public String verifyCode;
        public String mobile;
        public int result;
        public String resultMsg;
        
    }
    
    
    public RegisterUserTask(AccountRegisterListener listener) {
        mRegisterListener = listener;
    }

    @Override
    protected RegisterUserResult doInBackground(RegisterUserParams... params) {
        if (isCancel) return null;
        if (params == null || params.length <= 0) return null;
        PostMethod post = new PostMethod(UCURLProvider.URL_REGISTER_USER);
        post.setEntity(getEntity(params));
        byte[] data = post.execute();
        if (null != data &&  data.length > 0) {
            try {
                String out = new String(data, "UTF-8");
                RegisterUserResult result = parseJsonToResult(out);
                if (result != null) {
                    // The activity logs in with this password right after a successful
                    // registration, so autoLogin receives initPswd rather than the password field
                    // that was transmitted.
                    result.password = params[0].initPswd;
                }
                return result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    protected String getEntity(RegisterUserParams... params) {
        // Returns null for no params or a null first element, so nothing is encrypted. A
        // JSONException also yields null.
        if (params == null || params.length <= 0) return null;
        RegisterUserParams userParams = params[0];
        if (userParams == null) return null;
        
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", userParams.mobile);
            json.put("password", userParams.password);
            json.put("ciphertext", userParams.ciphertext);
            json.put("verifyCode", userParams.verifyCode);
            json.put("authCode", userParams.authCode);

            final String encryptParams = RsaCoder.encrypt(
                    json.toString(),UCURLProvider.Key);

            return encryptParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected RegisterUserResult parseJsonToResult(String resultJson) {
        try {
            // The raw reply goes through the inherited parserServerResult first, and any
            // JSONException yields null.
            String result = parserServerResult(resultJson);
            Log.e("UC_OPEN_SDK"," RegisterUserResult = " + result);
            return JsonParseToObject.parseRegisterUserResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RegisterUserResult result) {
        super.onPostExecute(result);
        if (isCancel || mRegisterListener == null) return;
        mRegisterListener.onRegUserCompeleted(result);
    }
}
