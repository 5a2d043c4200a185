package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONException;
import org.json.JSONObject;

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
    protected Bundle onRun() {
        try {
            AccountManager accountManager = (AccountManager) getGCContext().getService("account_service");
            int uid = Integer.parseInt(accountManager.getCurrentLoginAccount().getUid());
            String reply = AccountAgent.getInstance().postInfo(getContext(), getAccessToken(),
                    mPageInfo, "URL_REQUEST_VOUCHERS_INFO", uid);
            String code = new JSONObject(reply).getString("resultCode");
            if (!code.equals("1001")) {
                return getFailureBundle(Integer.parseInt(code));
            }
            Bundle b = getOKBundle();
            b.putString("data", reply);
            return b;
        } catch (NearMeException e) {
            e.printStackTrace();
            return getFailureBundle(Util.changeCauseToCode(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return getFailureBundle(1009);
        }
    }
}
