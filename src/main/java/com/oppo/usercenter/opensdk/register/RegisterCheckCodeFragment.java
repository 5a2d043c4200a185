/*
 * Second registration screen, where the user types the SMS code sent to the mobile number checked
 * earlier. The check result (mobile, server verifyCode, codeLen, deadline) comes from
 * setCheckMobileResult or from the reginfo argument. If no result is held when onResume runs, it
 * loads one, fills the tip, and starts the resend countdown and a one-second outTimer that empties
 * verifyCode at the deadline. While the fragment lives, an SMS receiver copies codes from
 * recognised senders into the input. Next-step and resend start RegisterCodeCheckTask or
 * RegisterMobileCheckTask, which report to the AccountRegisterListener.
 */
package com.oppo.usercenter.opensdk.register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.parse.RegisterCodeCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.SMSCodeProvider;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;
import com.oppo.usercenter.opensdk.widget.WaitTimeButton;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterCheckCodeFragment extends Fragment implements View.OnClickListener,
        InputView.TextChangedListener {

    /**
     * Set by newInstance or, when none was given, taken from the host activity in onAttach. Both
     * task types report to it.
     */
    private AccountRegisterListener mRegisterListener;

    private InputView mInputView;

    private TextView mCheckCodeTipTV;

    private WaitTimeButton mReSendBtn;

    private Button mNextStepBtn;

    /**
     * Kept so that a resend can cancel a running check before starting a new one, and so onDestroy
     * can cancel it.
     */
    private RegisterMobileCheckTask mMoblieCheckTask;

    private RegisterCodeCheckTask mCodeCheckTask;

    /**
     * Shared with outTimer's thread, which clears verifyCode. checkVerifyCode reads it under the
     * same lock.
     */
    private RegisterMobileCheckTask.RegisterCheckMobileResult mCheckMobileResult;

    private SmsBroadCastReceiver smsBroadCastReceiver;

    /**
     * Guarded by the fragment's monitor, because onDestroy on the main thread and the timer's own
     * thread both cancel it and set it to null.
     */
    private Timer outTimer;

    /**
     * The listener is stored in a field, not in the arguments, so a fragment recreated by the
     * system falls back to the activity in onAttach.
     */
    public static RegisterCheckCodeFragment newInstance(AccountRegisterListener listener) {
        RegisterCheckCodeFragment f = new RegisterCheckCodeFragment();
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

    public void setCheckMobileResult(RegisterMobileCheckTask.RegisterCheckMobileResult result) {
        mCheckMobileResult = result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                GetResource.getLayoutResource(getActivity(), "uc_fragment_register_check_code"),
                container, false);
        mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_code_input_view"));
        mCheckCodeTipTV = (TextView) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_code_tips"));
        mReSendBtn = (WaitTimeButton) view.findViewById(GetResource.getIdResource(getActivity(),
                "fragment_resend_verifycode_btn"));
        mNextStepBtn = (Button) view.findViewById(GetResource.getIdResource(getActivity(),
                "fragment_register_nextstep_btn"));
        mReSendBtn.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInputView.inputFocus();
        mInputView.setTextChangedListener(this);
        smsBroadCastReceiver = new SmsBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        // Highest priority for SMS_RECEIVED broadcasts. The receiver is registered on the activity
        // and unregistered in onDestroy.
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(smsBroadCastReceiver, intentFilter);
    }

    /**
     * Builds an SmsMessage for each PDU in the pdus extra. When the sender address matches either
     * SMSCodeProvider pattern, it puts the extracted code into the input and focuses it.
     */
    private class SmsBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Object[] object = (Object[]) intent.getExtras().get("pdus");
            SmsMessage[] sms = new SmsMessage[object.length];
            for (int i = 0; i < object.length; i++) {
                sms[0] = SmsMessage.createFromPdu((byte[]) object[i]);
                if (SMSCodeProvider.SMSMachineMobile.matcher(
                        sms[0].getDisplayOriginatingAddress()).find()
                        || SMSCodeProvider.SMSMachineUnicom
                                .matcher(sms[0].getDisplayOriginatingAddress())
                                .find()) {
                    mInputView.setInputText(SMSCodeProvider.getSMSCode(sms[0]));
                    mInputView.inputFocus();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while no result is held, so coming back to the fragment does not restart the
        // timers. A missing argument bundle gives an empty result object, and then the tip is
        // hidden.
        if (mCheckMobileResult == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mCheckMobileResult = (RegisterMobileCheckTask.RegisterCheckMobileResult) bundle
                        .getSerializable("reginfo");
            } else {
                mCheckMobileResult = new RegisterMobileCheckTask.RegisterCheckMobileResult();
            }
            initViews(mCheckMobileResult.mobile);
        }
    }

    private void initViews(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            String tips = getActivity().getString(
                    GetResource.getStringResource(getActivity(), "fragment_register_code_tips"),
                    mobile);
            mCheckCodeTipTV.setText(Html.fromHtml(tips));
        } else {
            mCheckCodeTipTV.setVisibility(View.GONE);
        }
        startTimers();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity it was registered on in onActivityCreated.
        getActivity().unregisterReceiver(smsBroadCastReceiver);
        cancelCheckMobileTask();
        cancelCheckCodeTask();
        mReSendBtn.onDestory();
        synchronized (this) {
            if (outTimer != null) {
                outTimer.cancel();
                outTimer = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Start the timers used for the resend button wait time and the verify code expiry.
     */
    public void startTimers() {
        // Starts the resend button's wait with 60, which also drives isWaitTiming in afterChanged.
        mReSendBtn.startTimer(60);
        startOutTimer();
    }

    /**
     * Start the outTimer, which clears the verify code once its deadline has passed.
     */
    private void startOutTimer() {
        // Ticks every 1000 ms after a first delay of 1000 ms, counting down from deadline. On the
        // tick where the counter reaches 0, it clears verifyCode, which checkVerifyCode then
        // reports as timed out, and it stops the timer. With deadline 300, the code is cleared on
        // the 300th tick, about 300 seconds after start.
        outTimer = new Timer();
        outTimer.schedule(new TimerTask() {
            // Read once when the task is created, so later changes to mCheckMobileResult.deadline
            // do not change this countdown.
            int i = mCheckMobileResult.deadline;

            @Override
            public void run() {
                i--;
                if (i == 0) {
                    // Same lock as onDestroy and checkVerifyCode, so clearing the code and
                    // cancelling cannot interleave with them.
                    synchronized (RegisterCheckCodeFragment.this) {
                        mCheckMobileResult.verifyCode = "";
                        if (outTimer != null) {
                            outTimer.cancel();
                            outTimer = null;
                        }
                    }
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == GetResource.getIdResource(getActivity(), "fragment_resend_verifycode_btn")) {
            resendSMSCode();
        } else if (id == GetResource.getIdResource(getActivity(), "fragment_register_nextstep_btn")) {
            checkVerifyCode();
        }
    }

    /**
     * Check if the VerifyCode is on expired or is empty.
     */
    private synchronized void checkVerifyCode() {
        String smsCode = mInputView.getInputContent();
        Context context = getActivity();
        if (!UcSdkUtil.showNetWorkError(context)) {
            if (TextUtils.isEmpty(mCheckMobileResult.verifyCode)) {
                CustomToast.showToast(context,
                        GetResource.getStringResource(getActivity(),
                                "fragment_register_smscode_timeout"));
            } else if (TextUtils.isEmpty(smsCode)) {
                mInputView.inputFocus();
                CustomToast.showToast(context,
                        GetResource.getStringResource(getActivity(),
                                "fragment_register_smscode_empty"));
            } else if (smsCode.length() != mCheckMobileResult.codeLen) {
                mInputView.inputFocus();
                CustomToast.showToast(context,
                        GetResource.getStringResource(getActivity(),
                                "fragment_register_smscode_tips"));
            } else {
                if (mRegisterListener != null) {
                    // onRegisterStart is called before the task starts, the same order the resend
                    // path uses.
                    mRegisterListener.onRegisterStart();
                }
                startCheckCodeTask(smsCode);
            }
        }
    }

    /**
     * Start a task to check the code
     */
    private void startCheckCodeTask(String smsCode) {
        // Cancels any running check first, so at most one code check task is tracked.
        cancelCheckCodeTask();
        mCodeCheckTask = new RegisterCodeCheckTask(mRegisterListener);
        // Sends the mobile, the server's verifyCode and the typed code together.
        mCodeCheckTask.executeCompat(mCheckMobileResult.mobile, mCheckMobileResult.verifyCode,
                smsCode);
    }

    /**
     * Cancel the check code task
     */
    private void cancelCheckCodeTask() {
        // Only a RUNNING task is cancelled and dropped; a pending or finished task stays
        // referenced.
        if (mCodeCheckTask != null && mCodeCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCodeCheckTask.cancel(true);
            mCodeCheckTask = null;
        }
    }

    /**
     * Resend a verifyCode to the register mobile
     */
    private void resendSMSCode() {
        // Without a mobile number, nothing happens, not even the onRegisterStart call.
        if (!TextUtils.isEmpty(mCheckMobileResult.mobile)) {
            if (mRegisterListener != null) {
                mRegisterListener.onRegisterStart();
            }
            startCheckMobileTask(mCheckMobileResult.mobile);
        }
    }

    /**
     * Start a task to check the mobile phone
     */
    private void startCheckMobileTask(String mobile) {
        cancelCheckMobileTask();
        mMoblieCheckTask = new RegisterMobileCheckTask(mRegisterListener);
        // A resend passes false here, while the first check on the mobile screen passes true.
        mMoblieCheckTask.setNextStepValue(false);
        mMoblieCheckTask.executeCompat(mobile);
    }

    /**
     * Cancel the check mobile task
     */
    private void cancelCheckMobileTask() {
        if (mMoblieCheckTask != null && mMoblieCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            mMoblieCheckTask.cancel(true);
            mMoblieCheckTask = null;
        }
    }
 
    @Override
    public void afterChanged(int contentLength) {
        if (contentLength >= 4) {
            mReSendBtn.setEnabled(false);
            if (!mReSendBtn.isWaitTiming()) {
                mReSendBtn.setEnabled(true);
            }
        }
    }
}
