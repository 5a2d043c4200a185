/*
 * Asks the server which password-recovery methods an account may use. doInBackground takes the
 * account string, has getEntity wrap it with the createBy code in JSON and pass it through
 * RsaCoder.encrypt with UCURLProvider.Key, posts that to the security-status URL, decodes the
 * reply as UTF-8 and maps it with parseJsonToResult. The resulting GetUserSecurityStatusResult, or
 * null on any failure, reaches the listener in onPostExecute. The isCancel flag is checked twice:
 * before the request and again before delivery.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPswCheckStatuTask extends AsyncTaskCompat<String, Void, FindPswCheckStatuTask.GetUserSecurityStatusResult> {

    /**
     * Stays null with the no-argument constructor, and onPostExecute then calls nothing.
     */
    private AccountFindPswListener mListener;

    /**
     * Sent as the createBy field of every request body this task builds.
     */
    public static final int USER_SECUTITY_STATUS_FIND_PASSWORD = 0x00000001;

    public FindPswCheckStatuTask(AccountFindPswListener listener){
        mListener = listener;
    }

    public FindPswCheckStatuTask(){

    }

    @Override
    protected String getEntity(String... params) {
        // Stays null if building the JSON throws, and doInBackground then posts a null entity.
        String result = null;
        try {
            JSONObject entity = new JSONObject();
            // Only the first parameter is read, and any further account strings are ignored.
            entity.put("account",params[0]);
            entity.put("createBy", USER_SECUTITY_STATUS_FIND_PASSWORD);
            result = RsaCoder.encrypt(entity.toString(),
                    UCURLProvider.Key);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected GetUserSecurityStatusResult parseJsonToResult(String jsonStr) {
        GetUserSecurityStatusResult result = null;
        try{
            // The reply passes through parserServerResult before field mapping; a JSONException
            // from either step is printed and the result stays null.
            String resultStr =  parserServerResult(jsonStr);
            Log.e("UC_OPEN_SDK", " GetUserSecurityStatusResult = " + resultStr);
            result = JsonParseToObject.parseSecurityStatusResult(resultStr);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected GetUserSecurityStatusResult doInBackground(String... params) {
        // A task cancelled before it starts makes no request and returns null.
        if(isCancel){
            return null;
        }
        GetUserSecurityStatusResult result= null;
        if(params != null && params.length > 0) {
            PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_SECURITY_STATUS);
            method.setEntity(getEntity(params));
            byte[] jsonByteArray = method.execute();
            // A missing or zero-length reply gives a null result rather than an exception.
            if (jsonByteArray != null && jsonByteArray.length > 0) {
                try {
                    String jsonStr = new String(jsonByteArray, "UTF-8");
                    result = parseJsonToResult(jsonStr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(GetUserSecurityStatusResult getUserSecurityStatusResult) {
        super.onPostExecute(getUserSecurityStatusResult);
        // Cancellation after the request has finished still suppresses the callback, so the
        // listener gets no call at all.
        if(isCancel){
            return;
        }

        if(mListener != null){
            mListener.onGetSecurityStatusResult(getUserSecurityStatusResult);
        }
    }

    /**
     * Each throw field flags one recovery method: 0 (SECURITY_STATUS_AVAILABLE) means it can be
     * used, and 1 (SECURITY_STATUS_INVALID) or any other nonzero value means it cannot, e.g.
     * throwEmail = 1 makes isEmailVerifyAvailable return false.
     */
    public static class GetUserSecurityStatusResult implements Serializable {

        private static final long serialVersionUID = -2620430625050796964L;

        public static final int SECURITY_STATUS_AVAILABLE = 0x00;

        public static final int SECURITY_STATUS_INVALID = 0x01;

        public int result;

        public int throwQuestion;

        public int throwEmail;

        public int throwMobile;

        public String resultMsg;

        public String question;

        public String email;

        public String mobile;

        public String verifyCode;

        public boolean isQuestionVerifyAvailable(){
            return throwQuestion == SECURITY_STATUS_AVAILABLE;
        }

        public boolean isEmailVerifyAvailable(){
            return throwEmail == SECURITY_STATUS_AVAILABLE;
        }

        public boolean isMobileVerifyAvailable(){
            return throwMobile == SECURITY_STATUS_AVAILABLE;
        }
    }

}
