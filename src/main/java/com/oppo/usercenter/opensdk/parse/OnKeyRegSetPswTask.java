/*
 * Submits the password chosen during one-key registration. The user source, password and cipher
 * text are packed as JSON, RSA-encrypted, and posted with app, system and user headers built from
 * the context. The reply passes through parserServerResult before being parsed into a
 * SubmitPswResult. onPostExecute forwards that result to OneKeyRegSetPswListener unless the task
 * was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;
import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.register.OneKeyRegSetPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OnKeyRegSetPswTask
        extends AsyncTaskCompat<OnKeyRegSetPswTask.SubmitPswParams, Void, OnKeyRegSetPswTask.SubmitPswResult> {

    private final Context mContext;

    private OneKeyRegSetPswListener mSubmitPswListener;

    public OnKeyRegSetPswTask(Context context, OneKeyRegSetPswListener listener) {
        this.mContext = context;
        this.mSubmitPswListener = listener;
    }

    /**
     * Returns the encrypted body, or null when there are no params, the first is null or building
     * the JSON fails; null fields are left out because put with null removes the key.
     */
    @Override
    protected String getEntity(SubmitPswParams... params) {
        if (params != null && params.length > 0) {
            SubmitPswParams submitParams = params[0];
            if (submitParams != null) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("userFrom", submitParams.userFrom);
                    object.put("password", submitParams.password);
                    object.put("cipherText", submitParams.cipherText);
                    // the request body is RSA-encrypted with the server's public key
                    return RsaCoder.encrypt(object.toString(),
                            UCURLProvider.Key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    @Override
    protected SubmitPswResult parseJsonToResult(String response) {
        SubmitPswResult result = null;
        try {
            // The raw response first goes to the inherited parserServerResult, and
            // parseSubmitPswResult reads that method's return value, not the raw text.
            response = parserServerResult(response);
            result = JsonParseToObject.parseSubmitPswResult(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected SubmitPswResult doInBackground(SubmitPswParams... params) {
        if (isCancel) {
            return null;
        }
        // result stays null unless a non-empty reply is decoded and parsed, and that value is what
        // the listener then receives.
        SubmitPswResult result = null;
        if (params != null && params.length > 0) {
            PostMethod postM = new PostMethod(UCURLProvider.URL_ONE_KEY_REG);
            // add Head
            postM.setRequestProperty(RequestHeaderHelper.HEADER_APP, RequestHeaderHelper.createExtApp(mContext));
            Log.e("byl", "Ext-App: " + RequestHeaderHelper.createExtApp(mContext));
            postM.setRequestProperty(RequestHeaderHelper.HEADER_SYSTEM, RequestHeaderHelper.createExtSystem(mContext));
            Log.e("byl", "Ext-System: " + RequestHeaderHelper.createExtSystem(mContext));
            postM.setRequestProperty(RequestHeaderHelper.HEADER_USER, RequestHeaderHelper.createExtUser(mContext));
            Log.e("byl", "Ext-USER: " + RequestHeaderHelper.createExtUser(mContext));
            Log.e("byl","Entity: "+getEntity(params));
            String entity = getEntity(params);
            postM.setEntity(entity);
            byte[] sourceData = postM.execute();
            if (sourceData != null && sourceData.length > 0) {
                try {
                    String returnJSon = new String(sourceData, "UTF-8");
                    // parseJsonToResult catches JSONException and returns null, so a malformed
                    // reply ends the task with a null result.
                    result = parseJsonToResult(returnJSon);
                    if (result != null) {
                        Log.e("byl", "SubmitPswResult: resultCode=" + result.resultCode + " resultMsg=" + result.resultMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(SubmitPswResult result) {
        super.onPostExecute(result);

        if (isCancel) {
            return;
        }

        if (mSubmitPswListener != null) {
            mSubmitPswListener.onSubmitPswComplete(result);
        }
    }

    /**
     * Input for getEntity; only the first SubmitPswParams passed in is used.
     */
    public static class SubmitPswParams {
        public String userFrom;
        public String password;
        public String cipherText;
    }

    /**
     * Filled from the "result" and "resultMsg" keys; resultCode is 0 and resultMsg null when they
     * are absent.
     */
    public static class SubmitPswResult {
        public int resultCode;
        public String resultMsg;
    }

}
