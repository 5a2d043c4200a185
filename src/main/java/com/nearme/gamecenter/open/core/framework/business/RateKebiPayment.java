/*
 * Hands a rate-based Kebi payment to KebiRatePayActivity instead of sending a request itself:
 * onExcute starts that activity with the RatePayInfo and this object's hash code as "api_id".
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Intent;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.KebiRatePayActivity;
import com.nearme.gamecenter.open.core.framework.ApiBusiness;
import com.nearme.gamecenter.open.core.framework.ApiManager;

public class RateKebiPayment extends ApiBusiness {
    private RatePayInfo payInfo;
    
    public RateKebiPayment(ApiCallback callback, ApiManager mApiManager,
            RatePayInfo payInfo, Activity activity) {
        super(callback, mApiManager,activity);
        this.payInfo = payInfo;
    }

    @Override
    public void onExcute() {
        Intent it = new Intent();
        it.setClass(getContext(), KebiRatePayActivity.class);
        // Uses the same "TAG_PAY_INFO" key that NormalKebiPayment uses when it opens its recharge
        // activity.
        it.putExtra("TAG_PAY_INFO", payInfo);
        it.putExtra("api_id", hashCode());
        mActivity.startActivity(it);
    }

}
