/*
 * Sends an NDou payment for the product given through setProductInfo and reports the outcome by
 * the reply's resultCode.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.model.NDouProductInfo;
import com.nearme.oauth.open.AccountAgent;

/**
 * Pays for a product with the player's NDou. The server's "1001" is success; any other result
 * code (3001: not enough NDou) fails the call with it.
 */
public class NDOUPaymentBusiness extends HttpRequestBusiness {
    /**
     * Has to be set before executeSelf, because onRun reads it on the executor thread.
     */
    private NDouProductInfo mProductInfo;

    public NDOUPaymentBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
        super(callback, apiManager, activity);
    }

    /**
     * Returns this so the caller can chain it into executeSelf.
     */
    public NDOUPaymentBusiness setProductInfo(NDouProductInfo productInfo) {
        mProductInfo = productInfo;
        return this;
    }

    @Override
    protected Bundle onRun() throws NearMeException {
        AccountParams params = new AccountParams();
        params.add("partnerOrder", mProductInfo.getOrder());
        params.add("productName", mProductInfo.getProductName());
        // The price is sent as the text String.valueOf gives for it.
        params.add("price", String.valueOf(mProductInfo.getPrice()));
        String reply = AccountAgent.getInstance().requestNDouPayment(getContext(),
                getAccessToken(), params);
        // On resultCode "1001" the game gets the text for 1001, not the reply; a code of "3001"
        // fails the call with 3001 and its not-enough text.
        return getResultBundle(reply, Util.getStringByCode(1001));
    }
}
