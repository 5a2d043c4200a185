/*
 * Fetches the logged-in player's user info on the executor and hands the server's text to the game
 * unparsed, under code 1001.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

/**
 * The logged-in player's user info, as the server's JSON; is4CP asks the game's (CP's) view of it.
 */
public class GetUserInfoBusiness extends HttpRequestBusiness {

    /**
     * Picks the agent request: true asks getGCUserInfo4CP, false asks getGCUserInfo.
     */
    private final boolean mIs4CP;

    public GetUserInfoBusiness(ApiCallback callback, ApiManager apiManager, Activity activity,
            boolean is4CP) {
        super(callback, apiManager, activity);
        mIs4CP = is4CP;
    }

    @Override
    protected Bundle onRun() throws NearMeException {
        AccountAgent agent = AccountAgent.getInstance();
        Bundle b = getOKBundle();
        // The reply is not checked here, so any text the agent returns counts as success; only a
        // NearMeException fails the call.
        b.putString("data", mIs4CP ? agent.getGCUserInfo4CP(getContext(), getAccessToken())
                : agent.getGCUserInfo(getContext(), getAccessToken()));
        return b;
    }
}
