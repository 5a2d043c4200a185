/*
 * Starts a login screen by intent action and later hands the login result back to the caller's
 * Handler. reqOpToken stores the handler in a static field, then starts the activity.
 * OnePlusLoginReceiver calls sendLogResult, which posts the params as the message object to that
 * handler and keeps any result not marked failed in mCurrentOpAccountParams. reqOpToken must run
 * before sendLogResult; until then no handler is set and results are dropped.
 */
package com.nearme.gamecenter.open.oneplus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class OnePlusAccountHelper {
    private static final String ACTION_ONEPLUS_LOGIN_ACTIVITY = "com.oneplus.account.action.login";
    public static final String ONEPLUS_ACCOUNT_PARAMS = "oneplus_account_params";
    /**
     * Static, so only the handler from the latest reqOpToken call gets results.
     */
    private static Handler mOpReqLogHandelr;

    public static OnePlusAccountParams mCurrentOpAccountParams;

    /**
     * The intent is implicit, so whichever activity declares this action opens. The "flag" extra
     * is set to "ONEPLUS".
     */
    private static void jumpToOnePlusLoginActivity(Context context) {
        Intent i = new Intent();
        i.setAction(ACTION_ONEPLUS_LOGIN_ACTIVITY);
        i.putExtra("flag", "ONEPLUS");
        context.startActivity(i);
    }

    public static void reqOpToken(Context context, Handler handler) {
        mOpReqLogHandelr = handler;
        jumpToOnePlusLoginActivity(context);
    }

    public static void reqAutoToken(Context context, String PackageName) {

    }
    public static void reqToken(Context context, String PackageName) {

    }
    static public void sendLogResult(OnePlusAccountParams opAccountParams) {
        if (mOpReqLogHandelr != null) {
            // A code of -1 marks a failed login, which is what the no-argument params constructor
            // produces. The failure is still sent to the handler, but it never replaces the last
            // successful params.
            if (opAccountParams.resultCode!=-1) {
                mCurrentOpAccountParams = opAccountParams;
            }
            Message msg = mOpReqLogHandelr.obtainMessage();
            msg.obj = opAccountParams;
            msg.sendToTarget();
        }
    }
    public static void jumpToOnePlusUserCenter() {
    }
}
