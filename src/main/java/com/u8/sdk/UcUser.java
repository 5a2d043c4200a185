/*
 * Adapts the U8 user adapter to the UC SDK singleton: construction initializes that SDK, and
 * login, logout, exit and submitExtraData each forward one call to it. isSupportMethod checks a
 * name against the fixed list of those four.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class UcUser extends U8UserAdapter {

    private String[] supportedMethods = {"login", "logout", "exit", "submitExtraData"};

    /**
     * initSDK runs every time a UcUser is constructed.
     */
    public UcUser(Activity activity) {
        super();
        UcSDK.getInstance().initSDK();
    }

    public void login() {
        UcSDK.getInstance().login();

    }

    public void logout() {
        UcSDK.getInstance().logout();
    }

    public void exit() {
        UcSDK.getInstance().exitGame();
    }

    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        UcSDK.getInstance().submitExtraData(data);
    }


}
