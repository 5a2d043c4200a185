/*
 * Hosts three pages in order and drives them from the callbacks of the mobile-check, code-check
 * and register tasks through AccountRegisterListener. Success moves one page forward and failure
 * shows a toast. After the account is created the register page logs in. onLoginCompeleted then
 * either sends success to the launching app through the Messenger taken from the intent and
 * closes, or opens AccountLoginActivity, whose result is forwarded in onActivityResult. Backing
 * out at any point asks for confirmation and sends a cancel result.
 */
package com.oppo.usercenter.opensdk.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.NetErrorUtil;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.SDKFragmentManager;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.parse.RegisterCodeCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterUserTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.sdk.helper.Constants;

import java.util.ArrayList;
import java.util.List;

public class AccountRegisterActivity extends SDKBaseActivity implements
        AccountRegisterListener, AccountLoginListener {
    
    /**
     * Owns the ordered page list; showNextStepFramgnet advances its current index.
     */
    private SDKFragmentManager mFragmentManager;
    private RegisterCheckCodeFragment mCheckCodeFragment;
    private RegisterUserFragment mRegisterUserFragment;
    /**
     * The caller's reply channel, read once in onCreate. It may be null, in which case no result
     * is sent.
     */
    private Messenger mOuterMessenger;
    /**
     * Kept from the last successful mobile check. onCodeCheckCompeleted adds the verified code to
     * it and passes it on, so a code check must follow a successful mobile check.
     */
    private RegisterMobileCheckTask.RegisterCheckMobileResult mCheckMobileResult;
    /**
     * Stored on every registration callback, including null, so jumpToLoginActivity always sees
     * the latest outcome.
     */
    private RegisterUserTask.RegisterUserResult mRegisterUserResult;
    
    /**
     * The whole head view acts as a back button and asks for confirmation like the system back
     * key.
     */
    private View.OnClickListener mHeadViewBackListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            showCancelAlterDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResource.getLayoutResource(this, "uc_activity_account_register"));
        initDate();
        initcontentView();
    }
    
    private void initDate() {
        Intent mIntent = getIntent();
        mOuterMessenger = mIntent.getParcelableExtra(Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER);
    }
    
    private void initcontentView() {
        View headView = findViewById(GetResource.getIdResource(this, "uc_head_view"));
        headView.setOnClickListener(mHeadViewBackListener);

        // List order fixes the page indices (0 mobile check page, 1 code page, 2 register page).
        // showNextStepFramgnet moves by index + 1, so reordering changes the flow.
        List<Fragment> fragmentLists = new ArrayList<Fragment>();
        fragmentLists.add(RegisterCheckMobileFragment.newInstance(this));
        // The code and register pages are kept in fields because the callbacks call them directly.
        mCheckCodeFragment = RegisterCheckCodeFragment.newInstance(this);
        fragmentLists.add(mCheckCodeFragment);
        mRegisterUserFragment = new RegisterUserFragment(this, this);
        fragmentLists.add(mRegisterUserFragment);
        mFragmentManager = new SDKFragmentManager(this, getSupportFragmentManager(), 
                fragmentLists, GetResource.getIdResource(this, "register_content_layout"));
    }
    
    @Override
    public void onBackPressed() {
        showCancelAlterDialog();
    }
    
    protected void showCancelAlterDialog() {
        // No dialog is built once the activity is finishing, so no window is shown on a closing
        // activity.
        if(!isFinishing()) {
            CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
                    .setTitle(GetResource.getStringResource(this, "dialog_register_title"))
                    .setMessage(GetResource.getStringResource(this, "dialog_register_message"))
                    .setPositiveButton(GetResource.getStringResource(this, "dialog_positive_btn_text"), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming sends a REQ_CANCLE entity with an empty name and token to
                            // the caller before closing.
                            UserEntity registerResult = new UserEntity(Constants.REQ_CANCLE,
                                    "register cancle", "", "");
                            sendRegisterCallback(registerResult);
                            finish();
                        }
                    }).setNegativeButton(GetResource.getStringResource(this, "dialog_negative_btn_text"), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }
    }
    
    /**
     * Example: from the code page at index 1 this opens index 2, passing the bundle along.
     */
    private void showNextStepFramgnet(Bundle data) {
        int currentIndex = mFragmentManager.getCurrentIndex();
        mFragmentManager.jumpToFargmentByIndex(currentIndex + 1, data);
    }

    @Override
    public void onRegisterStart() {
        // The completion callbacks hide this dialog. A successful registration leaves it up until
        // onLoginCompeleted.
        showProgressDialog();
    }

    @Override
    public void onMoblieCheckCompeleted(RegisterMobileCheckTask.RegisterCheckMobileResult result, boolean toNext) {
        hideProgressDialog();
        // The task returns null for a missing or empty reply, a decoding failure or unparsable
        // JSON, and each of these shows the server-error toast.
        if (result == null) {
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
            return;
        }

        // Known status codes map to fixed resource strings; anything else falls to the default
        // branch.
        switch (result.result) {
        case NetErrorUtil.STATUS_OK:
            mCheckMobileResult = result;
            // When toNext is true the flow moves one page forward with the result under "reginfo".
            // When false it stays on the current page, restarts the code page's timers and
            // replaces its stored result.
            if (toNext) {
                Bundle data = new Bundle();
                data.putSerializable("reginfo", result);
                showNextStepFramgnet(data);
            } else {
                mCheckCodeFragment.startTimers();
                mCheckCodeFragment.setCheckMobileResult(result);
            }
            break;
        
        case NetErrorUtil.NEED_PARAM:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_params_error"));
            break;
            
        case NetErrorUtil.SMS_REQUIRED_MORE:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_frequently"));
            break;
        case NetErrorUtil.SERVER_ERROR:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
            break;
        case NetErrorUtil.FMT_ERROR_MOBILE:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_wrong"));
            break;
        case NetErrorUtil.SSO_DUPLICATE_MOBILE_ERROR:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_exist"));
            break;
        case NetErrorUtil.SSO_MOBILENO_NOT_SUPPORT:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_not_support"));
            break;
        // Message fallback order: the server's resultMsg, then ErrorStringProvider's text for the
        // code, then a generic network error.
        default:
            if (!TextUtils.isEmpty(result.resultMsg)) {
                CustomToast.showToast(this, result.resultMsg);
            } else {
                String errorStr = ErrorStringProvider.getErrorMsg(this, result.result);
                if (!TextUtils.isEmpty(errorStr)) {
                    CustomToast.showToast(this, errorStr);
                } else {
                    CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
                }
            }
            break;
        }
    }

    @Override
    public void onCodeCheckCompeleted(RegisterCodeCheckTask.RegisterCheckCodeResult result) {
        hideProgressDialog();
        if (result == null) {
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
            return;
        }
        // Only STATUS_OK advances the flow; every other code leaves the current page in place and
        // only shows a toast.
        switch (result.result) {
        case NetErrorUtil.STATUS_OK:
            // Relies on mCheckMobileResult from an earlier successful mobile check. The verified
            // code is copied onto it so the next page gets the number and code in one object.
            mCheckMobileResult.verifyCode = result.verifyCode;
            Bundle data = new Bundle();
            data.putSerializable("reginfo", mCheckMobileResult);
            // regautoCode is the auth code the code-check task was given, echoed back from its
            // params rather than from the server.
            data.putString("regautoCode", result.regautoCode);
            showNextStepFramgnet(data);
            break;
        case NetErrorUtil.SSO_VERIFYCODE_ERROR:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_smscode_error"));
            break;
        case NetErrorUtil.SERVER_ERROR:
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
            break;
        default:
            if (!TextUtils.isEmpty(result.resultMsg)) {
                CustomToast.showToast(this, result.resultMsg);
            } else {
                String errorStr = ErrorStringProvider.getErrorMsg(this, result.result);
                if (!TextUtils.isEmpty(errorStr)) {
                    CustomToast.showToast(this, errorStr);
                } else {
                    CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
                }
            }
            break;
        }
    }

    @Override
    public void onRegUserCompeleted(RegisterUserTask.RegisterUserResult result) {
        // Assigned before the null check so a failed call also clears any earlier result.
        mRegisterUserResult = result;
        if (result == null) {
            hideProgressDialog();
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
            return;
        }
        switch (result.result) {
        case NetErrorUtil.STATUS_OK:
            // The progress dialog stays up here and is hidden in onLoginCompeleted.
            // result.password is the initPswd that RegisterUserTask copied from its request.
            mRegisterUserFragment.autoLogin(this, result.username, result.password);
            break;
        case NetErrorUtil.FMT_ERROR_MOBILE:
            hideProgressDialog();
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_wrong"));
            break;
        case NetErrorUtil.FMT_ERROR_PASSWORD:
            hideProgressDialog();
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_password_format_error"));
            break;
        case NetErrorUtil.SSO_DUPLICATE_MOBILE_ERROR:
            hideProgressDialog();
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_mobile_exist"));
            break;
        case NetErrorUtil.NEED_PARAM:
            hideProgressDialog();
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_params_error"));
            break;
        case NetErrorUtil.SSO_VERIFYCODE_ERROR:
            hideProgressDialog();
            // Unlike the default branch, this shows resultMsg directly with no fallback text.
            CustomToast.showToast(this, result.resultMsg);
            break;
        case 4002:
            hideProgressDialog();
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_register_info_miss"));
            break;
        case NetErrorUtil.SERVER_ERROR:
            hideProgressDialog();
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
            break;
        default:
            hideProgressDialog();
            if (!TextUtils.isEmpty(result.resultMsg)) {
                CustomToast.showToast(this, result.resultMsg);
            } else {
                String errorStr = ErrorStringProvider.getErrorMsg(this, result.result);
                if (!TextUtils.isEmpty(errorStr)) {
                    CustomToast.showToast(this, errorStr);
                } else {
                    CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
                }
            }
            break;
        }
    }

    @Override
    public void onLoginCompeleted(LoginAccountTask.LoginResult result) {
        // Reports 30001001 with name and token only for login code 1001. Any other outcome means
        // the account exists but login failed, so the login screen is opened with the registration
        // details, and this screen stays to forward its result in onActivityResult.
        hideProgressDialog();
        if (result != null && result.resultCode == NetErrorUtil.STATUS_OK) {
            UserEntity registerResult = new UserEntity(Constants.REQ_SUCCESS,
                    "regitser and login success", result.userName, result.token);
            sendRegisterCallback(registerResult);
            finish();
        } else {
            CustomToast.showToast(AccountRegisterActivity.this, GetResource.getStringResource(AccountRegisterActivity.this, "toast_register_success_to_login"));
            jumpToLoginActivity();
        }
    }
    
    /**
     * Sends the entity as a Message with what MSG_WHAT_FOR_REQ_REGITSER and the entity under
     * EXTRA_RESULT_USERCENTER_QUICK_REGISTER. Any exception from send, such as a RemoteException
     * when the receiving side is gone, is printed and dropped, and all three callers finish
     * regardless.
     */
    private void sendRegisterCallback(UserEntity registerResult) {
        if (mOuterMessenger!= null) {
            Message retMessage = Message.obtain(null, Constants.MSG_WHAT_FOR_REQ_REGITSER);
            Bundle bundle = new Bundle();
            bundle.putParcelable(Constants.EXTRA_RESULT_USERCENTER_QUICK_REGISTER, registerResult);
            retMessage.setData(bundle);
            try {
                mOuterMessenger.send(retMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void jumpToLoginActivity() {
        // Does nothing when no registration result is stored, leaving the user on this screen
        // after the toast.
        if (mRegisterUserResult != null) {
            Intent intent = new Intent(AccountRegisterActivity.this, AccountLoginActivity.class);
            RegSuccessEntity regEntity = new RegSuccessEntity();
            // Gives the login screen the new account's ssoid as uid, the username, the initPswd
            // kept as password and the verify code, with isModified set to 0.
            regEntity.setIsModified(0);
            regEntity.setUid(mRegisterUserResult.ssoid);
            regEntity.setUsername(mRegisterUserResult.username);
            regEntity.setPassword(mRegisterUserResult.password);
            regEntity.setVerifyCode(mRegisterUserResult.verifyCode);
            intent.putExtra("AccountLoginActivity.register.info", regEntity);
            // Request code 10101 must match the check in onActivityResult, or the login result is
            // never forwarded.
            startActivityForResult(intent, 10101);
        }
    } 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is forwarded and closes this screen. Any other return from
        // the login screen comes back here with the flow still open.
        if (requestCode == 10101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                UserEntity registerResult = data
                        .getParcelableExtra(Constants.EXTRA_RESULT_USERCENTER_QUICK_REGISTER);
                sendRegisterCallback(registerResult);
                super.finish();
               
            }
        }
    }

}
