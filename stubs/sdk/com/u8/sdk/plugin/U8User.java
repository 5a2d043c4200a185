// Stands in for the U8 SDK's user plugin, with no channel account behind it. A login answers, on
// the main thread, by the outcome a test may choose in `loginOutcome`: SUCCESS (the default) logs in
// the device's one account (user 1) with a new session token; CANCEL answers code 6 (login
// cancelled). The channel has no exit screen: exit() leaves the player in the game. Role data is
// recorded nowhere.
package com.u8.sdk.plugin;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.verify.UToken;

import java.util.UUID;

public class U8User {

    public enum LoginOutcome {
        SUCCESS, CANCEL
    }

    public static LoginOutcome loginOutcome = LoginOutcome.SUCCESS;

    private static final U8User ms_instance = new U8User();

    public static U8User getInstance() {
        return ms_instance;
    }

    public void login() {
        switch (loginOutcome) {
            case SUCCESS:
                UToken token = new UToken(true, 1, UUID.randomUUID().toString());
                U8SDK.getInstance().onLoginResult("{\"userID\":" + token.getUserID() + ",\"token\":\"" + token.getToken() + "\"}", token);
                break;
            case CANCEL:
                U8SDK.getInstance().onResult(6, "login canceled");
                break;
        }
    }

    public void exit() {
    }

    public void submitExtraData(UserExtraData extraData) {
    }
}
