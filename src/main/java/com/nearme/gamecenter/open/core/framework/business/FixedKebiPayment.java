package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.core.framework.ApiManager;

/**
 * A fixed-amount Kebi payment: NormalKebiPayment's voucher payment, with the voucher the pay info
 * names (none when its id is 0).
 */
public class FixedKebiPayment extends NormalKebiPayment {

    public FixedKebiPayment(ApiCallback callback, ApiManager apiManager, FixedPayInfo payInfo,
            Activity activity) {
        super(callback, apiManager, payInfo, activity);
    }
}
