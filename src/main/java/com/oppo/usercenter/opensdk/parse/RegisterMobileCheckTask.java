/*
 * Checks a mobile number with the server on a background thread and delivers a
 * RegisterCheckMobileResult, or null on any failure, to an AccountRegisterListener. The number is
 * sent as the only field of an encrypted JSON body posted to URL_CHECK_PHONE_NUMBER. The UTF-8
 * reply is parsed and stamped with the number that was sent. A caller-set flag travels with the
 * result so the listener can tell whether to move to the next step.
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

public class RegisterMobileCheckTask extends AsyncTaskCompat<String, Void, RegisterMobileCheckTask.RegisterCheckMobileResult> {
    
    private AccountRegisterListener mRegisterListener;
    /**
     * Read only in onPostExecute, so setNextStepValue takes effect if called any time before the
     * task finishes; false by default. AccountRegisterActivity moves one page forward when it is
     * true and otherwise restarts the code page's timers.
     */
    private boolean mToNextStep = false;
    public static class RegisterCheckMobileResult implements Serializable {
        private static final long serialVersionUID = 5647950233298681684L;
        
        public int result;
        public String verifyCode;
        public String mobile;
        public String resultMsg;
        public int codeLen;
        public int deadline;
    }
    
    public RegisterMobileCheckTask(AccountRegisterListener listener) {
        mRegisterListener = listener;
    }
    
    public void setNextStepValue(boolean toNext) {
        mToNextStep = toNext;
    }
   
    @Override
    protected RegisterCheckMobileResult doInBackground(String... params) {
        if (isCancel) return null;
        if (params == null || params.length <= 0) return null;
        PostMethod post = new PostMethod(UCURLProvider.URL_CHECK_PHONE_NUMBER);
        post.setEntity(getEntity(params));
        byte[] data = post.execute();
        if (null != data &&  data.length > 0) {
            try {
                String out = new String(data, "UTF-8");
                RegisterCheckMobileResult result = parseJsonToResult(out);
                if (result != null) {
                    // The number comes from the request, not the reply, so it is always the value
                    // that was sent as account.
                    result.mobile = params[0];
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
        // Sends {"account": params[0]} encrypted with UCURLProvider.Key; any further params are
        // ignored.
        if (params == null || params.length <= 0) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("account", params[0]);

            final String encryptParams = RsaCoder.encrypt(
                    json.toString(),UCURLProvider.Key);

            return encryptParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected RegisterCheckMobileResult parseJsonToResult(String resultJson) {
        try {
            String result = parserServerResult(resultJson);
            Log.e("UC_OPEN_SDK"," RegisterCheckMobileResult = " + result);
            return JsonParseToObject.parseCheckMoblieResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RegisterCheckMobileResult result) {
        super.onPostExecute(result);
        // A cancelled task never reaches the listener, even if a reply arrived.
        if (isCancel || mRegisterListener == null) return;
        mRegisterListener.onMoblieCheckCompeleted(result, mToNextStep);
    }

}
