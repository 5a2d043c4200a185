/*
 * Sends a password reset request. getEntity puts the ciphertext, password and verifyCode from a
 * ResetPasswordParam into JSON, passes that through RsaCoder.encrypt with UCURLProvider.Key, and
 * doInBackground posts it to the reset-password URL. The UTF-8 reply goes through
 * parserServerResult and JsonParseToObject into a ResetPasswordResult. onPostExecute hands that to
 * the listener unless the task was cancelled, and any failure along the way yields null.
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

public class FindPswRestPswdTask extends AsyncTaskCompat<FindPswRestPswdTask.ResetPasswordParam,Void,FindPswRestPswdTask.ResetPasswordResult>{

    private AccountFindPswListener mListener;

    public FindPswRestPswdTask(AccountFindPswListener listener){
        mListener = listener;
    }

    @Override
    protected String getEntity(ResetPasswordParam... params) {
        // Only the first element is read; a null element returns a null entity without attempting
        // encryption.
        ResetPasswordParam param = params[0];
        String result = null;
        if(param == null){
            return result;
        }

        try {
            JSONObject entity = new JSONObject();
            entity.put("ciphertext",param.ciphertext);
            entity.put("password",param.password);
            entity.put("verifyCode",param.verifyCode);
            result = RsaCoder.encrypt(entity.toString(),
                    UCURLProvider.Key);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected ResetPasswordResult parseJsonToResult(String jsonStr) {
        ResetPasswordResult result = null;
        try{
            String entity =  parserServerResult(jsonStr);
            // Both unwrapping and mapping can throw JSONException; either case is printed and
            // gives a null result.
            Log.e("UC_OPEN_SDK", " ResetPasswordResult = " + entity);
            result = JsonParseToObject.parseResetPasswordResult(entity);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected ResetPasswordResult doInBackground(ResetPasswordParam... params) {
        // Checked before any network work, so a cancelled task makes no request.
        if(isCancel){
            return null;
        }
        ResetPasswordResult result= null;
        if(params != null && params.length > 0) {
            PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_RESET_PASSWORD);
            method.setEntity(getEntity(params));
            byte[] jsonByteArray = method.execute();
            // With no reply bytes the result stays null, and the listener still receives that null
            // unless the task was cancelled.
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
    protected void onPostExecute(ResetPasswordResult resetPasswordResult) {
        super.onPostExecute(resetPasswordResult);
        // Cancellation also stops delivery of a result that has already arrived.
        if(isCancel){
            return;
        }

        if(mListener != null){
            mListener.onGetResetPswResult(resetPasswordResult);
        }
    }

    /**
     * JSONObject.put drops a key whose value is null, so any null field is simply missing from the
     * request body.
     */
    public static class ResetPasswordParam{
        public String ciphertext;

        public String verifyCode;

        public String password;
    }

    public static class ResetPasswordResult{

        public int result;

        public String resultMsg;

    }
}
