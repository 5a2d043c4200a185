package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Intent;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;

/**
 * Login: the logo screen runs it and ends the call under this call's "api_id". A successful login
 * shows the welcome banner before the game hears of it.
 */
public class LoginBusiness extends ApiBusiness {

    public LoginBusiness(final ApiCallback callback, ApiManager apiManager, Activity activity) {
        super(new ApiCallback() {
            @Override
            public void onSuccess(String content, int code) {
                GCInternal.getInstance().showWelcome();
                callback.onSuccess(content, code);
            }

            @Override
            public void onFailure(String content, int code) {
                callback.onFailure(content, code);
            }
        }, apiManager, activity);
    }

    @Override
    public void onExcute() {
        Intent it = new Intent(getContext(), LogoActivity.class);
        it.putExtra("api_id", hashCode());
        mActivity.startActivity(it);
    }
}
