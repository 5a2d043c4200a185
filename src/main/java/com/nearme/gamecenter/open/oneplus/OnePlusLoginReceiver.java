/*
 * Turns login and logout broadcasts into stored account state. On login it validates the extras
 * and, if the result is complete, saves it as JSON in preferences under
 * OnePlusAccountHelper.ONEPLUS_ACCOUNT_PARAMS. It then passes either that result or a failure
 * value to OnePlusAccountHelper.sendLogResult. On logout it removes the stored entry. SPUtil is
 * initialized with the received context whenever no instance exists yet, before any read or write.
 */
package com.nearme.gamecenter.open.oneplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nearme.gamecenter.open.core.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePlusLoginReceiver extends BroadcastReceiver {

    private static String ACTION_ONEPLUS_LOGIN = "com.oneplus.account.login.broadcast";
    private static String ACTION_ONEPLUS_LOGOUT = "com.oneplus.account.logout.broadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Action names are compared case-insensitively.
        if (action.equalsIgnoreCase(ACTION_ONEPLUS_LOGIN)) {
            // If the "resultCode" extra is missing, it defaults to -1, so the broadcast counts as
            // a failure.
            int resultCode = intent.getIntExtra("resultCode", -1);
            String resultMsg = intent.getStringExtra("resultMsg");
            String accountName = intent.getStringExtra("account");
            String opToken = intent.getStringExtra("token");
            OnePlusAccountParams opAccountParams;
            // Any missing piece means failure: code -1, or an empty message, account or token. For
            // example, code 0 with an empty token saves nothing and sends the default params (code
            // -1), so the helper keeps its previous account.
            if (resultCode == -1 || TextUtils.isEmpty(resultMsg)
                    || TextUtils.isEmpty(accountName) || TextUtils.isEmpty(opToken)) {
                opAccountParams = new OnePlusAccountParams();
            } else {
                saveOpAccountParams(context, resultCode, resultMsg, accountName, opToken);
                opAccountParams = new OnePlusAccountParams(resultCode, resultMsg, accountName, opToken);
            }
            OnePlusAccountHelper.sendLogResult(opAccountParams);
        } else if (action.equalsIgnoreCase(ACTION_ONEPLUS_LOGOUT)) {
            // Creates the SPUtil singleton from this context if none exists yet, so removePreByTag
            // has an instance to use.
            if (SPUtil.getInstance() == null) {
                SPUtil.init(context);
            }
            SPUtil.getInstance().removePreByTag(OnePlusAccountHelper.ONEPLUS_ACCOUNT_PARAMS);
        }
    }

    private void saveOpAccountParams(Context context, int resultCode, String resultMsg, String accountName, String opToken) {
        JSONObject json = new JSONObject();
        // If any put throws, the exception is only printed. The object built so far is still saved
        // below.
        try {
            json.put("resultCode", resultCode);
            json.put("resultMsg", resultMsg);
            json.put("accountName", accountName);
            json.put("opToken", opToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (SPUtil.getInstance() == null) {
            SPUtil.init(context);
        }
        // Stores the whole result as one JSON string under the same tag that logout removes.
        SPUtil.getInstance().saveStringPreByTag(OnePlusAccountHelper.ONEPLUS_ACCOUNT_PARAMS, json.toString());
    }
}
