/*
 * Asks the server for the count of unread messages with the current access token, on the executor
 * once the login and network checks pass.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

/**
 * The player's unread messages: success carries the count as a decimal string.
 */
public class GetMsgCountBusiness extends HttpRequestBusiness {

    public GetMsgCountBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
        super(callback, apiManager, activity);
    }

    @Override
    protected Bundle onRun() throws NearMeException {
        // Only the "msgCount" field reaches the game; a reply without it, or one that is not JSON,
        // fails with 1009.
        return getFieldBundle(AccountAgent.getInstance().getUserMsgCount(getContext(), getAccessToken()), "msgCount");
    }
}
