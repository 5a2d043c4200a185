/*
 * Shows up to three ways to verify the user when recovering a password, and sends a
 * confirmation-message request for the way the user taps. On each resume it reads a serialized
 * security-status result from the fragment arguments. It shows only the channels that result marks
 * available, and ties each one to a click listener that carries the result's verifyCode and that
 * channel's constant. A tap notifies the listener, cancels any running request and starts a new
 * FindPswComfirmMsgTask, which is handed the same listener.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask.GetUserSecurityStatusResult;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask.GetComfirmMsgParam;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.ClickItemView;
import com.oppo.usercenter.opensdk.widget.CustomToast;

public class FindPswVerifyUserAuthFragment extends Fragment {
	private ClickItemView mVerifyBySecretQuestion;
	private ClickItemView mVerifyByEmail;
	private ClickItemView mVerifyByMobile;
	
	/**
	 * Held per instance, so each fragment keeps the listener it was created with.
	 */
	private AccountFindPswListener mFindPswListener;
	/**
	 * Only the latest request is kept here, and it is replaced on every tap.
	 */
	private FindPswComfirmMsgTask mGetComfirmMsgTask;
	
	public static FindPswVerifyUserAuthFragment newInstance(AccountFindPswListener listener) {
		FindPswVerifyUserAuthFragment fragment = new FindPswVerifyUserAuthFragment();
		fragment.mFindPswListener = listener;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener passed to newInstance takes priority. The host activity is used only as a
		// fallback when no listener was set, for example when the fragment was built without
		// newInstance.
		if (mFindPswListener == null && activity instanceof AccountFindPswListener) {
			mFindPswListener = (AccountFindPswListener) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and ids are looked up by name through GetResource, so the inflated layout
		// must contain all three ids or the casts and setters below act on null.
		View view = inflater.inflate(GetResource.getLayoutResource(getActivity(), "uc_fragment_findpsw_verify_userauth"),
				container, false);
		mVerifyBySecretQuestion = (ClickItemView) view.findViewById(GetResource.getIdResource(getActivity(),
				"verify_user_way_secretquestion"));
		mVerifyByEmail = (ClickItemView) view.findViewById(GetResource.getIdResource(getActivity(), "verify_user_way_email"));
		mVerifyByMobile = (ClickItemView) view.findViewById(GetResource.getIdResource(getActivity(), "verify_user_way_mobile"));

		mVerifyBySecretQuestion.setTitleTextSize(GetResource.getDimenResource(getActivity(), "uc_middle_51_text_size"));
		mVerifyByEmail.setTitleTextSize(GetResource.getDimenResource(getActivity(), "uc_middle_51_text_size"));
		mVerifyByMobile.setTitleTextSize(GetResource.getDimenResource(getActivity(), "uc_middle_51_text_size"));
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so visibility and click bindings are recomputed each time.
		// Without arguments, or with a null result, the items keep the state the layout gave them.
		Bundle bundle = getArguments();
		if (bundle != null) {
			GetUserSecurityStatusResult result = (GetUserSecurityStatusResult) bundle
					.getSerializable("GetUserSecurityStatusResult");
			refreshContentView(result);
		}
	}

	private void refreshContentView(GetUserSecurityStatusResult result) {
		if (result != null) {
			Context context = getActivity();
			boolean isEmailAvail = result.isEmailVerifyAvailable();
			boolean isMobileAvail = result.isMobileVerifyAvailable();
			boolean isQuestionAvail = result.isQuestionVerifyAvailable();
			// When no channel is available the user only gets a toast, and the three items keep
			// their current visibility.
			if (!isEmailAvail && !isMobileAvail && !isQuestionAvail) {
				CustomToast.showToast(context,GetResource.getStringResource(getActivity(), "toast_verify_user_security_ways_cannot_find_password"));
			} else {
				if (isEmailAvail) {
					mVerifyByEmail.setVisibility(View.VISIBLE);
					mVerifyByEmail.setOnClickListener(getVerifyClickLsn(result.verifyCode, GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_EMAIL));
				} else {
					mVerifyByEmail.setVisibility(View.GONE);
				}
				if (isMobileAvail) {
					mVerifyByMobile.setVisibility(View.VISIBLE);
					mVerifyByMobile.setOnClickListener(getVerifyClickLsn(result.verifyCode, GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_MOBILE));
				} else {
					mVerifyByMobile.setVisibility(View.GONE);
				}
				if (isQuestionAvail) {
					mVerifyBySecretQuestion.setVisibility(View.VISIBLE);
					mVerifyBySecretQuestion.setOnClickListener(getVerifyClickLsn(result.verifyCode, GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_SECRETQUESTION));
				} else {
					mVerifyBySecretQuestion.setVisibility(View.GONE);
				}
				refreshBg(isEmailAvail, isMobileAvail, isQuestionAvail);
			}
		}
	}

	/**
	 * Hides the bottom divider of the last visible item in the order secret question, email,
	 * mobile. For example, with question and email available but not mobile, email's line is
	 * hidden. The all-false case never arrives here because refreshContentView handles it first.
	 */
	private void refreshBg(boolean isEmailAvail, boolean isMobileAvail, boolean isQuestionAvail) {
		if (isQuestionAvail && isEmailAvail && isMobileAvail) {
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		} else if (isQuestionAvail && !isEmailAvail && !isMobileAvail) {
			mVerifyBySecretQuestion.setBottomLineVisibility(View.INVISIBLE);
		} else if (isQuestionAvail && isEmailAvail && !isMobileAvail) {
			mVerifyByEmail.setBottomLineVisibility(View.INVISIBLE);
		} else if (isQuestionAvail && !isEmailAvail && isMobileAvail) {
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		} else if (!isQuestionAvail && isEmailAvail && isMobileAvail) {
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		} else if (!isQuestionAvail && isEmailAvail && !isMobileAvail) {
			mVerifyByEmail.setBottomLineVisibility(View.INVISIBLE);
		} else if (!isQuestionAvail && !isEmailAvail && isMobileAvail) {
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The code and channel are captured per listener, so each item sends the same verifyCode with
	 * its own channel.
	 */
	private final View.OnClickListener getVerifyClickLsn(final String verifycode, final int channel) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getComfirmMsg(verifycode, channel);
			}
		};
	}

	private void getComfirmMsg(String verifycode, int channel) {
		GetComfirmMsgParam param = new GetComfirmMsgParam();
		param.verifyCode = verifycode;
		param.channel = channel;
		startGetMsgTask(param);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling a running AsyncTask keeps its onPostExecute from running after the fragment
		// is destroyed.
		cancelCheckTask();
	}

	private void startGetMsgTask(GetComfirmMsgParam param) {
		if(mFindPswListener != null){
			mFindPswListener.onBeforeGetResult();
		}
		// A still-running earlier request is cancelled, so repeated taps leave at most one request
		// in flight.
		cancelCheckTask();
		mGetComfirmMsgTask = new FindPswComfirmMsgTask(mFindPswListener);
		mGetComfirmMsgTask.setNextStepVaule(true);
		mGetComfirmMsgTask.executeCompat(param);
	}

	private void cancelCheckTask() {
		if (mGetComfirmMsgTask != null) {
			// Only a RUNNING task is cancelled and cleared. A pending or finished task is left as
			// is and is simply overwritten by the next start.
			if (mGetComfirmMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
				mGetComfirmMsgTask.cancel(true);
				mGetComfirmMsgTask = null;
			}
		}
	}
}
