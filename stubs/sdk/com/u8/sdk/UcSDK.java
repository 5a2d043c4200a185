// Stands in for the U8 SDK's UC channel, which only UcUser calls; nothing in this build loads that
// plugin, so it does nothing.
package com.u8.sdk;

public class UcSDK {

    private static final UcSDK ms_instance = new UcSDK();

    public static UcSDK getInstance() {
        return ms_instance;
    }

    public void initSDK() {
    }

    public void login() {
    }

    public void logout() {
    }

    public void exitGame() {
    }

    public void submitExtraData(UserExtraData data) {
    }
}
