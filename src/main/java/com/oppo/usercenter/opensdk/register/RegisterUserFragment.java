/*
 * Runs the password-setting step of phone registration. onResume takes the checked-mobile result
 * and auth code from the fragment arguments and shows the mobile number. The checkbox and its
 * label toggle password masking. The next button validates the password and, if the network check
 * passes, encrypts it with MyCoder and starts a RegisterUserTask that reports to the register
 * listener. autoLogin separately runs a LoginAccountTask for the login listener. Both tasks are
 * kept in fields so that a new start or onDestroy can cancel one that is running.
 */
package com.oppo.usercenter.opensdk.register;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterUserTask;
import com.oppo.usercenter.opensdk.security.MyCoder;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

public class RegisterUserFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private InputView mInputView;
    private TextView mRegMobileTxt;
    private CheckBox mShowPsdBox;
    /**
     * Filled in onResume; its mobile and verifyCode feed the registration request built in
     * clickValidate.
     */
    private RegisterMobileCheckTask.RegisterCheckMobileResult mCheckMobileResult;
    private RegisterUserTask mRegisterUserTask;
    private LoginAccountTask mLoginAccountTask;
    
    /**
     * Overwritten in onResume from the "regautoCode" argument whenever arguments exist.
     */
    private String mAuthCode = "";
    
    private AccountRegisterListener mRegisterListener;
    private AccountLoginListener mLoginListener;
    
    public RegisterUserFragment() {
    }

    /**
     * Listeners passed here take precedence, because onAttach only fills in those that are still
     * null.
     */
    public RegisterUserFragment(AccountRegisterListener register, AccountLoginListener login) {
        this.mRegisterListener = register;
        this.mLoginListener = login;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to the host activity for each listener interface it implements, so the
        // no-argument constructor still works when the activity is the listener.
        if (mRegisterListener == null && activity instanceof AccountRegisterListener) {
            mRegisterListener = (AccountRegisterListener) activity;
        }
        if (mLoginListener == null && activity instanceof AccountLoginListener) {
            mLoginListener = (AccountLoginListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(GetResource.getLayoutResource(getActivity(), "uc_fragment_register_set_password"), container, false);
        mRegMobileTxt = (TextView) view.findViewById(GetResource.getIdResource(getActivity(), "text_reg_success_account"));
        mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(), "register_password_input_view"));
        mShowPsdBox = (CheckBox) view.findViewById(GetResource.getIdResource(getActivity(), "register_show_pwd_checkbox"));
        mShowPsdBox.setOnCheckedChangeListener(this);

        TextView showPsdTV = (TextView) view.findViewById(GetResource.getIdResource(getActivity(), "register_show_pwd_tv"));
        showPsdTV.setOnClickListener(this);

        Button nextStepBtn = (Button) view.findViewById(GetResource.getIdResource(getActivity(), "register_check_mobile_btn"));
        nextStepBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInputView.inputFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Arguments are read on every resume, so mCheckMobileResult and mAuthCode are set before
        // any click reaches clickValidate.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCheckMobileResult = (RegisterMobileCheckTask.RegisterCheckMobileResult) bundle.getSerializable("reginfo");
            mAuthCode = bundle.getString("regautoCode");
        } else {
            // Without arguments an empty result is used, and mAuthCode keeps its previous value.
            mCheckMobileResult = new RegisterMobileCheckTask.RegisterCheckMobileResult();
        }

        initViews(mCheckMobileResult.mobile);
    }
    

    @Override
    public void onDestroy() {
        // Cancels any task that is still running so that neither keeps working after the fragment
        // is destroyed.
        cancelRegisterUserTask();
        cancelLoginTask();
        super.onDestroy();
    }

    private void initViews(String mobile) {
        // A non-empty mobile is inserted into the fragment_register_account_name string and
        // rendered as HTML. An empty or null mobile hides the label instead.
        if (!TextUtils.isEmpty(mobile)) {
            String format = getActivity().getString(GetResource.getStringResource(getActivity(), "fragment_register_account_name"), mobile);
            mRegMobileTxt.setText(Html.fromHtml(format));
        } else {
            mRegMobileTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, the password is shown as plain text; when unchecked, it is masked with the
        // password transformation.
        if (mShowPsdBox.isChecked()) {
            mInputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mInputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // After the transformation changes, the cursor is put at the end of the text, or at 0 when
        // there is no content.
        String edtx = mInputView.getInputContent();
        if (edtx != null) {
            mInputView.setSelection(edtx.length());
        } else {
            mInputView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == GetResource.getIdResource(getActivity(), "register_show_pwd_tv")) {
            // Tapping the label flips the checkbox, which fires onCheckedChanged and updates the
            // masking.
            mShowPsdBox.setChecked(!mShowPsdBox.isChecked());
        } else if (id == GetResource.getIdResource(getActivity(), "register_check_mobile_btn")) {
            clickValidate();
        }
    }

    /**
     * Checks run in order: empty, then format, then network. An empty or badly formatted password
     * refocuses the input and shows a toast. The request is built only when
     * UcSdkUtil.showNetWorkError returns false.
     */
    private void clickValidate() {
        String password = mInputView.getInputContent();
        Context context = getActivity();
        if (TextUtils.isEmpty(password)) {
            mInputView.inputFocus();
            CustomToast.showToast(context, GetResource.getStringResource(getActivity(), "toast_register_password_empty"));
        } else if (!PatternFactory.create("^[a-zA-Z0-9\\_]{6,16}$").matcher(password).find()) {
            mInputView.inputFocus();
            CustomToast.showToast(context, GetResource.getStringResource(getActivity(), "toast_register_password_format_error"));
        } else if (!UcSdkUtil.showNetWorkError(context)) {
            if (mRegisterListener != null) {
                mRegisterListener.onRegisterStart();
            }

            RegisterUserTask.RegisterUserParams params = new RegisterUserTask.RegisterUserParams();
            params.mobile = mCheckMobileResult.mobile;
            params.verifyCode = mCheckMobileResult.verifyCode;
            params.authCode = mAuthCode;

            params.initPswd = password;
            // initPswd keeps the plain password, and password holds MyCoder.encryptPwd of it,
            // keyed by the mobile. ciphertext is the Base64 MD5 of the mobile followed by that
            // encrypted password.
            String encryptPwd = MyCoder.encryptPwd(params.mobile, params.initPswd);
            params.password = encryptPwd;
            params.ciphertext = MyCoder.encryptCertification(params.mobile + encryptPwd);
            startRegisterUserTask(params);
        }

    }
    
    private void startRegisterUserTask(RegisterUserTask.RegisterUserParams params) {
        cancelRegisterUserTask();
        mRegisterUserTask = new RegisterUserTask(mRegisterListener);
        mRegisterUserTask.executeCompat(new RegisterUserTask.RegisterUserParams[]{params});
    }

    private void cancelRegisterUserTask() {
        // Only a task in RUNNING state is cancelled and cleared; a pending or finished task keeps
        // its reference.
        if(mRegisterUserTask != null && mRegisterUserTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRegisterUserTask.cancel(true);
            mRegisterUserTask = null;
        }
    }
    
    /**
     * Hashes the password with UcSdkUtil.getMD5 over its default-charset bytes. It then signs
     * appKey + userName + hash with the app secret via HmacHelper.signMD5 and runs a
     * LoginAccountTask that reports to mLoginListener. A null psw throws before any task starts.
     */
    public void autoLogin(Context context,String userName, String psw) {
        cancelLoginTask();
        psw = UcSdkUtil.getMD5(psw.getBytes());
        LoginAccountTask.LoginParams params = new LoginAccountTask.LoginParams();
        params.loginName = userName;
        params.passWord = psw;
        final String appKey = ApkInfoHelper.getAppKey(context);
        final String appSecret = ApkInfoHelper.getAppSecret(context);
        params.appKey = appKey;
        final String signString = HmacHelper.signMD5(appKey + userName + psw, appSecret);
        params.sign = signString;
        params.isVerifyCode = "2";
        params.verifyCode = "";
        // The app key and secret come from the context argument, but the task itself is built with
        // getActivity().
        mLoginAccountTask = new LoginAccountTask(getActivity(), mLoginListener);
        mLoginAccountTask.executeCompat(new LoginAccountTask.LoginParams[]{params});
    }
    
    private void cancelLoginTask() {
        if(mLoginAccountTask != null && mLoginAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoginAccountTask.cancel(true);
            mLoginAccountTask = null;
        }
    }
}
