/*
 * Exposes the SDK's public calls as a thin facade over GCInternal. init hands the settings and
 * context over, and getInstance touches GCInternal's instance before returning the single static
 * GameCenterSDK. Every instance method passes its arguments unchanged to the matching GCInternal
 * method. Asynchronous results come back through the ApiCallback the game passes in; the two token
 * getters and the account count return their values directly. setmCurrentContext records which
 * context GCInternal works with next.
 */
package com.nearme.gamecenter.open.api;

import android.app.Activity;
import android.content.Context;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.model.NDouProductInfo;

/**
 * The game's entry to the game-center SDK. init runs on the main thread; every call after it goes
 * to GCInternal.
 */
public final class GameCenterSDK {

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the object holds no
     * state of its own.
     */
    private static final GameCenterSDK sInstance = new GameCenterSDK();

    /**
     * Private, so sInstance stays the only instance.
     */
    private GameCenterSDK() {
    }

    public static void init(GameCenterSettings settings, Context context) {
        GCInternal.init(settings, context);
    }

    public static GameCenterSDK getInstance() {
        // Called only for its effect and its result is dropped, so whatever GCInternal.getInstance
        // does runs before the game gets an object to call.
        GCInternal.getInstance();
        return sInstance;
    }

    public static void setmCurrentContext(Context context) {
        GCInternal.setmCurrentContext(context);
    }

    public void doLogin(ApiCallback callback, Activity activity) {
        GCInternal.getInstance().doNewLogin(callback, activity);
    }

    public void doGetUserInfo(ApiCallback callback, Activity activity) {
        // The two user-info calls differ only in the flag they pass: false here, true in
        // doGetUserInfo4CP.
        GCInternal.getInstance().doNewGetUesrInfo(callback, activity, false);
    }

    public void doGetUserInfo4CP(ApiCallback callback, Activity activity) {
        GCInternal.getInstance().doNewGetUesrInfo(callback, activity, true);
    }

    public String doGetAccessToken() {
        // Synchronous, unlike most calls here: the token is the return value, not a callback.
        return GCInternal.getInstance().getAccessToken();
    }

    public String doGetAccessToken4CP() {
        return GCInternal.getInstance().getAccessToken4CP();
    }

    public int doGetAccountCount() {
        return GCInternal.getInstance().doGetAccountCount();
    }

    public void doGetCurrRoleInfo(ApiCallback callback, Activity activity) {
        GCInternal.getInstance().doGetCurrRoleInfo(callback, activity);
    }

    public void doGetUserBalance(ApiCallback callback, Activity activity) {
        GCInternal.getInstance().doNewGetBalance(callback, activity);
    }

    public void doGetUserNDou(ApiCallback callback, Activity activity) {
        GCInternal.getInstance().doGetNDou(callback, activity);
    }

    public void doPaymentForNDOU(ApiCallback callback, NDouProductInfo productInfo, Activity activity) {
        GCInternal.getInstance().doPaymentForNDOU(callback, productInfo, activity);
    }

    public void doNormalKebiPayment(ApiCallback callback, PayInfo payInfo, Activity activity) {
        GCInternal.getInstance().doNormalKebiPayment(callback, payInfo, activity);
    }

    public void doRateKebiPayment(ApiCallback callback, RatePayInfo payInfo, Activity activity) {
        // doRateKebiPayment and doFixedKebiPayment take subclass types, so the compiler keeps a
        // plain PayInfo out of them; doNormalKebiPayment accepts any PayInfo, subclasses included.
        GCInternal.getInstance().doRateKebiPayment(callback, payInfo, activity);
    }

    public void doFixedKebiPayment(ApiCallback callback, FixedPayInfo payInfo, Activity activity) {
        GCInternal.getInstance().doFixedKebiPayment(callback, payInfo, activity);
    }

    public void doShowKebiCharge(Activity activity, ApiCallback callback) {
        GCInternal.getInstance().doShowKebiCharge(activity, callback);
    }

    public void doShowSprite(Activity activity) {
        GCInternal.getInstance().doShowSprite(activity);
    }

    public void doDismissSprite(Activity activity) {
        GCInternal.getInstance().doDismissSprite(activity);
    }

    public void doShowGameCenter(Activity activity) {
        GCInternal.getInstance().doShowGameCenter(activity);
    }

    public void doShowForum(Activity activity) {
        GCInternal.getInstance().doShowForum(activity);
    }

    public void doShowProfileSetting(Activity activity) {
        GCInternal.getInstance().doShowProfileSetting(activity);
    }

    public void doSubmitExtendInfo(ApiCallback callback, String extendInfo, Activity activity) {
        GCInternal.getInstance().doSubmitExtendInfo(callback, extendInfo, activity);
    }

    public void doGetVouchersInfo(ApiCallback callback, String pageInfo, Activity activity) {
        // pageInfo is passed through as a string; KebiRatePayActivity asks for page "1".
        GCInternal.getInstance().doGetVouchersInfo(callback, pageInfo, activity);
    }

    public void doGetMsgCount(ApiCallback callback, Activity activity) {
        GCInternal.getInstance().doGetMsgCount(callback, activity);
    }

    /** Once, after the game's home screen shows. */
    public void appStart() {
        GCInternal.getInstance().appStart();
    }
}
