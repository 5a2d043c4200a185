/*
 * Runs an account login off the calling thread. It posts the login parameters as JSON and parses
 * the reply into a LoginResult. When the server reports success, it stores the account locally
 * before the result reaches the listener. doInBackground drives the flow, calling getEntity to
 * build the body and parseJsonToResult to read the reply. onPostExecute hands over the outcome
 * unless the task was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.NetErrorUtil;
import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;
import com.oppo.usercenter.sdk.helper.Constants;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountTask extends AsyncTaskCompat<LoginAccountTask.LoginParams, Void, LoginAccountTask.LoginResult> {
    private AccountLoginListener mLoginListener;
    private final Context mContext;

    public LoginAccountTask(Context context, AccountLoginListener listener) {
        this.mContext = context;
        this.mLoginListener = listener;
    }

    public static class LoginParams {
        public String loginName;
        public String passWord;
        public String appKey;
        public String sign;
        public String isVerifyCode;
        public String verifyCode;
    }

    /**
     * Filled by JsonParseToObject.parseLoginResult; fields the server omits stay at 0 or null.
     */
    public static class LoginResult {

        public int resultCode;
        public String resultMsg;
        public String token;
        public String userName;

        public String nextTime;

        public int isVerifyCode;

        public int verifyCodeLen;

        public String verifyCode;
    }

    @Override
    protected LoginResult doInBackground(LoginParams... arg0) {
        // A task already cancelled does no network work and returns null, which onPostExecute then
        // does not forward.
        if (isCancel) {
            return null;
        }
        if (arg0 != null && arg0.length > 0) {
            LoginParams params = arg0[0];
            if (params != null) {
                PostMethod postMethod = new PostMethod(UCURLProvider.URL_ACCOUNT_LOGIN);
                // getEntity receives the whole array and again uses only its first element.
                String entity = getEntity(arg0);
                postMethod.setEntity(entity);
                byte[] sourceData = postMethod.execute();
                if (sourceData != null && sourceData.length > 0) {
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // is not expected to run.
                        String returnJSon = new String(sourceData, "UTF-8");
                        LoginResult loginResult = parseJsonToResult(returnJSon);
                        if (loginResult != null) {
                            // Only a STATUS_OK result is persisted; other codes are still returned
                            // so the listener can read resultMsg.
                            if (loginResult.resultCode == NetErrorUtil.STATUS_OK) {
                                //login success
                                UserEntity userEntity = new UserEntity(Constants.REQ_SUCCESS, "login success", loginResult.userName, loginResult.token);
                                // Saves userName to the account list, then clears the stored
                                // account data before saving the new UserEntity; reversing clear
                                // and save would erase the entity just written.
                                SPreferenceHelper.setAccountList(mContext, loginResult.userName);
                                AccountPrefUtils.clearData(mContext);
                                AccountPrefUtils.saveUserEntity(mContext, userEntity);
                            }
                        }
                        // Returns a parsed result whatever its code; null comes back instead when
                        // there was no reply, an empty reply or unparseable JSON.
                        return loginResult;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected String getEntity(LoginParams... arg0) {
        String json = null;
        if (arg0 != null && arg0.length > 0) {
            LoginParams params = arg0[0];
            if (params != null) {
                try {
                    JSONObject obj = new JSONObject();
                    // JSONObject.put with a null value removes the key, so unset parameters are
                    // simply absent from the body.
                    obj.put("loginName", params.loginName);
                    obj.put("passWord", params.passWord);
                    obj.put("appKey", params.appKey);
                    obj.put("sign", params.sign);
                    obj.put("isVerifyCode", params.isVerifyCode);
                    obj.put("verifyCode", params.verifyCode);
                    json = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    @Override
    protected LoginResult parseJsonToResult(String response) {
        LoginResult result = null;
        try {
            result = JsonParseToObject.parseLoginResult(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        super.onPostExecute(result);
        if (isCancel) {
            return;
        }
        // The listener receives null on any failure, so it must handle a null result.
        if (mLoginListener != null) {
            mLoginListener.onLoginCompeleted(result);
        }
    }

}
