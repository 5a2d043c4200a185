/*
 * Takes the new password twice, checks both entries locally, then encrypts it with the
 * verification code from the previous step and sends it through FindPswRestPswdTask. The code is
 * read from the fragment arguments under "resetPsw_verifyCode". The listener is told before each
 * request and is handed to the task. One task reference is kept, and a running task is cancelled
 * before a new one starts and when the fragment is destroyed.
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
import com.oppo.usercenter.opensdk.parse.FindPswRestPswdTask;
import com.oppo.usercenter.opensdk.security.MyCoder;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

/**
 * 重置账号密码
 *
 */
public class FindPswResetPswFragment extends Fragment implements View.OnClickListener {
    private InputView mFirstNewPsw;
    private InputView mRepeatNewPsw;
    private FindPswRestPswdTask mSavePswTask;
    /**
     * Set per instance by newInstance, or taken from the hosting activity when it is recreated.
     */
    private AccountFindPswListener mListener;

    public static FindPswResetPswFragment newInstance(AccountFindPswListener listener) {
        FindPswResetPswFragment result = new FindPswResetPswFragment();
        result.mListener = listener;
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This only fills a missing listener, so one passed to newInstance takes precedence over
        // the host activity. If neither supplies one, mListener stays null and the task is built
        // with null.
        if (mListener == null && activity instanceof AccountFindPswListener) {
            mListener = (AccountFindPswListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(GetResource.getLayoutResource(getActivity(), "uc_fragment_findpsw_reset_psw"),
                container, false);

        mFirstNewPsw = (InputView) v.findViewById(GetResource.getIdResource(getActivity(), "findpsw_first_input"));
        mRepeatNewPsw = (InputView) v.findViewById(GetResource.getIdResource(getActivity(), "findpsw_repeate_input"));
        v.findViewById(GetResource.getIdResource(getActivity(), "findpsw_reset_psw")).setOnClickListener(this);
        return v;
    }

    /**
     * 身份验证后的校验码
     */
    private String getVerifyCode() {
        // With no arguments the result is an empty string. With arguments that lack the key,
        // Bundle.getString returns null, and that null is what gets encrypted and sent.
        String result = "";
        Bundle params = getArguments();
        if (params != null) {
            result = params.getString("resetPsw_verifyCode");
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelSavePswTask();
    }

    @Override
    public void onClick(View v) {
        if (checkInput()) {
            startSavePswTask();
        }
    }

    private void startSavePswTask() {
        String pwd = mFirstNewPsw.getInputContent();
        String verifyCode = getVerifyCode();
        FindPswRestPswdTask.ResetPasswordParam param = new FindPswRestPswdTask.ResetPasswordParam();
        param.verifyCode = verifyCode;
        // encryptPwd takes the verify code and the plain password. The ciphertext is then built
        // from the verify code joined to that encrypted result, so encryptPwd must run first.
        String encryptPwd = MyCoder.encryptPwd(verifyCode, pwd);
        param.password = encryptPwd;
        param.ciphertext = MyCoder.encryptCertification(verifyCode + encryptPwd);
        startSavePswTask(param);
    }

    private void startSavePswTask(FindPswRestPswdTask.ResetPasswordParam param) {
        if (mListener != null) {
            mListener.onBeforeGetResult();
        }
        // The listener is told before the old task is cancelled. Repeated taps leave at most one
        // task held in mSavePswTask.
        cancelSavePswTask();
        mSavePswTask = new FindPswRestPswdTask(mListener);
        mSavePswTask.executeCompat(param);
    }

    private void cancelSavePswTask() {
        // Only a task in the RUNNING state is cancelled and cleared. A pending or finished task
        // stays referenced until the next start replaces it.
        if (mSavePswTask != null && mSavePswTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSavePswTask.cancel(true);
            mSavePswTask = null;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: first entry empty, first format,
     * repeat empty, repeat format, then mismatch. Each failure focuses the matching field and
     * shows a single toast.
     */
    private boolean checkInput() {
        boolean result = false;
        String firstPwd = mFirstNewPsw.getInputContent();
        String repeatPwd = mRepeatNewPsw.getInputContent();
        Context c = getActivity();
        if (TextUtils.isEmpty(firstPwd)) {
            mFirstNewPsw.inputFocus();
            CustomToast.showToast(c,GetResource.getStringResource(getActivity(),
                    "fragment_local_pwd_new_empty"));
        } else if (!PatternFactory.create("^[a-zA-Z0-9\\_]{6,16}$").matcher(firstPwd).find()) {
            mFirstNewPsw.inputFocus();
            CustomToast.showToast(c, GetResource.getStringResource(getActivity(),
                    "fragment_local_pwd_format_error"));
        } else if (TextUtils.isEmpty(repeatPwd)) {
            mRepeatNewPsw.inputFocus();
            CustomToast.showToast(c, GetResource.getStringResource(getActivity(),
                    "fragment_local_pwd_repeat_empty"));
        } else if (!PatternFactory.create("^[a-zA-Z0-9\\_]{6,16}$").matcher(repeatPwd).find()) {
            mRepeatNewPsw.inputFocus();
            CustomToast.showToast(c, GetResource.getStringResource(getActivity(),
                            "fragment_local_pwd_format_error"));
        } else if (!TextUtils.isEmpty(firstPwd) && !TextUtils.isEmpty(repeatPwd) &&
                !firstPwd.equals(repeatPwd)) {
            // Both entries have passed the format check by now, so only an exact match is left.
            // "abc123" against "abc124" stops here with the mismatch toast.
            mRepeatNewPsw.inputFocus();
            CustomToast.showToast(c, GetResource.getStringResource(getActivity(),
                    "fragment_local_pwd_same_error"));
        } else {
            result = true;
        }
        return result;
    }
}
