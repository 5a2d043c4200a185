/*
 * Callback for the result of an OnKeyRegSetPswTask password submission; the one-key registration
 * activity implements it.
 */
package com.oppo.usercenter.opensdk.register;

import com.oppo.usercenter.opensdk.parse.OnKeyRegSetPswTask;

public interface OneKeyRegSetPswListener{
	
    public void onSubmitPswComplete(OnKeyRegSetPswTask.SubmitPswResult result);

}
