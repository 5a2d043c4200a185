/*
 * Runs password recovery as a sequence of step fragments inside one activity and serves as their
 * AccountFindPswListener. onBeforeGetResult shows a progress dialog, and each result callback
 * hides it, then either toasts an error for a null or failed result or moves to another step
 * through mFragmentManager, passing data in a Bundle. The security status received first is stored
 * and read later when a confirmation-code result arrives, so that callback relies on the status
 * having come in. A lost session in the SMS, confirmation-code or question results sends the user
 * back to the account step, while a successful reset ends with a dialog that closes the activity.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.NetErrorUtil;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.parse.FindPswCheckQuestionTask;
import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.parse.FindPswRestPswdTask;
import com.oppo.usercenter.opensdk.parse.FindPswSmsVerifyTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class AccountFindPswActivity extends SDKBaseActivity implements AccountFindPswListener{
	
	/**
	 * Holds the five step fragments in list order and switches between them by index.
	 */
	private FindPswFragmentManager mFragmentManager;
	/**
	 * Kept so that a repeated confirmation-code result can refresh the mobile step in place
	 * instead of opening it again.
	 */
	private FindPswVerifyByMobileFragment mVerifyByMoblieFragment;
	/**
	 * Security status from the account step; jumpToCheckCodeFragment reads its email, mobile and
	 * verifyCode, and it stays null until onGetSecurityStatusResult gets a non-null result.
	 */
	private FindPswCheckStatuTask.GetUserSecurityStatusResult mUserStatusResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource(this, "uc_activity_account_find_psw"));
		initView();
	}

	private void initView(){
		TextView headView = (TextView) findViewById(GetResource.getIdResource(this, "uc_head_view"));
		headView.setOnClickListener(mHeadViewBackListener);
		// The manager receives the steps in this order: account check, verification choice,
		// mobile, security question, reset.
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(FindPswCheckAccountFragment.newInstance(this));
		list.add(FindPswVerifyUserAuthFragment.newInstance(this));
		mVerifyByMoblieFragment = FindPswVerifyByMobileFragment.newInstance(this);
		list.add(mVerifyByMoblieFragment);
		list.add(FindPswVerifyByQuestionFragment.newInstance(this));
		list.add(FindPswResetPswFragment.newInstance(this));
		mFragmentManager = new FindPswFragmentManager(this, getSupportFragmentManager(), 
				list, GetResource.getIdResource(this, "findpsw_content_layout"), headView);
	}

	@Override
	public void onBackPressed() {
		doBackPressed();
	}

	private void doBackPressed(){
		int index = mFragmentManager.getCurrentIndex();
		// From any later step, back returns straight to the account check rather than to the
		// previous step; on the first step it closes the activity.
		if(index>0){
			showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
		}else{
			finish();
		}
	}

	/**
	 * The header view acts as a back button and behaves the same as the system back key.
	 */
	private View.OnClickListener mHeadViewBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			doBackPressed();
		}
	};
	
	/**
	 * Every step change goes through the manager, with a null bundle when the target step needs no
	 * data.
	 */
	private void showNextStepFramgnet(Bundle bundle,int index){
		mFragmentManager.jumpToFargmentByIndex(index, bundle);
	}

	@Override
	public void onBeforeGetResult() {
		showProgressDialog();
	}

	@Override
	public void onGetSecurityStatusResult(FindPswCheckStatuTask.GetUserSecurityStatusResult result) {
		hideProgressDialog();
		// A null result is reported as a server error and leaves the user on the current step.
		if(result == null){
			CustomToast.showToast(this, GetResource.getStringResource(this, 
					"toast_server_error"));
		}else{
			mUserStatusResult = result;
			boolean isEmailAvail = result.isEmailVerifyAvailable();
			boolean isMobileAvail = result.isMobileVerifyAvailable();
			boolean isQuestionAvail = result.isQuestionVerifyAvailable();
			// If none of the three verification ways is available, the flow stops here with a
			// toast; otherwise the whole status is passed to the verification step as a
			// Serializable.
			if(!isEmailAvail && !isMobileAvail && !isQuestionAvail){
				CustomToast.showToast(this, GetResource.getStringResource(this, 
						"toast_verify_user_security_ways_cannot_find_password"));
			}else{
				Bundle bundle = new Bundle();
				bundle.putSerializable("GetUserSecurityStatusResult", result);
				showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_VERIFY_AUTH);
			}
		}
	}

	@Override
	public void onVerifyBySmsCodeResult(FindPswSmsVerifyTask.CheckSecurityAutoCodeResult result) {
		hideProgressDialog();
		if(result == null){
			CustomToast.showToast(this, GetResource.getStringResource(this, 
					"toast_server_error"));
		}else{
			int retCode = result.getResult();
			// Success opens the reset step with the returned verifyCode, and a lost session
			// restarts from the account step. Any other code only toasts, preferring
			// ErrorStringProvider's text and falling back to the server message.
			if(retCode == NetErrorUtil.STATUS_OK){
				jumpToResetPswFramnet(result.verifyCode);
			}else if(retCode == NetErrorUtil.SSO_SESSION_NOT_EXIST){
				String tips = ErrorStringProvider.getErrorMsg(this, result.getResult());
				if(!TextUtils.isEmpty(tips)){
					CustomToast.showToast(this, tips);
				}else{
					CustomToast.showToast(this, result.getResultMsg());
				}
				showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
			}else{
				String tips = ErrorStringProvider.getErrorMsg(this, result.getResult());
				if(!TextUtils.isEmpty(tips)){
					CustomToast.showToast(this, tips);
				}else{
					CustomToast.showToast(this, result.getResultMsg());
				}
			}
		}
	}

	@Override
	public void onGetComfirmCodeResult(FindPswComfirmMsgTask.GetComfirmMsgResult result, boolean toNextStep) {
		hideProgressDialog();
		if(result == null){
			CustomToast.showToast(this, GetResource.getStringResource(this, 
					"toast_server_error"));
		}else{
			int retCode = result.result;
			// Same three-way handling as the SMS result, except that success is routed by channel
			// in jumpToCheckCodeFragment.
			if(retCode == NetErrorUtil.STATUS_OK){
				jumpToCheckCodeFragment(result,toNextStep);
			}else if(retCode == NetErrorUtil.SSO_SESSION_NOT_EXIST){
				String tips = ErrorStringProvider.getErrorMsg(this, retCode);
				if(!TextUtils.isEmpty(tips)){
					CustomToast.showToast(this, tips);
				}else{
					CustomToast.showToast(this, result.resultMsg);
				}
				showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
			}else{
				String tips = ErrorStringProvider.getErrorMsg(this, retCode);
				if(!TextUtils.isEmpty(tips)){
					CustomToast.showToast(this, tips);
				}else{
					CustomToast.showToast(this, result.resultMsg);
				}
			}
		}
	}

	private void jumpToCheckCodeFragment(FindPswComfirmMsgTask.GetComfirmMsgResult result, boolean nextStep){
		if(result != null){
			// channel: 2 email, 1 mobile, 3 security question
			if(result.channel == FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_EMAIL){
				// This channel ends with a dialog whose button closes the activity.
				showFindPswByEmail(mUserStatusResult.email);
			}else if(result.channel == FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_MOBILE){
				// When toNextStep is true, the mobile step opens with both codes and the mobile
				// number; otherwise the fragment already created only receives the new verifyCode.
				if(nextStep){
					Bundle bundle = new Bundle();
					bundle.putString("CheckByMobile_verifyCode", result.verifyCode);
					bundle.putString("CheckByMobile_getSmsVerifyCode", mUserStatusResult.verifyCode);
					bundle.putString("CheckByMobile_mobile", mUserStatusResult.mobile);
					showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_VERIFY_MOBILE);
				}else{
					mVerifyByMoblieFragment.setParamsValue(result.verifyCode);
				}
			}else if(result.channel == FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_SECRETQUESTION){
				// The question step receives its parameters as one Serializable object rather than
				// as separate Bundle strings.
				FindPswCheckQuestionTask.CheckSecurityQuestionParam param = new FindPswCheckQuestionTask.CheckSecurityQuestionParam();
				param.question = result.question;
				param.token = mUserStatusResult .mobile;
				param.verifyCode = result.verifyCode;
				Bundle bundle = new Bundle();
				bundle.putSerializable("CheckSecurityQuestionParam", param);
				showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_VERIFY_QUESITION);
			}
		}
	}

	@Override
	public void onGetResetPswResult(FindPswRestPswdTask.ResetPasswordResult result) {
		hideProgressDialog();
		if(result == null){
			CustomToast.showToast(this, GetResource.getStringResource(this, 
					"toast_server_error"));
		}else{
			// Known codes map to fixed local strings.
			switch(result.result){
				case NetErrorUtil.STATUS_OK :
					showResetSuccessDialog();
					break;
				case NetErrorUtil.NEED_PARAM :
				case NetErrorUtil.FMT_ERROR :
					CustomToast.showToast(this, GetResource.getStringResource(this, 
							"toast_operate_params_error"));
					break;
				case NetErrorUtil.FMT_ERROR_PASSWORD :
					CustomToast.showToast(this, GetResource.getStringResource(this, 
							"fragment_fgtpwd_check_question_format_error"));
					break;
				case NetErrorUtil.SSO_USERID_NOT_EXISTS :
					CustomToast.showToast(this, GetResource.getStringResource(this, 
							"fragment_reset_password_param_error"));
					break;
				case 4002 :
					CustomToast.showToast(this, GetResource.getStringResource(this, 
							"fragment_reset_password_verifycode_error"));
					break;
				case NetErrorUtil.SERVER_ERROR :
					CustomToast.showToast(this, GetResource.getStringResource(this, 
							"toast_server_error"));
					break;
				default :
					// For unlisted codes the server's own message is used first, then
					// ErrorStringProvider, then a generic network error; the SMS and confirmation
					// handlers try ErrorStringProvider first.
					if(!TextUtils.isEmpty(result.resultMsg)){
						CustomToast.showToast(this, result.resultMsg);
					}else{
						String tips = ErrorStringProvider.getErrorMsg(this, result.result);
						if(!TextUtils.isEmpty(tips)){
							CustomToast.showToast(this, tips);
						}else{
							CustomToast.showToast(this, GetResource.getStringResource(this, 
									"toast_net_error"));
						}
					}
					
					break;
			}
		}
	}

	private void showResetSuccessDialog(){
		// Nothing is shown if the activity is already finishing; confirming dismisses the dialog
		// and closes the activity, ending the flow.
		if(!isFinishing()){
			CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
			.setTitle(GetResource.getStringResource(this, "dialog_tips_title"))
			.setMessage(GetResource.getStringResource(this, "dialog_reset_password_content"))
			.setPositiveButton(GetResource.getStringResource(this, "dialog_positive_btn_text"),
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null){
							dialog.dismiss();
						}
						finish();
					}
				}).create();
			dialog.show();
		}
	}
	
	/**
	 * 展示绑定邮箱
	 */
	private void showFindPswByEmail(final String userEmail){
		// Guarded the same way as the reset dialog; its button finishes the activity.
		if(!isFinishing()){
			CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
		            .setTitle(GetResource.getStringResource(this, "dialog_tips_title"))
		            .setMessage(GetResource.getStringResource(this, "dialog_bind_email_success_tips"))
		            .setPositiveButton(GetResource.getStringResource(this,"dialog_positive_btn_text"),
		                    new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	finish();
		                }
		            }).create();
		    dialog.show();
		}
    }

	@Override
	public void onCheckSecurityQuestionResult(FindPswCheckQuestionTask.CheckSecurityQuestionResult result) {
		hideProgressDialog();
		if(result == null){
			CustomToast.showToast(this, GetResource.getStringResource(this, 
					"toast_server_error"));
		}else{
			// Same pattern as the reset result: success goes to the reset step, known codes get
			// fixed strings, and a lost session restarts from the account step.
			switch(result.result){
			case NetErrorUtil.STATUS_OK :
				jumpToResetPswFramnet(result.verifyCode);
				break;
			case NetErrorUtil.NEED_PARAM :
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_operate_params_error"));
				break;
			case 3102 :
				CustomToast.showToast(this, GetResource.getStringResource(this, 
						"fragment_check_security_question_answer_error"));
				break;
			case NetErrorUtil.SERVER_ERROR :
				CustomToast.showToast(this, GetResource.getStringResource(this, 
						"toast_server_error"));
				break;
			case NetErrorUtil.SSO_TOKEN_NOT_EXIST :
				CustomToast.showToast(this, GetResource.getStringResource(this, 
						"fragment_reset_password_param_error"));
				break;
			case NetErrorUtil.SSO_SESSION_NOT_EXIST : {
				String tips = ErrorStringProvider.getErrorMsg(this, result.result);
				if(!TextUtils.isEmpty(tips)){
					CustomToast.showToast(this, tips);
				}else{
					CustomToast.showToast(this, result.resultMsg);
				}
				showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
				break;
			}
			default :
				if(!TextUtils.isEmpty(result.resultMsg)){
					CustomToast.showToast(this, result.resultMsg);
				}else{
					String tips = ErrorStringProvider.getErrorMsg(this, result.result);
					if(!TextUtils.isEmpty(tips)){
						CustomToast.showToast(this, tips);
					}else{
						CustomToast.showToast(this, GetResource.getStringResource(this, 
								"toast_net_error"));
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Shared success path of the SMS and security-question checks; the code they return is passed
	 * on under resetPsw_verifyCode.
	 */
	private void jumpToResetPswFramnet(String verifyCode){
		Bundle bundle = new Bundle();
		bundle.putString("resetPsw_verifyCode", verifyCode);
		showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_RESET_PSW);
	}
}
