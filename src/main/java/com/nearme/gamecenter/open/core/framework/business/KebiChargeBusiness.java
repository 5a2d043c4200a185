package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Intent;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.wappay.activity.StartPayActivity;

/**
 * Opens the Kebi charge (wap pay) screen, which ends the call under "api_id" once the charge is
 * paid or given up. Nobody logged in fails it with 7000.
 */
public class KebiChargeBusiness extends ApiBusiness {

    public KebiChargeBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
        super(callback, apiManager, activity);
    }

    @Override
    public void onExcute() {
        if (!getAccountManager().isLogin()) {
            onFailure(Util.getStringByCode(7000), 7000);
            return;
        }
        Intent it = new Intent(getContext(), StartPayActivity.class);
        it.putExtra("api_id", hashCode());
        mActivity.startActivity(it);
    }
}
