/*
 * Verifies the account by SMS code. The mobile number and the verify codes come from the fragment
 * arguments and are read on every resume, which also restarts a 60-second wait on the send button.
 * The send button requests a new SMS through FindPswComfirmMsgTask, and the next-step button
 * submits the typed code through FindPswSmsVerifyTask. Both tasks share the listener, which is
 * told before each request. Each task is cancelled before its replacement starts and again on
 * destroy.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.parse.FindPswSmsVerifyTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;
import com.oppo.usercenter.opensdk.widget.WaitTimeButton;

/**
 * 根据手机号码认真
 *
 */
public class FindPswVerifyByMobileFragment extends Fragment implements View.OnClickListener {
    private InputView mMobileInput;
    private InputView mAutoCodeInput;
    private WaitTimeButton mWaitTimeButton;

    // 任务
    private FindPswSmsVerifyTask mVerifySmsCodeTask;
    private FindPswComfirmMsgTask mGetComfirmMsgTask;
    /**
     * Set per instance by newInstance, or taken from the hosting activity when it is recreated.
     */
    private AccountFindPswListener mFindPswListener;
    /**
     * This is the verify code sent with a new-SMS request. It comes from arguments on resume.
     */
    private String mGetMsgVerifyCode;
    /**
     * This is the verify code sent with the SMS-code check. setParamsValue sets it, but a resume
     * with arguments replaces it.
     */
    private String mNextVerifyCode;
    /**
     * This is the token in both requests. It comes only from the "CheckByMobile_mobile" argument
     * and never from the mobile input field.
     */
    private String mMobile;

    public static FindPswVerifyByMobileFragment newInstance(AccountFindPswListener findPswListener) {
        FindPswVerifyByMobileFragment result = new FindPswVerifyByMobileFragment();
        result.mFindPswListener = findPswListener;
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mFindPswListener == null && activity instanceof AccountFindPswListener) {
            mFindPswListener = (AccountFindPswListener) activity;
        }
    }

    /**
     * When the fragment has arguments, the next onResume overwrites this value. It becomes null if
     * the "CheckByMobile_verifyCode" key is absent.
     */
    public void setParamsValue(String verifyCode) {
        mNextVerifyCode = verifyCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(GetResource.getLayoutResource(getActivity(), "uc_fragment_findpsw_verify_by_mobile"), container,
                false);
        mMobileInput = (InputView) result.findViewById(GetResource.getIdResource(getActivity(),
                "activity_bind_mobile_et_mobile"));
        mAutoCodeInput = (InputView) result.findViewById(GetResource.getIdResource(getActivity(),
                "activity_bind_mobile_et_smscode"));
        mAutoCodeInput.setMaxLenght(4);
        mWaitTimeButton = (WaitTimeButton) result.findViewById(GetResource.getIdResource(getActivity(),
                "fragment_bind_mobile_bt_send"));
        mWaitTimeButton.setOnClickListener(this);
        result.findViewById(GetResource.getIdResource(getActivity(),
                "fragment_register_nextstep_btn")).setOnClickListener(this);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle data = getArguments();
        if (data != null) {
            // These values are read on every resume, so argument values replace anything stored
            // earlier. A missing key yields null for that field.
            mNextVerifyCode = data.getString("CheckByMobile_verifyCode");
            mGetMsgVerifyCode = data.getString("CheckByMobile_getSmsVerifyCode");
            mMobile = data.getString("CheckByMobile_mobile");
        }
        initViews(mMobile);
    }

    private void initViews(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            mMobileInput.setInputText(mobile);
        }
        mMobileInput.setDelImgVisibility(View.INVISIBLE);
        mAutoCodeInput.inputFocus();
        // The wait timer restarts with 60 on every resume, not only when the fragment is first
        // shown.
        mWaitTimeButton.startTimer(60);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCheckCodeTask();
        cancelGetMsgTask();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sending a new SMS requires only a non-empty mobile field and a working network. The
        // request itself carries mMobile, not the text typed in the field.
        if (id == GetResource.getIdResource(getActivity(), "fragment_bind_mobile_bt_send")) {
            if (checkMobileInput()) {
                UcSdkUtil.hideSoftInput(getActivity());
                getComfirmMsg(mGetMsgVerifyCode, FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_MOBILE);
            }
        } else if (id == GetResource.getIdResource(getActivity(),
                "fragment_register_nextstep_btn")) {
            if (checkInput()) {
                // 请求
                requestCheckAutoCode();
            }
        }
    }

    private void requestCheckAutoCode() {
        FindPswSmsVerifyTask.CheckSecurityAutoCodeParam param =
                new FindPswSmsVerifyTask.CheckSecurityAutoCodeParam();
        // The token is the mobile number from arguments, verifyCode is the step code, and authCode
        // is the digits the user typed.
        param.token = mMobile;
        param.verifyCode = mNextVerifyCode;
        param.authCode = mAutoCodeInput.getInputContent();
        startCheckCodeTask(param);
    }

    /**
     * 发送验证码请求
     *
     * @param verifycode
     * @param channel
     */
    private void getComfirmMsg(String verifycode, int channel) {
        FindPswComfirmMsgTask.GetComfirmMsgParam param = new FindPswComfirmMsgTask.GetComfirmMsgParam();
        mGetMsgVerifyCode = verifycode;
        param.token = mMobile;
        param.verifyCode = verifycode;
        param.channel = channel;
        startGetMsgTask(param);
    }

    /**
     * 获取短信的异步请求
     *
     * @param param
     */
    private void startGetMsgTask(FindPswComfirmMsgTask.GetComfirmMsgParam param) {
        if (mFindPswListener != null) {
            mFindPswListener.onBeforeGetResult();
        }
        // The listener is told before the previous request is cancelled. After that, only this new
        // request is held in mGetComfirmMsgTask.
        cancelGetMsgTask();
        mGetComfirmMsgTask = new FindPswComfirmMsgTask(mFindPswListener);
        mGetComfirmMsgTask.setNextStepVaule(false);
        mGetComfirmMsgTask.executeCompat(param);
    }

    private void cancelGetMsgTask() {
        // Only a RUNNING task is cancelled and cleared. A finished one stays referenced until the
        // next start replaces it.
        if (mGetComfirmMsgTask != null && mGetComfirmMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetComfirmMsgTask.cancel(true);
            mGetComfirmMsgTask = null;
        }
    }

    /**
     * 短信验证的异步请求
     *
     * @param param
     */
    private void startCheckCodeTask(FindPswSmsVerifyTask.CheckSecurityAutoCodeParam param) {
        if (mFindPswListener != null) {
            mFindPswListener.onBeforeGetResult();
        }
        cancelCheckCodeTask();
        // Each submit builds a new task with the current listener, after any running check has
        // been cancelled above.
        mVerifySmsCodeTask = new FindPswSmsVerifyTask(mFindPswListener);
        mVerifySmsCodeTask.executeCompat(param);
    }

    private void cancelCheckCodeTask() {
        if (mVerifySmsCodeTask != null && mVerifySmsCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mVerifySmsCodeTask.cancel(true);
            mVerifySmsCodeTask = null;
        }
    }

    /**
     * 判断手机号码的输入是否有问题
     *
     * @return
     */
    private boolean checkMobileInput() {
        boolean result = false;
        String mobile = mMobileInput.getInputContent();
        if (TextUtils.isEmpty(mobile)) {
            mMobileInput.inputFocus();
            CustomToast.showToast(getActivity(),
                    GetResource.getStringResource(getActivity(), "toast_register_mobile_empty"));
        } else if (!UcSdkUtil.showNetWorkError(getActivity())) {
            result = true;
        }
        return result;
    }

    /**
     * 整个输入项的判断
     *
     * @return
     */
    private boolean checkInput() {
        boolean result = false;
        String autoCode = mAutoCodeInput.getInputContent();
        Context c = getActivity();

        // The mobile check runs first, so problems with the code field are reported only once the
        // mobile field is non-empty. A network check happens inside checkMobileInput and again
        // below.
        if (checkMobileInput()) {
            if (TextUtils.isEmpty(autoCode)) {
                mAutoCodeInput.inputFocus();
                CustomToast.showToast(c,GetResource.getStringResource(getActivity(),
                        "fragment_register_smscode_empty"));
            } else if (!PatternFactory.create("^[0-9]{4,6}$").matcher(autoCode).find()) {
                mAutoCodeInput.inputFocus();
                CustomToast.showToast(c, GetResource.getStringResource(getActivity(),
                                "fragment_register_smscode_tips"));
            } else if (autoCode.length() < 4) {
                mAutoCodeInput.inputFocus();
                CustomToast.showToast(c, GetResource.getStringResource(getActivity(),
                                "fragment_register_smscode_tips"));
            } else if (!UcSdkUtil.showNetWorkError(c)) {
                // The soft keyboard is hidden only when every check passes.
                UcSdkUtil.hideSoftInput(getActivity());
                result = true;
            }
        }
        return result;
    }
}
