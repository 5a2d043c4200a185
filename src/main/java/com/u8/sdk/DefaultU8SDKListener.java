/*
 * Implements every IU8SDKListener callback with an empty body, so a subclass can override only the
 * events it cares about and ignore the rest.
 */
package com.u8.sdk;

import com.u8.sdk.verify.UToken;

public class DefaultU8SDKListener implements IU8SDKListener{
	@Override
    public void onShowGameExitUI(){
    }
	@Override
    public void onResult(int code, String msg){
    }

	@Override
	public void onInitResult(InitResult result) {

	}

	@Override
	public void onLoginResult(String jsonData) {

	}

	@Override
	public void onPayResult(PayResult result) {

	}

	@Override
	public void onAuthResult(UToken token) {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onSwitchAccount() {

	}

	/**
	 * Both switch-account overloads are required by the interface, and both do nothing here.
	 */
	@Override
	public void onSwitchAccount(String jsonData) {

	}

	@Override
	public void onExitingGame() {

	}

}
