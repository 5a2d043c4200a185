/*
 * Asks the server for the player's NDou balance with the current access token, once the login and
 * network checks pass.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

/**
 * The player's NDou balance: success carries the server's "vcBalance".
 */
public class GetNDouBusiness extends HttpRequestBusiness {

    public GetNDouBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
        super(callback, apiManager, activity);
    }

    @Override
    protected Bundle onRun() throws NearMeException {
        // Picks "vcBalance" as the call's data; any other reply shape fails with 1009.
        return getFieldBundle(AccountAgent.getInstance().getNDouBalance(getContext(), getAccessToken()), "vcBalance");
    }
}
