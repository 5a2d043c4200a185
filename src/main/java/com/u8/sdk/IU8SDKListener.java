/*
 * Callback set for SDK outcomes: init, login, payment, auth token, logout, account switch and
 * exit, plus a generic code-and-message result.
 */
package com.u8.sdk;

import com.u8.sdk.verify.UToken;

public interface IU8SDKListener {


    public void onInitResult(InitResult result);

    public void onLoginResult(String jsonData);

    //支付结果回调到这里
    public void onPayResult(PayResult result);

    public void onAuthResult(UToken token);


    public void onLogout();
    public void onSwitchAccount();
    /**
     * An overload of the switch callback that carries JSON data, unlike the one above.
     */
    public void onSwitchAccount(String jsonData);
    public void onExitingGame();





	void onShowGameExitUI();
    void onResult(int code, String msg);
}
