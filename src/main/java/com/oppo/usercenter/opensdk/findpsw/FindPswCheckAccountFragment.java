/*
 * First recovery step: it reads an account name, checks its shape against several patterns and, if
 * valid and the network check passes, starts a FindPswCheckStatuTask for it. The host is told
 * first through onBeforeGetResult. The task is kept in a field so that a new check or onDestroy
 * can cancel one still running.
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
import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

public class FindPswCheckAccountFragment extends Fragment implements View.OnClickListener{

	private InputView mInputView;
	/**
	 * Set per instance by newInstance, or taken from the hosting activity when it is recreated.
	 */
	private AccountFindPswListener mFindPswListener;
	private FindPswCheckStatuTask mSercurityStatuTask;
	
	public static FindPswCheckAccountFragment newInstance(AccountFindPswListener findPswListener){
		FindPswCheckAccountFragment fragment = new FindPswCheckAccountFragment();
		fragment.mFindPswListener = findPswListener;
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Falls back to the activity only when newInstance supplied no listener, so a listener
		// passed in explicitly is never replaced.
		if(mFindPswListener == null && activity instanceof AccountFindPswListener){
			mFindPswListener = (AccountFindPswListener) activity;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mInputView is already set.
		mInputView.setInputText(UcSdkUtil.getLocalPhoneNO(getActivity()));
		mInputView.inputFocus();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(GetResource.getLayoutResource(getActivity(), 
				"uc_fragment_findpsw_check_account"), container,false);
		mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(), 
				"findpsw_mobile_input_view"));
		view.findViewById(GetResource.getIdResource(getActivity(), 
				"findpsw_check_mobile_btn")).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a check that is still running when the fragment is destroyed.
		cancelCheckTask();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == GetResource.getIdResource(getActivity(), "findpsw_check_mobile_btn")){
			clickNextStep();
		}
	}
	
	private void clickNextStep(){
		// Input is lower-cased before both the empty check and the pattern test.
		String userName = mInputView.getInputContent().toLowerCase();
		Context context = getActivity();
		if(TextUtils.isEmpty(userName)){
			mInputView.inputFocus();
			CustomToast.showToast(context, 
					GetResource.getStringResource(getActivity(), "fragment_findpsw_check_account_empty_error"));
		}else if(PatternFactory.create("^[a-zA-Z0-9]{1}[a-zA-Z0-9\\+\\_\\-\\*\\~\\!\\#\\$\\\\%\\^\\&\\.]{0,39}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,39}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,39})+$").matcher(userName).find() &&
				PatternFactory.create("^(\\w+((-\\w+)|(\\.\\w+))*)+\\w+((-\\w+)|(\\.\\w+))*@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$").matcher(userName).find() ||
				PatternFactory.create("^[1]{1}[0-9]{10}$").matcher(userName).find() ||
				PatternFactory.create("^[a-zA-Z0-9\\u4e00-\\u9fa5]{2,12}$").matcher(userName).find() ||
				PatternFactory.create("^[\\u4e00-\\u9fa5]{1,6}$").matcher(userName).find()){
			// The request goes out only when UcSdkUtil.showNetWorkError returns false, and
			// onBeforeGetResult is called before the task starts.
			if (!UcSdkUtil.showNetWorkError(context)) {
				if(mFindPswListener != null){
					mFindPswListener.onBeforeGetResult();
				}
				startGetSecurityStatus(userName);
			}
		}else{
			CustomToast.showToast(context, 
					GetResource.getStringResource(getActivity(), "fragment_findpsw_check_account_format_error"));
			mInputView.inputFocus();
		}
	}
	
	private void startGetSecurityStatus(String username){
		// A check that is still running is cancelled before the field points to the new task.
		cancelCheckTask();
		mSercurityStatuTask = new FindPswCheckStatuTask(mFindPswListener);
		mSercurityStatuTask.executeCompat(new String[]{username});
	}
	
	private void cancelCheckTask(){
		// Only a RUNNING task is cancelled and cleared; a pending or finished task stays
		// referenced.
		if(mSercurityStatuTask != null && mSercurityStatuTask.getStatus() == AsyncTask.Status.RUNNING){
			mSercurityStatuTask.cancel(true);
			mSercurityStatuTask = null;
		}
	}
}
