package com.nearme.gamecenter.open.core.framework;

import android.app.Activity;
import android.content.Context;

import com.nearme.gamecenter.open.api.ApiCallback;

/**
 * One call of the game's: registered in the ApiManager under its hashCode (the "api_id" that
 * screens started for it carry), then run by onExcute; it ends through onSuccess or onFailure.
 */
public abstract class ApiBusiness {

    private final ApiCallback mCallback;
    protected final ApiManager mApiManager;
    protected Activity mActivity;

    public ApiBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
        mCallback = callback;
        mApiManager = apiManager;
        mActivity = activity;
    }

    public void executeSelf() {
        mApiManager.register(hashCode(), mCallback);
        onExcute();
    }

    public abstract void onExcute();

    protected Context getContext() {
        return mActivity != null ? mActivity : getGCContext().getAndroidContext();
    }

    protected GCContext getGCContext() {
        return mApiManager.getGCContext();
    }

    protected com.nearme.gamecenter.open.core.account.AccountManager getAccountManager() {
        return (com.nearme.gamecenter.open.core.account.AccountManager) getGCContext().getService("account_service");
    }

    protected void onSuccess(String content, int code) {
        mApiManager.triggerSuccess(hashCode(), content, code);
    }

    protected void onFailure(String content, int code) {
        mApiManager.triggerFailure(hashCode(), content, code);
    }
}
