package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.NetUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call that asks the server: onBeforeRun on the calling thread, onRun on the SDK's executor,
 * then onHandleResult on the main thread with the bundle onRun returned. The bundle carries
 * "result_ok", and "data" or "error_code".
 */
public abstract class HttpRequestBusiness extends ApiBusiness {

    private static final String RESULT_OK = "result_ok";

    public HttpRequestBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
        super(callback, apiManager, activity);
    }

    /** By default a call needs a login and a network. */
    protected boolean onBeforeRun() {
        return onCommonBefore();
    }

    /** A NearMeException it throws fails the call with the code of its cause. */
    protected abstract Bundle onRun() throws NearMeException;

    /** Success passes "data" on with code 1001; failure the text of its error code. */
    protected void onHandleResult(Bundle b) {
        if (isBundleOk(b)) {
            onSuccess(b.getString("data"), 1001);
        } else {
            int code = b.getInt("error_code");
            onFailure(Util.getStringByCode(code), code);
        }
    }

    @Override
    public void onExcute() {
        if (!onBeforeRun()) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        getGCContext().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Bundle result;
                try {
                    result = onRun();
                } catch (NearMeException e) {
                    e.printStackTrace();
                    result = getFailureBundle(Util.changeCauseToCode(e));
                }
                final Bundle b = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onHandleResult(b);
                    }
                });
            }
        });
    }

    /** Fails the call with 7000 when nobody is logged in, or 1111 without a network. */
    protected boolean onCommonBefore() {
        if (!getAccountManager().isLogin()) {
            onFailure(Util.getStringByCode(7000), 7000);
            return false;
        }
        if (!NetUtil.isNetWorkOk(getContext())) {
            onFailure(Util.getStringByCode(1111), 1111);
            return false;
        }
        return true;
    }

    protected AccessToken getAccessToken() {
        return getAccountManager().getCurrentAccessToken();
    }

    protected Bundle getOKBundle() {
        Bundle b = new Bundle();
        b.putBoolean(RESULT_OK, true);
        return b;
    }

    protected Bundle getFailBundle() {
        Bundle b = new Bundle();
        b.putBoolean(RESULT_OK, false);
        return b;
    }

    protected Bundle getFailureBundle(int code) {
        Bundle b = getFailBundle();
        b.putInt("error_code", code);
        return b;
    }

    /** The reply's field as the call's data; a reply that isn't JSON with it fails with 1009. */
    protected Bundle getFieldBundle(String reply, String field) {
        try {
            Bundle b = getOKBundle();
            b.putString("data", new JSONObject(reply).getString(field));
            return b;
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailureBundle(1009);
        }
    }

    /**
     * A reply whose "resultCode" is "1001" gives data; another code fails the call with that code,
     * a reply that isn't JSON with 1009.
     */
    protected Bundle getResultBundle(String reply, String data) {
        try {
            String code = new JSONObject(reply).getString("resultCode");
            if (!code.equals("1001")) {
                return getFailureBundle(Integer.parseInt(code));
            }
            Bundle b = getOKBundle();
            b.putString("data", data);
            return b;
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailureBundle(1009);
        }
    }

    protected boolean isBundleOk(Bundle b) {
        return b != null && b.getBoolean(RESULT_OK, false);
    }
}
