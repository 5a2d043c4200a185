/*
 * First registration screen, where the user enters a mobile number, pre-filled from
 * UcSdkUtil.getLocalPhoneNO, and ticks the clause agreement. Submitting checks the agreement, a
 * non-empty number and the network. It then tells the AccountRegisterListener that registration
 * started and runs a RegisterMobileCheckTask with next step set to true, which reports to that
 * listener. The clause link opens RegisterClauseActivity. A running check task is cancelled when
 * the fragment is destroyed.
 */
package com.oppo.usercenter.opensdk.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

public class RegisterCheckMobileFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by newInstance or, when none was given, taken from the host activity in onAttach; it
     * receives the check task's result.
     */
    private AccountRegisterListener mRegisterListener;

    private InputView mInputView;

    private CheckBox mCheckBox;

    /**
     * Kept so that a new submit, or onDestroy, can cancel a check still running.
     */
    private RegisterMobileCheckTask mMoblieCheckTask;

    public static RegisterCheckMobileFragment newInstance(AccountRegisterListener listener) {
        RegisterCheckMobileFragment f = new RegisterCheckMobileFragment();
        f.mRegisterListener = listener;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener given by the factory wins; the activity is used only when none was given and
        // it implements the interface.
        if (mRegisterListener == null && activity instanceof AccountRegisterListener) {
            mRegisterListener = (AccountRegisterListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(GetResource.getLayoutResource(getActivity(),
                "uc_fragment_register_check_mobile"), container, false);

        mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_mobile_input_view"));
        mCheckBox = (CheckBox) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_attention_matter_agree"));
        Button submitButton = (Button) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_check_mobile_btn"));
        TextView regClauseTV = (TextView) view.findViewById(GetResource.getIdResource(
                getActivity(), "register_clause"));
        regClauseTV.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Phone-number keyboard; the field is pre-filled with the device's own number as UcSdkUtil
        // reports it.
        mInputView.setInputType(InputType.TYPE_CLASS_PHONE);
        mInputView.setInputText(UcSdkUtil.getLocalPhoneNO(getActivity()));
        mInputView.inputFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a RUNNING task is cancelled; a finished or pending one is left alone.
        cancelCheckTask();
    }

    /**
     * Check the clause agreement and the mobile input, then start the mobile check task.
     * If a check fails, tips the information.
     */
    private void checkMobile() {
        String mobile = mInputView.getInputContent();
        Context context = getActivity();
        if( !mCheckBox.isChecked()) {
        	CustomToast.showToast(context, getString(GetResource.getStringResource(getActivity(), "toast_register_mobile_not_read")));
        } else if (TextUtils.isEmpty(mobile)) {
            mInputView.inputFocus();
            CustomToast.showToast(context,
                    GetResource.getStringResource(getActivity(), "toast_register_mobile_empty"));
        } else if (!UcSdkUtil.showNetWorkError(context)) {
            if (mRegisterListener != null) {
                mRegisterListener.onRegisterStart();
            }
            startCheckTask(mobile);
        }
    }

    /**
     * Start a task to check the mobile phone number
     */
    private void startCheckTask(String mobile) {
        // Cancels any running check first, so repeated taps leave at most one task tracked.
        cancelCheckTask();
        mMoblieCheckTask = new RegisterMobileCheckTask(mRegisterListener);
        // true on this first check, while a resend from the code screen passes false.
        mMoblieCheckTask.setNextStepValue(true);
        mMoblieCheckTask.executeCompat(mobile);
    }

    /**
     * Cancel the check mobile task
     */
    private void cancelCheckTask() {
        if (mMoblieCheckTask != null && mMoblieCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            mMoblieCheckTask.cancel(true);
            mMoblieCheckTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids are compared by looking up their resource names on each click; any other
        // view does nothing.
        int id = v.getId();
        if (id == GetResource.getIdResource(getActivity(), "register_check_mobile_btn")) {
            checkMobile();
        } else if (id == GetResource.getIdResource(getActivity(), "register_clause")) {
            jumpToRegClauseActivity();
        }
    }

    private void jumpToRegClauseActivity() {
        Intent intent = new Intent(getActivity(), RegisterClauseActivity.class);
        startActivity(intent);
    }
}
