/*
 * Callback through which a LoginAccountTask result reaches the login screen.
 */
package com.oppo.usercenter.opensdk.login;

import com.oppo.usercenter.opensdk.parse.LoginAccountTask;

public interface AccountLoginListener {
    public void onLoginCompeleted(LoginAccountTask.LoginResult entity);
}
