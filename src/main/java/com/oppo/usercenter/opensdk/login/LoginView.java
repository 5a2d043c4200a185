/*
 * Implements a login form as a custom layout: an account field with a drop-down of saved accounts,
 * a masked password field, an optional verify-code row and a forgot-password link, all looked up
 * by resource name at runtime. The host reads the typed values through the getters and calls
 * checkLoginElement before it submits. When the server asks for a code, the host calls
 * needToVerifyCode, and hideVerifyCodeLayout reverses it. The visibility of the verify-code row is
 * the shared state: checkVerifyElement checks a code only while that row is visible.
 * Forgot-password and code-refresh clicks are handled here, while the login and register buttons
 * get their listeners from the caller.
 */
package com.oppo.usercenter.opensdk.login;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.findpsw.AccountFindPswActivity;
import com.oppo.usercenter.opensdk.parse.LoginVerifyCodeTask;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;
import com.oppo.usercenter.opensdk.widget.MultiAutoCompleteTextView;
import com.oppo.usercenter.opensdk.widget.VerifyCodeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoginView extends RelativeLayout implements View.OnClickListener{

	/**
	 * Its suggestion list is a separate ListView from the same layout, attached in init through
	 * setFilterListView.
	 */
	private MultiAutoCompleteTextView mEditAccount;
	private InputView mInputView;
	private EditText mEditVericode;
	/**
	 * Row that holds the code field and the refresh view; its visibility is what
	 * needToInputVerifyCode reads.
	 */
	private LinearLayout mEditVerifyCodeLayout;
	private VerifyCodeRefreshView mVerifyCodeView;

	private TextView mFindPswText;
	
	public LoginView(Context context) {
		super(context);
		init(context);
	}
	
	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The layout is inflated with this as its root before any lookup, so every findViewById below
	 * searches children that are already attached.
	 */
	private void init(Context context){
		View view = View.inflate(context, GetResource.getLayoutResource(context, "uc_widget_login_view"), this);
		
		mEditVerifyCodeLayout = (LinearLayout)view.findViewById(GetResource.getIdResource(context, "input_login_verifycode"));

		mEditAccount = (MultiAutoCompleteTextView)view.findViewById(GetResource.getIdResource(context, "input_username_layout"));
		// The code field and the refresh view are searched inside the verify-code row, not across
		// the whole layout.
		mEditVericode = (EditText)mEditVerifyCodeLayout.findViewById(GetResource.getIdResource(context, "edit_login_verifycode"));
		mVerifyCodeView = (VerifyCodeRefreshView)mEditVerifyCodeLayout.findViewById(GetResource.getIdResource(context, "img_refresh_verifycode"));
		mInputView = (InputView)view.findViewById(GetResource.getIdResource(context, "input_password_layout"));
		
		mInputView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		// move focus to the password field once an account has been picked
		mEditAccount.setOnCompleteCallBack(new MultiAutoCompleteTextView.onCompleteCallback() {
			
			@Override
			public void onComplete(String account) {
				mInputView.inputFocus();
			}
		});
		
		ListView nameList = (ListView)view.findViewById(GetResource.getIdResource(context,"multi_filter_list"));
		
		mEditAccount.setFilterListView(nameList);
		
		mFindPswText = (TextView)view.findViewById(GetResource.getIdResource(context, "tv_login_tv_forget_pwd"));
		mFindPswText.setOnClickListener(this);
		
		// The listener sits on this view, so it fires for touches that reach the form itself and
		// asks the account field to close its suggestion list; returning false leaves the event to
		// normal handling.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mEditAccount != v) {
					mEditAccount.checkToHideList(v);
				}
				return false;
			}
		});
	}
	
	/**
	 * Shows the accounts in the drop-down and also saves them, which is where getNativeAccounts
	 * later reads them from.
	 */
	public void setAccountList(Context context, List<String> accountList){
		mEditAccount.setAdapter(accountList);
		SPreferenceHelper.setAccountList(context, accountList);
	} 
	
	/**
	 * Returns a new list, empty when nothing is stored; its order is the stored Set's iteration
	 * order, not the order given to setAccountList.
	 */
	public List<String> getNativeAccounts(Context context){
		Set<String> set = SPreferenceHelper.getAccountList(context);
		
		List<String> list = new ArrayList<String>();
		
		if(set!=null && set.size()>0){
			list.addAll(set);
		}
		
		return list;
	}
	
	private void showToast(int rId){
		CustomToast.showToast(getContext(), rId);
	}
	
	/**
	 * Stops at the first failure, showing a toast and focusing the field at fault; the order is
	 * both empty, then username, then password empty, then length, then verify code and network.
	 * Example: username "bob" with password "abc" fails the length step (3 < 6), so the
	 * format-error toast appears and the password field gets focus.
	 */
	public boolean checkLoginElement() {
		String username = mEditAccount.getText().toString();
		String password = mInputView.getInputContent();
		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
			showToast(GetResource.getStringResource(getContext(), "activity_login_all_empty"));
			mEditAccount.requestInputFoucus();
			return false;
		}
		
		if(!checkUsernameAvail()){
			return false;
		}
		
		if (TextUtils.isEmpty(password)) {
			showToast(GetResource.getStringResource(getContext(), "activity_login_accountpwd_empty"));
			mInputView.inputFocus();
			return false;
		}
		
		// password must be 6 to 16 characters long
		if(password.length()<6 || password.length()>16){
			showToast(GetResource.getStringResource(getContext(), "toast_register_password_format_error"));
			mInputView.inputFocus();
			return false;
		}
		
		// Short-circuit order: the network check runs only once the code check passes, and a true
		// result from showNetWorkError blocks login.
		return checkVerifyElement() && !UcSdkUtil.showNetWorkError(getContext());
	}
	
	/**
	 * Shared by checkLoginElement and refreshVerifyCode, so an empty account both blocks login and
	 * blocks fetching a new code.
	 */
	public boolean checkUsernameAvail(){
		String username = mEditAccount.getText().toString();
		
		if (TextUtils.isEmpty(username)) {
			showToast(GetResource.getStringResource(getContext(), "activity_login_accountname_empty"));
			mEditAccount.requestInputFoucus();
			return false;
		}
		
		return true;
	}
	
	public boolean checkVerifyElement(){
		
		// While the row is hidden, no code is needed and this returns true.
		if(needToInputVerifyCode()){
			String verifyCode = mEditVericode.getText().toString();
			return mVerifyCodeView.checkVerifyCode(verifyCode);
		}
		
		
		return true;
	}
	
	/**
	 * The row appears only if the refresh view accepts the code. In that case the field is capped
	 * at codeMaxLength (with 4, a fifth character is rejected), its old text is cleared, and this
	 * view is registered for refresh clicks, which onClick sends to refreshVerifyCode.
	 */
	public void needToVerifyCode(String vCode, int codeMaxLength){
		
		if(mVerifyCodeView.showVerifyCodelayout(getUserName(), vCode, codeMaxLength)){

			
			InputFilter[] filters = {new InputFilter.LengthFilter(codeMaxLength)};
			mEditVericode.setFilters(filters);
			mEditVericode.requestFocus();
            mEditVericode.setText("");

			mVerifyCodeView.setOnClickListener(this);
			mEditVerifyCodeLayout.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Once the row is hidden, checkVerifyElement passes without any code until needToVerifyCode
	 * shows it again.
	 */
	public void hideVerifyCodeLayout(){
		mEditVericode.setText(null);
		mVerifyCodeView.hideVerifyCodeLayout();
		mEditVerifyCodeLayout.setVisibility(GONE);
	}
	
	
	private boolean needToInputVerifyCode(){
		
		return mEditVerifyCodeLayout!=null && mEditVerifyCodeLayout.getVisibility()==VISIBLE;
	}
	
	/**
	 * The request is keyed on the login name, so it is refused while the account field is empty.
	 * The signature is computed over the username with the app secret from ApkInfoHelper, and the
	 * refresh view runs the task.
	 */
	private void refreshVerifyCode(){
		
		if(!checkUsernameAvail()){
			return;
		}
		
		UcSdkUtil.hideSoftKeyboard(mEditVericode);
		
    	LoginVerifyCodeTask.LoginVerifyCodeParam param=new LoginVerifyCodeTask.LoginVerifyCodeParam();
    	String username = getUserName();
    	param.loginName = username;
        param.appKey = "YOUR_APP_KEY";
        param.sign = HmacHelper.signMD5(username + "", ApkInfoHelper.getAppSecret(getContext()));
        
        mVerifyCodeView.startRefreshTask(param);
	}
	
	/**
	 * Forwards teardown to the refresh view, which owns any refresh task it started.
	 */
	public void onDestroy(){
		
		if(mVerifyCodeView!=null){
			mVerifyCodeView.onDestory();
		}
	}
	
	public void setLoginBtnClickLsn(OnClickListener clickLsn){
		
		this.findViewById(GetResource.getIdResource(getContext(), "btn_login")).setOnClickListener(clickLsn);
	}
	
	public void setRegisterBtnClickLsn(OnClickListener clickLsn){
		
		this.findViewById(GetResource.getIdResource(getContext(), "btn_register")).setOnClickListener(clickLsn);
	}

	public String getUserName(){
		return mEditAccount.getText().toString();
	}
	
	public String getPassword(){
		return mInputView.getInputContent();
	}

	public String getVerifyCode(){
		return mEditVericode.getText().toString();
	}
	
	public void clearVerifyCode(){
		mEditVericode.setText("");
	}
	
	public void setUserName(String username){
		mEditAccount.setText(username);
	}
	
	public void setPassword(String password){
		mInputView.setInputText(password);
	}
	
	/**
	 * Besides focusing the account field, it wipes the password and the code, so old values are
	 * not kept alongside a newly chosen account.
	 */
	public void accountFocus(){
		mEditAccount.requestInputFoucus();
		pswClear();
		clearVerifyCode();
	}
	
	public void pswFocus(){
		mInputView.inputFocus();
	}
	
	public void pswClear(){
		mInputView.setInputText(null);
	}
	
	public void verifyCodeFocus(){
		mEditVericode.requestFocus();
	}

	/**
	 * Ids are compared against ones resolved by name at runtime; refresh clicks arrive here only
	 * after needToVerifyCode has registered this view.
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();
		
		if(id == GetResource.getIdResource(getContext(), "tv_login_tv_forget_pwd")){
			startFgtPwdActivity();
		}
		else if(id == GetResource.getIdResource(getContext(), "img_refresh_verifycode")){
			refreshVerifyCode();
		}
	}

	/**
	 * Starts the activity from the view's own context with an empty intent, passing neither the
	 * account nor anything else.
	 */
	private void startFgtPwdActivity(){
		Context context = getContext();
		
		Intent intent = new Intent(context, AccountFindPswActivity.class);
		context.startActivity(intent);
	}
}
