/*
 * Shows a security question taken from the fragment arguments and checks the typed answer through
 * FindPswCheckQuestionTask. The question parameter object is read once from the arguments, stores
 * the answer, and is then sent as the request. The listener is told before each request, and a
 * running task is cancelled before a new one starts and on destroy.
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
import android.widget.TextView;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.parse.FindPswCheckQuestionTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

public class FindPswVerifyByQuestionFragment extends Fragment {
    /**
     * Set per instance by newInstance, or taken from the hosting activity when it is recreated.
     */
    private AccountFindPswListener mListener;
    /**
     * This object is loaded on the first resume that finds it in the arguments and is then kept.
     * checkSecretQustion writes the answer into this same object on each submit.
     */
    private FindPswCheckQuestionTask.CheckSecurityQuestionParam mParam;
    private InputView mInputView;
    private TextView mQuestionTV;
    private FindPswCheckQuestionTask mCheckQuestionTask;

    public static FindPswVerifyByQuestionFragment newInstance(
            AccountFindPswListener listener) {
        FindPswVerifyByQuestionFragment result = new FindPswVerifyByQuestionFragment();
        result.mListener = listener;
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mListener == null && activity instanceof AccountFindPswListener) {
            mListener = (AccountFindPswListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(GetResource.getLayoutResource(getActivity(), "uc_fragment_findpsw_secret_question"),
                container, false);
        mQuestionTV = (TextView) result.findViewById(GetResource.getIdResource(getActivity(),
                "check_secret_question_title"));
        mInputView = (InputView) result.findViewById(GetResource.getIdResource(getActivity(),
                "findpsw_question_input_view"));
        result.findViewById(GetResource.getIdResource(getActivity(), "findpsw_next_step")).setOnClickListener(mCheckListener);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The input field gets focus once the activity is created, after onCreateView has found
        // it.
        mInputView.inputFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        doOnResume();
    }

    private void doOnResume() {
        // Only a resume that still lacks the parameter reads the arguments. If the
        // "CheckSecurityQuestionParam" key is absent, mParam stays null and the question text is
        // not set.
        if (mParam == null) {
            Bundle data = getArguments();
            if (data != null) {
                mParam = (FindPswCheckQuestionTask.CheckSecurityQuestionParam) data
                        .getSerializable("CheckSecurityQuestionParam");
            }
        }
        if (mParam != null) {
            mQuestionTV.setText(mParam.question);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCheckQTask();
    }

    /**
     * 监听点击下一步
     */
    private final View.OnClickListener mCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkInput()) {
                checkSecretQustion();
            }
        }
    };

    /**
     * 判断输入框中的信息是否符合要求
     *
     * @return 符合要求时返回true
     */
    private boolean checkInput() {
        boolean result = false;
        String answer = mInputView.getInputContent();
        Context c = getActivity();
        // A failure here shows a toast without moving focus or hiding the keyboard.
        if (TextUtils.isEmpty(answer)) {
            CustomToast.showToast(c,GetResource.getStringResource(getActivity(),
                    "fragment_check_security_question_empty_error"));
        } else if (!PatternFactory.create("^[a-zA-Z0-9\\u4e00-\\u9fa5]{1,20}$").matcher(answer)
                .find()) {
            CustomToast.showToast(c,GetResource.getStringResource(getActivity(),
                    "fragment_check_security_question_format_error"));
        } else {
            UcSdkUtil.hideSoftInput(getActivity());
            result = true;
        }
        return result;
    }

    /**
     * 检查密保问题的答案
     */
    private void checkSecretQustion() {
        // Without a parameter, a valid answer does nothing: the listener is not told and no task
        // starts.
        if (mParam != null) {
            String answer = mInputView.getInputContent();
            mParam.answer = answer;
            if (mListener != null) {
                mListener.onBeforeGetResult();
            }
            // Any running check is cancelled before the new one starts, so only the latest request
            // is held.
            cancelCheckQTask();
            startCheckQTask(mParam);
        }
    }

    /**
     * 密保问题判断的异步请求
     *
     * @param params 请求参数
     */
    private void startCheckQTask(FindPswCheckQuestionTask.CheckSecurityQuestionParam params) {
        // The task gets the same listener the caller has just notified. If no listener is set, the
        // task receives null.
        mCheckQuestionTask = new FindPswCheckQuestionTask(mListener);
        mCheckQuestionTask.executeCompat(params);
    }

    private void cancelCheckQTask() {
        // Only a RUNNING task is cancelled and cleared. A finished task stays referenced until the
        // next submit replaces it.
        if (mCheckQuestionTask != null && mCheckQuestionTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCheckQuestionTask.cancel(true);
            mCheckQuestionTask = null;
        }
    }
}
