/*
 * Submits a caller-supplied extend-info string for the logged-in account and reports the server's
 * reply. onRun posts it through AccountAgent under the account's numeric uid and packs the reply
 * into a bundle. onHandleResult forwards that bundle's "data" string to onSuccess or onFailure
 * together with the stored code.
 */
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

public class SubmitExtendInfoBusiness extends HttpRequestBusiness {
    private String extendInfo;

    public SubmitExtendInfoBusiness(ApiCallback callback, ApiManager mApiManager,
            String extendInfo, Activity activity) {
        super(callback, mApiManager,activity);
        this.extendInfo = extendInfo;
    }

    @Override
    protected boolean onBeforeRun() {

        return onCommonBefore();
    }

    @Override
    protected Bundle onRun() {
        Bundle okb = getOKBundle();
        // Starts as the failure bundle and is swapped for the OK bundle only on result code
        // "1001", so every other path returns a failure.
        Bundle result = getFailBundle();
        try {
            AccountManager mAccountManager = (AccountManager) getGCContext().getService("account_service");
            String usrIdStr = mAccountManager.getCurrentLoginAccount().getUid();
            int usrId;
            // The uid is sent as an int, so it must be a decimal string within int range.
            usrId = Integer.parseInt(usrIdStr);
           String postInfoRltStr = AccountAgent.getInstance().postInfo(getContext(), getAccessToken(), extendInfo,"URL_POST_USR_ROLE_INFO",usrId);
           
           String rltCode;
            try {
                rltCode = new JSONObject(postInfoRltStr).getString("resultCode");
                if (rltCode.equalsIgnoreCase("1001")) {
                    okb.putString("data", postInfoRltStr);
                    result = okb;
                } else {
                    result.putString("data", postInfoRltStr);
                    // Example: resultCode "2004" yields a failure bundle holding the raw reply and
                    // error_code 2004.
                    result.putInt("error_code", Integer.parseInt(rltCode));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.putString("data", "return type error,not json");
                result.putInt("error_code", 1009);
            }
        } catch (NearMeException e) {
            e.printStackTrace();
            // The exception becomes a code derived from its cause, and the message is looked up
            // for that code.
            result.putString("data", Util.getStringByCode(Util.changeCauseToCode(e)));
            result.putInt("error_code", Util.changeCauseToCode(e));
        }
        return result;
    }

    @Override
    protected void onHandleResult(Bundle b) {

        if (isBundleOk(b)) {
            // Success always reports code 1001; both branches pass the stored "data" string as the
            // message.
            onSuccess(b.getString("data"), 1001);
        } else {
            int code = b.getInt("error_code");
            onFailure(b.getString("data"), code);
        }

    }

}
