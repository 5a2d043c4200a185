/*
 * Runs the last step of a one-key registration: the user chooses a password for a mobile number
 * checked by an earlier step, and that number arrives in the launching Intent together with a
 * Messenger. Once the clause box is ticked and the password passes the format and network checks,
 * an OnKeyRegSetPswTask submits the encrypted password. On success, tryAutoLogin signs a
 * LoginAccountTask, and its result goes back through the Messenger as a UserEntity. mPsw holds the
 * plain password between the submit step and the login step. The progress dialog shown at submit
 * stays up until the submit-failure path or the login callback hides it.
 */
package com.oppo.usercenter.opensdk.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.NetErrorUtil;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.parse.CheckRegResultTask;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.parse.OnKeyRegSetPswTask;
import com.oppo.usercenter.opensdk.security.MyCoder;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.StringUtil;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;
import com.oppo.usercenter.sdk.helper.Constants;

public class OneKeyRegSetPswActivity extends SDKBaseActivity implements View.OnClickListener,
        OneKeyRegSetPswListener,AccountLoginListener{

    /**
     * Password input, capped at 16 characters in initView.
     */
    private InputView mInputView;

    /**
     * Plain password as typed, saved by startSubmitPswTask so that tryAutoLogin can hash it after
     * the submit succeeds.
     */
    private String mPsw;

    private CheckBox mCheckBox;
 
    /**
     * Reply channel supplied by the caller in the Intent. Success and cancel are both posted to it
     * as a Message with what 0 and a UserEntity as obj. When it is absent, results are dropped.
     */
    private Messenger mOutMessenger;
  
    /**
     * Built from Intent extras in initData. Of its fields, only mobile is read later, as the login
     * name and as input to the password encryption and the login signature.
     */
    private CheckRegResultTask.CheckRegResult mCheckRegResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResource.getLayoutResource(mActivity, "uc_set_psw_layout"));
        // initData must run before initView, because initView reads mCheckRegResult.mobile.
        initData();
        initView();
    }

    /**
     * Copies the check result from the Intent extras; resultCode falls back to -1 when the extra
     * is missing.
     */
    private void initData() {
       Intent intent = getIntent();
       if (intent != null) {
           //get the Messenger object from the info we get.
           mOutMessenger = intent.getParcelableExtra(
                   Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER);
           mCheckRegResult = new CheckRegResultTask.CheckRegResult();
           //Get the result code of the reg_info_check process
           mCheckRegResult.resultCode = intent
                   .getIntExtra("resultCode", -1);
           //Get the result msg of the reg_info_check process
           mCheckRegResult.resultMsg = intent
                   .getStringExtra("resultMsg");        
           //Get the mobile phone number
           mCheckRegResult.mobile = intent
                   .getStringExtra("mobile");
       } else {
    	   finish();
       }
    }

    private void initView() {
        TextView userName = (TextView) findViewById(GetResource.getIdResource(mActivity,
                "text_reg_success_account"));
        // With no mobile number, the account line is hidden instead of showing a format string
        // with nothing in it.
        if (!TextUtils.isEmpty(mCheckRegResult.mobile)) {
            // The string resource is formatted with the mobile number and parsed as HTML, so
            // markup in the resource is rendered.
            userName.setText(Html.fromHtml(getString(
                    GetResource.getStringResource(mActivity, "fragment_register_account_name"),
                    mCheckRegResult.mobile)));
        } else {
            userName.setVisibility(View.GONE);
        }
        mCheckBox = (CheckBox) findViewById(GetResource.getIdResource(mActivity,
                "register_attention_matter_agree"));
        TextView registerHint = (TextView) findViewById(GetResource.getIdResource(mActivity,
                "register_clause"));
        registerHint.setOnClickListener(this);

        mInputView = (InputView) findViewById(GetResource.getIdResource(mActivity,
                "register_password_input_view"));
        mInputView.setMaxLenght(16);

        findViewById(GetResource.getIdResource(mActivity, "submit_psw")).setOnClickListener(this);
        
        // Tapping the header goes through the same confirm-before-leaving path as the back key.
        findViewById(GetResource.getIdResource(mActivity, "uc_head_view")).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
    	// Back never leaves directly; it always asks for confirmation first.
    	showCancelAlterDialog();     
    }

    private void sendCancleCallback() {
        UserEntity userEntity = new UserEntity(Constants.REQ_CANCLE,
                "register cancle", "", "");
        sendLoginCallback(userEntity);
    }

    /**
     * Does nothing when no Messenger was passed. A RemoteException from send is only logged, so
     * the activity carries on either way.
     */
    private void sendLoginCallback(UserEntity userEntity) {    
        if(mOutMessenger!=null){
			Message msg = Message.obtain(null, 0,userEntity);
			try {
				mOutMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Checks run in order and stop at the first failure: clause agreement, empty password,
     * StringUtil.isPswFormat, then network. The task starts only when UcSdkUtil.showNetWorkError
     * returns false.
     */
    private void submitPsw() {
        String psw = mInputView.getInputContent();
        if( !mCheckBox.isChecked()) {
            CustomToast.showToast(mActivity, getString(GetResource.getStringResource(mActivity, "toast_register_mobile_not_read")));
        } else if (TextUtils.isEmpty(psw)) {
            mInputView.inputFocus();
            CustomToast.showToast(mActivity,
                    GetResource.getStringResource(mActivity, "toast_register_password_empty"));
        } else if (!StringUtil.isPswFormat(psw,this)) {
            // Only refocuses the input; this branch shows no toast of its own.
            mInputView.inputFocus();
        } else if(!UcSdkUtil.showNetWorkError(mActivity)){
            startSubmitPswTask(psw);  
        }
    }

    private void jumpToRegClauseActivity() {
          Intent intent = new Intent(mActivity, RegisterClauseActivity.class);
          startActivity(intent);
      }

    @Override
	public void onClick(View v) {
        // Three separate if checks rather than else-if. Each resource id is looked up by name on
        // every click.
        int id = v.getId();
        if (id == GetResource.getIdResource(mActivity, "register_clause")) {
            jumpToRegClauseActivity();
        }
        if (id == GetResource.getIdResource(mActivity, "submit_psw")) {
        	submitPsw();
        }
        if (id == GetResource.getIdResource(mActivity, "uc_head_view")) {
        	onBackPressed();
        }
    }

    /**
     * Shows the progress dialog, then encrypts the password with MyCoder.encryptPwd keyed by the
     * mobile. cipherText encrypts the mobile followed by that encrypted password: mobile M and
     * encrypted password E give the string ME before encryptCertification. String.valueOf turns a
     * null mobile into the text null rather than throwing.
     */
    private void startSubmitPswTask(String password) {
    	showProgressDialog();
        mPsw = mInputView.getInputContent();
        String psw = MyCoder.encryptPwd(mCheckRegResult.mobile, mPsw);
        OnKeyRegSetPswTask.SubmitPswParams params = new OnKeyRegSetPswTask.SubmitPswParams();
        params.userFrom = "3012";
        params.password = psw;
        
        params.cipherText = MyCoder.encryptCertification(new StringBuilder(String.valueOf(mCheckRegResult.mobile))
                .append(psw).toString());
       
        // The activity is both the context and the listener, so the result comes back in
        // onSubmitPswComplete.
        OnKeyRegSetPswTask submitPswTask = new OnKeyRegSetPswTask(this,this);
        submitPswTask.executeCompat(params);
    }

    @Override
    public void onSubmitPswComplete(OnKeyRegSetPswTask.SubmitPswResult result) {       
        CustomToast.showToast(mActivity,
                GetResource.getStringResource(mActivity, "submit psw completed"));
        if (result.resultCode == NetErrorUtil.STATUS_OK) {            
            tryAutoLogin();
        } else {
            if (result.resultMsg != null) {
            	CustomToast.showToast(mActivity, result.resultMsg);
            	hideProgressDialog();
            } else {
            	CustomToast.showToast(mActivity,
                        GetResource.getStringResource(mActivity, "one_key_reg_set_psw_fail"));
            	hideProgressDialog();
            }
            
        }
    }
  
    /**
     * Logs in with the new password. passWord is the MD5 of mPsw's bytes, taken in the platform
     * default charset. sign is HmacHelper.signMD5 over appKey + mobile + that hash, keyed by the
     * app secret: app key K, mobile M and hash H sign the string KMH.
     */
    public void tryAutoLogin() {
    	LoginAccountTask.LoginParams params = new LoginAccountTask.LoginParams();  		
    	String appKey = ApkInfoHelper.getAppKey(this);
        String sign = ApkInfoHelper.getAppSecret(this);
        String psw = UcSdkUtil.getMD5(mPsw.getBytes());
    	params.loginName = mCheckRegResult.mobile;
    	params.passWord =   psw; 
        params.appKey = appKey;
        String loginSign = new StringBuilder(String.valueOf(appKey)).append(mCheckRegResult.mobile).append(psw).toString();
        params.sign = HmacHelper.signMD5(loginSign, sign);
        params.isVerifyCode = "2";
        params.verifyCode = "";
        LoginAccountTask loginTask = new LoginAccountTask(this,this);
        loginTask.executeCompat(params);
        
	}
    
	@Override
	public void onLoginCompeleted(LoginAccountTask.LoginResult result) {
		hideProgressDialog();
		if (result != null) {
            switch (result.resultCode) {
            case NetErrorUtil.STATUS_OK:
					UserEntity userEntity = new UserEntity(
							Constants.REQ_SUCCESS,
							"regitser and login success", result.userName,
							result.token);
					sendLoginCallback(userEntity);

					finish();
				break;
            default:
                int resultCode = result.resultCode;
                String errorStr = result.resultMsg;
                if (errorStr != null) {
                    CustomToast.showToast(this, errorStr);
                } else {
                    CustomToast.showToast(this,
                            getString(GetResource.getStringResource(this, "error_unknown")));
                }
                break;
            }
        } else {
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_login_error"));
        }
	}

	/**
	 * Returns early when the activity is already finishing, so no dialog is built for a closing
	 * window. The positive button reports a cancel and closes; the negative button only dismisses
	 * the dialog.
	 */
	protected void showCancelAlterDialog() {
        if (isFinishing()) {
            return;
        }
        
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this)
                .setTitle(GetResource.getStringResource(this, "dialog_register_title"))
				.setMessage(GetResource.getStringResource(this, "dialog_register_message"))
				.setPositiveButton(GetResource.getStringResource(this, "dialog_positive_btn_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cancel is sent before finish, so the caller hears that
                                // registration was abandoned before this screen goes away.
                                sendCancleCallback();
                                finish();
                            }
                        })
				.setNegativeButton(GetResource.getStringResource(this, "dialog_negative_btn_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        CustomAlertDialog cancelDialog = builder.create();
        cancelDialog.show();
    }
}
