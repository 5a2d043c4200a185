package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

/**
 * The logged-in player's vouchers, one page (pageInfo) of them: success carries the server's JSON
 * reply, a server result code other than "1001" fails the call with that code.
 */
public class GetVouchersInfoBusiness extends HttpRequestBusiness {
    private final String mPageInfo;

    public GetVouchersInfoBusiness(ApiCallback callback, ApiManager apiManager, String pageInfo,
            Activity activity) {
        super(callback, apiManager, activity);
        mPageInfo = pageInfo;
    }

    @Override
    protected Bundle onRun() throws NearMeException {
        int uid = Integer.parseInt(getAccountManager().getCurrentLoginAccount().getUid());
        String reply = AccountAgent.getInstance().postInfo(getContext(), getAccessToken(),
                mPageInfo, "URL_REQUEST_VOUCHERS_INFO", uid);
        return getResultBundle(reply, reply);
    }
}
