/*
 * Checks a verification code during password recovery. The first CheckSecurityAutoCodeParam
 * serialises its token, verifyCode and authCode to JSON in toString, and getEntity encrypts that
 * text with UCURLProvider.Key. doInBackground posts the body to the check-code URL and parses the
 * UTF-8 reply, then attaches the original param to a successful result so the listener can see
 * which inputs were checked. onPostExecute delivers it unless the task was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPswSmsVerifyTask extends AsyncTaskCompat<FindPswSmsVerifyTask.CheckSecurityAutoCodeParam,Void,FindPswSmsVerifyTask.CheckSecurityAutoCodeResult> {

    private AccountFindPswListener mListener;

    /**
     * mListener stays null here, so the result is never delivered to anyone.
     */
    public FindPswSmsVerifyTask(){

    }

    public FindPswSmsVerifyTask(AccountFindPswListener listener){
        mListener = listener;
    }

    @Override
    protected String getEntity(CheckSecurityAutoCodeParam... params) {
        // The request body is whatever toString returns, so a change to
        // CheckSecurityAutoCodeParam.toString changes what is sent to the server.
        String result = RsaCoder.encrypt(params[0].toString(),
                UCURLProvider.Key);
        return result;
    }

    @Override
    protected CheckSecurityAutoCodeResult parseJsonToResult(String jsonStr) {
        CheckSecurityAutoCodeResult result = null;
        try{
            // A JSONException from unwrapping or from mapping is printed and leaves the result
            // null.
            String entity =  parserServerResult(jsonStr);
            Log.e("UC_OPEN_SDK", " CheckSecurityAutoCodeResult = " + entity);
            result = JsonParseToObject.parseVerifyBySmsCodeResult(entity);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected CheckSecurityAutoCodeResult doInBackground(CheckSecurityAutoCodeParam... params) {
        // A cancelled task returns null at once without posting anything.
        if(isCancel){
            return null;
        }

        CheckSecurityAutoCodeResult getResult= null;

        if(params != null && params.length > 0) {
            PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_CHECK_CODE);
            method.setEntity(getEntity(params));
            byte[] jsonByteArray = method.execute();
            if (jsonByteArray != null && jsonByteArray.length > 0) {
                try {
                    String jsonStr = new String(jsonByteArray, "UTF-8");
                    getResult = parseJsonToResult(jsonStr);
                    // The param is attached only to a non-null result, so the listener can pair
                    // the reply with its token and codes.
                    if(getResult != null){
                        getResult.param = params[0];
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return getResult;
    }

    @Override
    protected void onPostExecute(CheckSecurityAutoCodeResult result) {
        super.onPostExecute(result);
        // A late cancellation suppresses the callback even when a result is ready.
        if(isCancel){
            return;
        }

        if(mListener != null){
            mListener.onVerifyBySmsCodeResult(result);
        }
    }

    public static class CheckSecurityAutoCodeParam{

        public String token;

        public String verifyCode;

        public String authCode;

        /**
         * Builds the request body; null fields are left out because JSONObject.put drops a key
         * with a null value, and a JSONException is printed, returning whatever keys were already
         * added.
         */
        @Override
        public String toString(){
            JSONObject entity = new JSONObject();
            try{
                entity.put("token", token);
                entity.put("verifyCode", verifyCode);
                entity.put("authCode",authCode);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return entity.toString();
        }
    }


    public static class CheckSecurityAutoCodeResult{

        public int result;

        public String resultMsg;

        public String verifyCode;

        /**
         * Set by doInBackground from the request, not parsed from the server reply.
         */
        public CheckSecurityAutoCodeParam param;

        /**
         * This getter and getResultMsg just return the public fields, which callers can also read
         * directly.
         */
        public int getResult() {
            return result;
        }

        public String getResultMsg() {
            return resultMsg;
        }
    }
}
