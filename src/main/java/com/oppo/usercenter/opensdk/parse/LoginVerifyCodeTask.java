/*
 * Fetches a login verification code for an account in the background. The login name, app key and
 * sign are posted as JSON, and the reply is parsed into a LoginVerifyCodeResult. That result goes
 * to LoginVerifyCodeListener unless the task was cancelled. Nothing is stored; the task only
 * relays the server's answer.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;

import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerifyCodeTask
        extends AsyncTaskCompat<LoginVerifyCodeTask.LoginVerifyCodeParam, Void, LoginVerifyCodeTask.LoginVerifyCodeResult> {

    private LoginVerifyCodeListener mVCodeListener;

    public LoginVerifyCodeTask(LoginVerifyCodeListener listener) {
        this.mVCodeListener = listener;
    }

    public static class LoginVerifyCodeParam {
        public String loginName;
        public String appKey;
        public String sign;
    }

    public static class LoginVerifyCodeResult {
        public int resultCode;
        public String resultMsg;
        public String verifyCodeImage;
        public int verifyCodeLen;

        /**
         * Builds a failure result locally: resultCode is the given errorId and resultMsg is the
         * text ErrorStringProvider returns for that id, while verifyCodeImage stays null and
         * verifyCodeLen 0.
         */
        public static LoginVerifyCodeResult createErrorObject(
                Context context, int errorId, String errorMsg) {
            LoginVerifyCodeResult result = new LoginVerifyCodeResult();
            result.resultCode = errorId;
            result.resultMsg = ErrorStringProvider.getErrorMsg(context, errorId);
            return result;
        }
    }

    @Override
    protected LoginVerifyCodeResult doInBackground(LoginVerifyCodeParam... params) {
        if (isCancel) {
            return null;
        }

        // Only the array length is checked here; a null first element makes getEntity return a
        // null body.
        if (params != null && params.length > 0) {
            PostMethod postM = new PostMethod(UCURLProvider.URL_LOGIN_VERIFY_CODE);
            String entity = getEntity(params);
            postM.setEntity(entity);
            byte[] sourceData = postM.execute();
            if (sourceData != null && sourceData.length > 0) {
                try {
                    String returnJSon = new String(sourceData, "UTF-8");
                    // A null return from the parser, for a malformed reply, is passed straight
                    // through as the task result.
                    return parseJsonToResult(returnJSon);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected String getEntity(LoginVerifyCodeParam... params) {
        String json = null;
        if (params != null && params.length > 0) {
            LoginVerifyCodeParam parame = params[0];
            if (parame != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("loginName", parame.loginName);
                    obj.put("appKey", parame.appKey);
                    obj.put("sign", parame.sign);
                    json = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    @Override
    protected LoginVerifyCodeResult parseJsonToResult(String response) {
        LoginVerifyCodeResult result = null;
        try {
            result = JsonParseToObject.parseLoginVCodeResult(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoginVerifyCodeResult result) {
        super.onPostExecute(result);

        if (isCancel) {
            return;
        }

        // result is null when the request or the parse failed, so the listener must accept null.
        if (mVCodeListener != null) {
            mVCodeListener.onVerifyCodeCompeleted(result);
        }
    }

    /**
     * Receives the outcome from onPostExecute, either the parsed result or null.
     */
    public interface LoginVerifyCodeListener {
        void onVerifyCodeCompeleted(LoginVerifyCodeResult result);
    }

}
