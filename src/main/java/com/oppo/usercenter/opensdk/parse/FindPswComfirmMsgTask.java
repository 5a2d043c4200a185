/*
 * Requests a confirmation message for password recovery over a chosen channel. doInBackground
 * builds the body from the first GetComfirmMsgParam, passing its verifyCode and channel in JSON
 * through RsaCoder.encrypt, and posts it to the send-SMS URL. It then parses the UTF-8 reply and
 * stamps the requested channel onto the result, so the listener can tell which channel the reply
 * answers. onPostExecute hands the result to the listener together with the mToNextStep flag set
 * through setNextStepVaule.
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

public class FindPswComfirmMsgTask extends AsyncTaskCompat<FindPswComfirmMsgTask.GetComfirmMsgParam,Void,FindPswComfirmMsgTask.GetComfirmMsgResult> {

    private final AccountFindPswListener mListener;
    /**
     * Passed unchanged to the listener and read only in onPostExecute, so setNextStepVaule must be
     * called before the task finishes to have any effect.
     */
    private boolean mToNextStep = false;

    public FindPswComfirmMsgTask(AccountFindPswListener listener){
        mListener = listener;
    }

    public void setNextStepVaule(boolean toNext){
        mToNextStep = toNext;
    }

    @Override
    protected String getEntity(GetComfirmMsgParam... params) {
        String result = null;
        try {
            // Every exception here is caught, including one from an empty params array or a null
            // param, and it leaves the entity null.
            GetComfirmMsgParam param = params[0];
            JSONObject entity = new JSONObject();
            entity.put("verifyCode",param.verifyCode);
            // Sent as a number; the GET_COMFIRM_MSG_CHANNEL_* constants give the codes 1 for
            // mobile, 2 for email and 3 for secret question.
            entity.put("channel",param.channel);

            result = RsaCoder.encrypt(entity.toString(),
                    UCURLProvider.Key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected GetComfirmMsgResult parseJsonToResult(String jsonStr) {
        GetComfirmMsgResult result = null;
        try{
            String entity =  parserServerResult(jsonStr);
            Log.e("UC_OPEN_SDK", " GetComfirmMsgResult = " + entity);
            result = JsonParseToObject.parseGetComfirmCodeResult(entity);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected GetComfirmMsgResult doInBackground(GetComfirmMsgParam... params) {
        if(isCancel){
            return null;
        }
        GetComfirmMsgResult result= null;
        if(params != null && params.length > 0) {
            PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_SEND_SMS);
            method.setEntity(getEntity(params));
            byte[] jsonByteArray = method.execute();
            if (jsonByteArray != null && jsonByteArray.length > 0) {
                try {
                    String jsonStr = new String(jsonByteArray, "UTF-8");
                    result = parseJsonToResult(jsonStr);
                    // The channel is copied only when parsing succeeded; a failed parse stays
                    // null.
                    if(result != null){
                        result.channel = params[0].channel;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(GetComfirmMsgResult result) {
        super.onPostExecute(result);
        // A cancelled task never calls the listener, even when it already holds a result.
        if(isCancel){
            return;
        }

        if(mListener != null){
            mListener.onGetComfirmCodeResult(result,mToNextStep);
        }
    }

    /**
     * getEntity writes only verifyCode and channel into the request; token is not read there.
     */
    public static class GetComfirmMsgParam {

        public static final int GET_COMFIRM_MSG_CHANNEL_MOBILE = 0x0001;

        public static final int GET_COMFIRM_MSG_CHANNEL_EMAIL = 0x0002;

        public static final int GET_COMFIRM_MSG_CHANNEL_SECRETQUESTION = 0x0003;

        public String verifyCode;

        public String token;

        public int channel;

    }

    public static class GetComfirmMsgResult {

        public int result;

        public String verifyCode;

        public String question;

        public String resultMsg;

        /**
         * Always overwritten in doInBackground with the request's channel, whatever the parsed
         * reply held.
         */
        public int channel;
    }


}
