package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's NDou balance: success carries the server's "vcBalance".
 */
public class GetNDouBusiness extends HttpRequestBusiness {

    public GetNDouBusiness(ApiCallback callback, ApiManager apiManager, Activity activity) {
        super(callback, apiManager, activity);
    }

    @Override
    protected boolean onBeforeRun() {
        return onCommonBefore();
    }

    @Override
    protected Bundle onRun() {
        try {
            String reply = AccountAgent.getInstance().getNDouBalance(getContext(), getAccessToken());
            Bundle b = getOKBundle();
            b.putString("data", new JSONObject(reply).getString("vcBalance"));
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
