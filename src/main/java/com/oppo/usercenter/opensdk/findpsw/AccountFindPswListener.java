/*
 * Callback contract between the password-recovery step fragments and their host. onBeforeGetResult
 * announces that a request is starting, and each other method delivers one kind of result; the
 * host treats a null result as a server error.
 */
package com.oppo.usercenter.opensdk.findpsw;

import com.oppo.usercenter.opensdk.parse.FindPswCheckQuestionTask;
import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.parse.FindPswRestPswdTask;
import com.oppo.usercenter.opensdk.parse.FindPswSmsVerifyTask;

public interface AccountFindPswListener {
	/**
	 * The host shows a progress dialog here, and every result callback hides it again.
	 */
	void onBeforeGetResult();
	void onGetSecurityStatusResult(FindPswCheckStatuTask.GetUserSecurityStatusResult result);
	void onVerifyBySmsCodeResult(FindPswSmsVerifyTask.CheckSecurityAutoCodeResult result);
	void onGetResetPswResult(FindPswRestPswdTask.ResetPasswordResult result);
	void onCheckSecurityQuestionResult(FindPswCheckQuestionTask.CheckSecurityQuestionResult result);
	/**
	 * toNextStep chooses between moving to the mobile step and refreshing it in place.
	 */
	void onGetComfirmCodeResult(FindPswComfirmMsgTask.GetComfirmMsgResult result, boolean toNextStep);
}
