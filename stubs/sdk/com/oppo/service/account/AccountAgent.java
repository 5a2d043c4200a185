// Stands in for the installed account service app's AccountAgent. That app is not on this device:
// nobody is logged in through it, and each request answers its handler (what 0) with a UserEntity
// whose result is 30001101, Constants.REQ_SERVICE_NOT_EXIST.
package com.oppo.service.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.sdk.helper.Constants;

public class AccountAgent {

    private static void sendServiceNotExist(Handler handler) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = new UserEntity(Constants.REQ_SERVICE_NOT_EXIST, "account service is not exist!", "", "");
            handler.sendMessage(msg);
        }
    }

    public static void initAgent() {
    }

    public static boolean isLogin(Context context, String appCode) {
        return false;
    }

    public static String getTokenByProvider(Context context, String appCode) {
        return null;
    }

    public static String getNameByProvider(Context context, String appCode) {
        return null;
    }

    public static String getKekeNameByUserName(Context context, String userName) {
        return null;
    }

    public static void reqToken(Context context, Handler handler, String appCode) {
        sendServiceNotExist(handler);
    }

    public static void reqReSignin(Context context, Handler handler, String appCode) {
        sendServiceNotExist(handler);
    }

    public static void reqSwitchAccount(Context context, Handler handler, String appCode) {
        sendServiceNotExist(handler);
    }

    public static void jumpToFuc(Context context, String appCode) {
    }
}
