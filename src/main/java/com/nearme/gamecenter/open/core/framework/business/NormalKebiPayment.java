/*
 * Runs a Kebi payment for one PayInfo. onBeforeRun checks the common preconditions and shows a
 * loading dialog, onRun reads the balance and sends a payment request through AccountAgent, and
 * onHandleResult turns the stored "data" string into a success or failure callback. A short
 * balance is signalled by storing the localized not-enough message instead of a server reply,
 * which onHandleResult detects and routes to onKebiNotEnough.
 */
package com.nearme.gamecenter.open.core.framework.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.KebiRealPayActivity;
import com.nearme.gamecenter.open.core.framework.ApiManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.open.AccountAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalKebiPayment extends PaymentBusiness {
    /**
     * The concrete type of this pay info picks the request path in onRun, and its fields fill the
     * request parameters.
     */
    private PayInfo mPayInfo;

    public NormalKebiPayment(ApiCallback callback, ApiManager mApiManager, PayInfo payInfo,
            Activity activity) {
        super(callback, mApiManager,activity);
        mPayInfo = payInfo;
    }

    @Override
    protected boolean onBeforeRun() {

        boolean canRun = false;
        // The loading dialog is only shown when the common checks pass; dismissLoading in
        // onHandleResult closes it.
        if (onCommonBefore()) {
            canRun = true;
            showLoading(mActivity);
        }

        return canRun;
    }

    @Override
    protected Bundle onRun() {
        Bundle bundle = null;
        try {
            String balanceRltStr = AccountAgent.getInstance().getUserBalance(getContext(),
                    getAccessToken());
            // Stays 0 if the reply is not JSON or lacks gameBalance, so a non-voucher payment then
            // counts as short for any positive amount.
            double keBiBalance = 0d;
            try {
                JSONObject rltJson = new JSONObject(balanceRltStr);

                String gameBalanceStr = rltJson.getString("gameBalance");

                keBiBalance = Double.parseDouble(gameBalanceStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String rltStr;
            // Voucher pay info skips the local balance check and goes straight to the voucher
            // payment request.
            if (mPayInfo instanceof FixedPayInfo || mPayInfo instanceof RatePayInfo) {
                rltStr = AccountAgent.getInstance().requestKeBiVoucherPayment(getContext(),
                        getAccessToken(), getAccountParams(mPayInfo, getContext()));
            } else {
                // Example: gameBalance "50" parses to 50.0; an amount of 100 gives 50.0 < 100, so
                // no request is sent and the not-enough message becomes the result.
                if (keBiBalance < mPayInfo.getAmount()) {
                    rltStr = getContext().getString(
                            GetResource.getStringResource("nmgc_user_balance_not_enough"));
                } else {
                    rltStr = AccountAgent.getInstance().requestKeBiPayment(getContext(),
                            getAccessToken(), getAccountParams(mPayInfo, getContext()));
                }
            }

            // A server reply and the not-enough message both go into an OK bundle under "data";
            // only a NearMeException yields a failure bundle, with a code taken from its cause.
            bundle = getOKBundle();
            bundle.putString("data", rltStr);
        } catch (NearMeException e) {
            e.printStackTrace();
            bundle = getFailureBundle(Util.changeCauseToCode(e));
        }
        return bundle;
    }

    /**
     * If the package lookup fails, appVersion is sent empty; source and appKey both carry the
     * configured app_key.
     */
    public AccountParams getAccountParams(PayInfo payInfo, Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AccountParams params = new AccountParams();
        params.add("imei", Util.getPhoneImei(context));
        params.add("mobile", "");
        params.add("partnerOrder", payInfo.getOrder());
        params.add("price", payInfo.getAmount() + "");
        params.add("productName", payInfo.getProductName());
        params.add("productDesc", payInfo.getProductDesc());
        params.add("count", "1");
        params.add("source", GCInternal.getInstance().getGameCenterSettings().app_key);
        params.add("appPackage", context.getPackageName());
        params.add("appVersion", pInfo != null ? (pInfo.versionCode + "") : "");
        params.add("callBackUrl", payInfo.getCallbackUrl());
        params.add("paymentType", "1");
        params.add("channelId", com.nearme.oauth.util.Util.getChannel(context));
        params.add("ver", Configuration.SDK_VERSION);
        params.add("attach", payInfo.getAttach());
        params.add("appKey", GCInternal.getInstance().getGameCenterSettings().app_key);
        params.add("appSecrect", "");
        params.add("model", Build.MODEL);
        params.add("voucherId", String.valueOf(payInfo.getVoucherId()));
        params.add("voucherType", String.valueOf(payInfo.getVoucherType()));
        params.add("voucherCount", String.valueOf(payInfo.getVoucherCount()));

        params.add("subId",
                mAccountManager.getCurrentLoginRoleInfo().getRoleid());

        return params;
    }

    @Override
    protected void onHandleResult(Bundle b) {
        dismissLoading();
        // 根据支付结果，回调用户不同的action
        if (isBundleOk(b)) {
            // 成功

            String rltStr = b.getString("data");
            // Detects onRun's sentinel by comparing with the same localized string, ignoring case.
            if (rltStr.equalsIgnoreCase(getContext().getString(
                    GetResource.getStringResource("nmgc_user_balance_not_enough")))) {
                onKebiNotEnough();
            } else {
                String resultCodeStr = "";
                String resultMsgStr = "";
                try {
                    JSONObject resultJson = new JSONObject(rltStr);

                    resultCodeStr = resultJson.getString("resultCode");
                    resultMsgStr = resultJson.getString("resultMsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only result code "1001" counts as success, and its message comes from
                // Util.getStringByCode rather than from the reply.
                if (resultCodeStr.equalsIgnoreCase("1001")) {
                    int code = 1001;
                    onSuccess(Util.getStringByCode(code), code);
                } else {
                    int code;
                    // Example: a non-JSON reply leaves resultCode empty, parseInt fails, and the
                    // failure is reported with code 1009 and an empty message.
                    try {
                        code = Integer.parseInt(resultCodeStr);
                    } catch (NumberFormatException e) {
                        code = 1009;
                    }
                    onFailure(resultMsgStr, code);
                }

            }

        } else {
            int code = b.getInt("error_code");
            onFailure(Util.getStringByCode(code), code);
        }

    }

    /**
     * Default short-balance handling: opens KebiRealPayActivity with the pay info, this object's
     * hash code as "api_id" and TAG_AUTO_CHARGE set to true.
     */
    protected void onKebiNotEnough() {

        Intent it = new Intent();
        it.setClass(getContext(), KebiRealPayActivity.class);
        it.putExtra("TAG_PAY_INFO", mPayInfo);
        it.putExtra("api_id", hashCode());
        it.putExtra("TAG_AUTO_CHARGE", true);
        mActivity.startActivity(it);
    }

    /**
     * Creates a NormalKebiPayment whose short-balance case reports failure code 3001 instead of
     * starting the recharge activity.
     */
    public static NormalKebiPayment createNKP(ApiCallback callback, ApiManager mApiManager, PayInfo payInfo, Activity activity) {
        return new NormalKebiPayment(callback, mApiManager, payInfo,activity) {
            @Override
            protected void onKebiNotEnough() {
                int code = 3001;
                onFailure(Util.getStringByCode(code), code);
            }
        };
    }
}
