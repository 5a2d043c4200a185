/*
 * Drives an account login screen and, from its register button, a one-key SMS registration flow.
 * Login reads name and password from LoginView, hashes and signs them, runs LoginAccountTask, and
 * maps the result code to toasts, focus changes or a callback. Registration reads the SIM
 * subscriber ids and asks CheckSimStateTask which ones are usable. It then sends an SMS through
 * SmsSendHelper under a 30 second timeout and polls CheckRegResultTask up to ten times. The flow
 * ends on the normal register screen or the set-password screen. Results go back through the
 * caller's Messenger, or through setResult when the screen was opened after registering.
 */
package com.oppo.usercenter.opensdk.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.nearme.aidl.UserEntity;
import com.oppo.telephonemanager.sim.OppoDoubleSimHelper;
import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.NetErrorUtil;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.parse.CheckRegResultTask;
import com.oppo.usercenter.opensdk.parse.CheckSimStateTask;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.register.OneKeyRegSetPswActivity;
import com.oppo.usercenter.opensdk.register.RegSuccessEntity;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.SmsSendHelper;
import com.oppo.usercenter.opensdk.util.SystemInfoHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.sdk.helper.Constants;

import java.util.List;

/**
 * @ClassName: AccountLoginActivity
 * @Description: 登录
 */
public class AccountLoginActivity extends SDKBaseActivity implements
		View.OnClickListener, AccountLoginListener, CheckSimListener,
		CheckRegListener {

	private LoginView mLoginView;

	/**
	 * Intent extra key for a RegSuccessEntity. When present, initData prefills the fields, and
	 * results are returned through setResult instead of the Messenger.
	 */
	public static final String KEY_REGISTER_USER_INFO = "AccountLoginActivity.register.info";
	/**
	 * Chooses between setResultIfNeed and sendLoginCallback on both success and cancel.
	 */
	private boolean mIsFromRegister; // 是否来自注册

	/**
	 * Messenger read from the incoming intent and possibly null, in which case sendLoginCallback
	 * sends nothing. It is also forwarded to both registration screens.
	 */
	private Messenger mOutMessenger;

	/**
	 * Counts only username-not-exist and wrong-password results. Nothing in this class resets it,
	 * so the dialog shows when the count equals exactly 3 and later failures fall back to toasts.
	 */
	private int errorTime = 0; // 登录错误(输入错误密码)次数,3次后弹框提示

	private CheckSimStateTask mCheckSimTask;
	private CheckRegResultTask mCheckRegResultTask;

	private LoginAccountTask mLoginAccountTask;

	/**
	 * Set from each wrong-password result and sent as LoginParams.isVerifyCode on the next login.
	 */
	private String mIsVerifyCode = "2"; // 是否需要验证码 1: 要 2:否
	/**
	 * Result of OppoDoubleSimHelper.initIsDoubleTelephone, compared against its ONLY_SIM_0_OK,
	 * ONLY_SIM_1_OK, TWO_SIM_OK and IS_SINGLE_SIM constants.
	 */
	private int mSimState = 0;
	/**
	 * Stored only when the SIM check returns STATUS_OK. Its imsi values and randCode feed the SMS
	 * send and every registration poll.
	 */
	private CheckSimStateTask.CheckSimResult mCheckResult;
	private SmsSendHelper mSmsSendHelper;
	/**
	 * Number of CheckRegResultTask calls in the current attempt. When it reaches
	 * CHECK_RESULT_COUNT (10), polling stops and the flow falls back to normal registration.
	 */
	private int mCheckTime = 0;
	private final int CHECK_RESULT_COUNT = 10;
	// 手机卡IMsi
	private String mImsi;
	
	/**
	 * Set by mTimeoutTask. While true, poll results and posted poll runnables do nothing.
	 */
	private boolean mIsTimeout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource(this,
				"uc_activity_account_login"));
		initView();
		initData();
		// Created after initData. Its callback drives the registration steps that follow an SMS
		// send.
		mSmsSendHelper = new SmsSendHelper(this, getRegSmsCallback());
	}

	private void initView() {
		View view = findViewById(GetResource.getIdResource(this,
				"uc_head_view"));
		view.setOnClickListener(this);
		mLoginView = (LoginView) findViewById(GetResource.getIdResource(this,
				"login_view"));
		mLoginView.setLoginBtnClickLsn(this);
		mLoginView.setRegisterBtnClickLsn(this);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// 是否携带注册用户信息
			RegSuccessEntity entity = intent
					.getParcelableExtra(KEY_REGISTER_USER_INFO);
			if (entity != null) { // 注册跳转来的,填入
				mLoginView.setUserName(entity.getUsername());
				mLoginView.setPassword(entity.getPassword());
				mIsFromRegister = true;
			}

			// Merges locally known accounts with the list from the intent. removeAll drops entries
			// already in navList, so addAll adds no duplicates: local [a, b] plus extra [b, c]
			// gives [a, b, c].
			List<String> navList = mLoginView.getNativeAccounts(this);
			// 是否携带GC传过来的账号列表
			final String KEY_INTENT_GAMECENTER_NAME_LIST = Constants.EXTRA_ACTION_GAMECENTER_NAME_LIST_KEY;
			List<String> outList = intent
					.getStringArrayListExtra(KEY_INTENT_GAMECENTER_NAME_LIST);
			if (outList != null && outList.size() > 0) {
				// 先去重复的
				outList.removeAll(navList);
				navList.addAll(outList);
			}
			// 如果账号数超过5个，则只显示5个
			int maxAccountCount = 5;
			// Keeps the first five entries, so local accounts stay ahead of those from the intent.
			if (navList.size() > maxAccountCount) {
				navList = navList.subList(0, maxAccountCount);
			}
			mLoginView.setAccountList(this, navList);
			mOutMessenger = intent
					.getParcelableExtra(Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER);
		}
	}

	/**
	 * Any running login task is cancelled first, so only the newest request reports back. Nothing
	 * is sent if checkLoginElement rejects the input.
	 */
	private void login() {
		cancelLoginTask();
		if (mLoginView.checkLoginElement()) {
			UcSdkUtil.hideSoftKeyboard(mLoginView);
			showProgressDialog();
			LoginAccountTask.LoginParams params = new LoginAccountTask.LoginParams();
			String userName = mLoginView.getUserName();
			String pswd = mLoginView.getPassword();
			// The password is sent as its MD5 hash. The sign is HmacHelper.signMD5 over appKey +
			// userName + hashed password, keyed with the app secret.
			pswd = UcSdkUtil.getMD5(pswd.getBytes());
			String appKey = ApkInfoHelper.getAppKey(this);
			String sign = ApkInfoHelper.getAppSecret(this);
			String verifyCode = mLoginView.getVerifyCode();
			// A missing verify code is sent as an empty string.
			if (verifyCode == null) {
				verifyCode = "";
			}

			params.loginName = userName;
			params.passWord = pswd;
			params.appKey = appKey;
			params.sign = HmacHelper.signMD5(appKey + userName + pswd, sign);
			params.isVerifyCode = mIsVerifyCode;
			params.verifyCode = verifyCode;
			mLoginAccountTask = new LoginAccountTask(this, this);
			mLoginAccountTask.executeCompat(new LoginAccountTask.LoginParams[] { params });
		}
	}

	/**
	 * Cancels and drops the task only while it is RUNNING; a finished or pending task is left
	 * alone.
	 */
	private void cancelLoginTask() {
		if (mLoginAccountTask != null
				&& mLoginAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoginAccountTask.cancel(true);
			mLoginAccountTask = null;
		}
	}

	private void cancelCheckSimTask() {
		if (mCheckSimTask != null
				&& mCheckSimTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCheckSimTask.cancel(true);
			mCheckSimTask = null;
		}
	}

	private void cancelCheckRegTask() {
		if (mCheckRegResultTask != null
				&& mCheckRegResultTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCheckRegResultTask.cancel(true);
			mCheckRegResultTask = null;
		}
	}

	/**
	 * Dispatches by view ids resolved at runtime through GetResource: login, back from the header,
	 * or the one-key registration flow from the register button.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == GetResource.getIdResource(this, "btn_login")) {
			login();
		} else if (id == GetResource.getIdResource(this, "uc_head_view")) {
			onBackPressed();
		} else if (id == GetResource.getIdResource(this, "btn_register")) {
			checkToSetView();
		}
	}

	/**
	 * @Description: 异常退出回调
	 */
	private void sendCancleCallback() {
		// Cancel is reported the same way as success: through setResult when the screen came from
		// registration, otherwise through the Messenger.
		if (mIsFromRegister) {
			UserEntity result = new UserEntity(
					Constants.REQ_CANCLE, "register cancle",
					"", "");
			setResultIfNeed(result);
		} else {
			UserEntity userEntity = new UserEntity(
					Constants.REQ_CANCLE, "login cancle", "", "");
			sendLoginCallback(userEntity);
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before super finishes the activity, so setResult still reaches
		// the caller.
		sendCancleCallback();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops the login task and the registration work started by checkToSetView, including
		// posted runnables and the SMS receiver.
		super.onDestroy();
		cancelLoginTask();
		cleanTask();
		if (mLoginView != null) {
			mLoginView.onDestroy();
		}
	}

	@Override
	public void onLoginCompeleted(LoginAccountTask.LoginResult result) {
		// The progress dialog shown by login is hidden first, on every outcome.
		hideProgressDialog();
		if (result != null) {
			switch (result.resultCode) {

			// Only success finishes the activity; every error keeps the screen open for another
			// try.
			case NetErrorUtil.STATUS_OK: {
				UserEntity userEntity = new UserEntity(
						Constants.REQ_SUCCESS,
						"regitser and login success", result.userName,
						result.token);
				if (mIsFromRegister) {
					setResultIfNeed(userEntity);
				} else {
					sendLoginCallback(userEntity);
				}
				finish();
				break;
			}
			case NetErrorUtil.NEED_PARAM:
			case NetErrorUtil.SSO_ACCOUNT_EXCEPTION:
			case NetErrorUtil.SERVER_ERROR:

				CustomToast.showToast(this,
						GetResource.getStringResource(this,
								"toast_login_error"));
				break;
			case NetErrorUtil.FMT_ERROR_USERNAME:
				mLoginView.accountFocus();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_login_accountname_format_error"));
				break;
			case NetErrorUtil.FMT_ERROR_PASSWORD:
				mLoginView.pswFocus();
				mLoginView.pswClear();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_register_password_format_error"));
				break;
			case NetErrorUtil.SSO_ACCOUNT_NOT_ACTIVED:
				mLoginView.accountFocus();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_login_account_not_activate"));
				break;
			case NetErrorUtil.SSO_USERNAME_NOT_EXIST:
			case NetErrorUtil.SSO_USERID_NOT_EXISTS:
				// 连续三次登录失败后弹框提示
				errorTime++;
				if (errorTime == 3) {
					showAlertDialog();
					mLoginView.pswClear();
					mLoginView.pswFocus();
				} else {
					mLoginView.pswClear();
					mLoginView.pswFocus();
					CustomToast.showToast(this, GetResource.getStringResource(
							this, "toast_login_account_not_exist"));
				}

				break;
			case NetErrorUtil.SSO_ACCOUNT_IS_LOCKED:
			case NetErrorUtil.SSO_ACCOUNT_IS_DENIED:
				mLoginView.accountFocus();
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"toast_login_account_freezing"));
				break;
			// 密码错误
			case NetErrorUtil.SSO_PASSWORD_ERROR:
				errorTime++;
				if (errorTime == 3) { // 连续三次登录失败后弹框提示
					showAlertDialog();
					mLoginView.pswClear();
					mLoginView.pswFocus();
				} else {
					mLoginView.pswFocus();
					mLoginView.pswClear();
					CustomToast.showToast(this, GetResource.getStringResource(
							this, "toast_login_account_pwd_error"));
				}

				// A wrong password also decides whether the next attempt needs a verify code.
				// isVerifyCode 1 shows the input with the server's code and length; any other
				// value hides it.
				if (result.isVerifyCode == 1) { // 需要验证码
					mIsVerifyCode = "1";
					mLoginView.needToVerifyCode(result.verifyCode,
							result.verifyCodeLen);
				} else {
					mIsVerifyCode = "2";
					mLoginView.hideVerifyCodeLayout();
				}
				break;
			case NetErrorUtil.SSO_LOGIN_VERIFYCODE_ERROR:
				CustomToast.showToast(this, GetResource.getStringResource(this,
						"error_tips_smscode_error"));
				mLoginView.clearVerifyCode();
				mLoginView.verifyCodeFocus();
				break;
			// For unlisted codes, codes strictly between 30001001 and 30004000 get a message from
			// ErrorStringProvider.getStatusErrorMsg. Codes -1, 1 and 2 get the generic login
			// error, and the rest depend on resultMsg.
			default:
				int statusCode = result.resultCode;
				String errorStr = result.resultMsg;
				if (statusCode > 30001001 && statusCode < 30004000) {
					CustomToast.showToast(this,
							ErrorStringProvider.getStatusErrorMsg(this,
									statusCode));

				} else {
					switch (statusCode) {
					case -1:
					case 1:
					case 2:
						CustomToast.showToast(this, GetResource
								.getStringResource(this, "toast_login_error"));
						break;
					default:
						// When resultMsg is empty or equals the unknown-error string,
						// ErrorStringProvider.getErrorMsg is tried. If that lookup is also empty,
						// a status message shows only for codes above 200, so code 150 shows
						// nothing.
						if (errorStr.equals("")
								|| errorStr
										.equals(getString(GetResource
												.getStringResource(this,
														"error_unknown")))) {
							String errorStr2 = ErrorStringProvider
									.getErrorMsg(this, statusCode);
							if (errorStr2.equals("")) {
								if (statusCode > 200) {
									CustomToast
											.showToast(
													this,
													ErrorStringProvider
															.getStatusErrorMsg(
																	this,
																	statusCode));
								}

							} else {
								CustomToast.showToast(this, GetResource
										.getStringResource(this,
												"toast_login_error"));
							}
						} else {
							CustomToast.showToast(this, GetResource
									.getStringResource(this,
											"toast_login_error"));
						}
						break;
					}
				}
				break;
			}
		} else {
			// A null result shows the generic login error.
			CustomToast.showToast(this, GetResource.getStringResource(this,
					"toast_login_error"));
		}
	}

	/**
	 * @Description: 登陆结果回调
	 * @param userEntity
	 */
	private void sendLoginCallback(UserEntity userEntity) {
		// Nothing is sent without a Messenger. The entity travels as Message.obj with what 0, and
		// a RemoteException is only logged.
		if (mOutMessenger != null) {
			Message msg = Message.obtain(null, 0, userEntity);
			try {
				mOutMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description: 注册
	 * @param registerResult
	 */
	private void setResultIfNeed(UserEntity registerResult) {
		// Always reports RESULT_OK; success or cancel is carried in the UserEntity code.
		Intent intent = new Intent();
		intent.putExtra(Constants.EXTRA_RESULT_USERCENTER_QUICK_REGISTER,
				registerResult);
		setResult(RESULT_OK, intent);
	}

	/**
	 * @Description: 显示多次登录失败提示弹框
	 */
	private void showAlertDialog() {
		// Skipped when the activity is finishing.
		if (!isFinishing()) {
			CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
					.setTitle(
							GetResource.getStringResource(this,
									"dialog_tips_title"))
					.setMessage(
							GetResource.getStringResource(this,
									"dialog_login_more_error_tips"))
					.setPositiveButton(
							GetResource.getStringResource(this,
									"dialog_positive_btn_text"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							}).create();
			dialog.show();
		}

	}

	// ////////////////////////////////////////////以下为注册流程////////////////////////////////////////////////

	/**
	 * @Description: 清除所有任务
	 */
	private void cleanTask() {
		// Resets the registration flow. It cancels a running SIM check and poll, removes pending
		// timeout and poll runnables, zeroes the poll count and timeout flag, and stops the SMS
		// send and its receiver.
		cancelCheckSimTask();
		cancelCheckRegTask();
		if (mHandler != null) {
			mHandler.removeCallbacks(mTimeoutTask);
			mHandler.removeCallbacks(mCheckResultTask);
		} else {
			finish();
		}

		mCheckTime = 0;
		mIsTimeout = false;
		if (mSmsSendHelper != null) {
			mSmsSendHelper.cancleSendSMS();
			mSmsSendHelper.unRegisterReceiver();
		} else {
			finish();
		}
	}

	/**
	 * @Description: 检查sim卡
	 */
	private void checkToSetView() {

		// Clears any earlier attempt first, so repeated presses do not stack tasks or runnables.
		cleanTask();

		// Proceeds only when showNetWorkError returns false.
		if (!UcSdkUtil.showNetWorkError(mActivity)) {
			// Dismissing this progress dialog aborts the whole flow through cleanTask.
			showProgressDialog(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cleanTask();
				}
			});
			mSimState = OppoDoubleSimHelper.initIsDoubleTelephone(this);
			CheckSimStateTask.CheckSimParams param = new CheckSimStateTask.CheckSimParams();
			param.appKey = "";
			// Builds the subscriber id from the SIM state. One card gives that card's id, two
			// cards give both ids joined with '@', and a single-SIM phone gives its id. Any other
			// state goes straight to normal registration.
			if (mSimState == OppoDoubleSimHelper.ONLY_SIM_0_OK) { // 单卡卡一
				mImsi = getImsi(0);
			} else if (mSimState == OppoDoubleSimHelper.ONLY_SIM_1_OK) {
				mImsi = getImsi(1);
			} else if (mSimState == OppoDoubleSimHelper.TWO_SIM_OK) {
				StringBuilder sb = new StringBuilder(getImsi(0));
				sb.append("@").append(getImsi(1));
				mImsi = sb.toString();
			} else if (mSimState == OppoDoubleSimHelper.IS_SINGLE_SIM) {
				mImsi = SystemInfoHelper.getSubscriberId(this);
			} else {
				hideProgressDialog();
				jumpToNormalMobileReg();
				return;
			}

			param.imsi = mImsi;
			// An empty id also falls back to normal registration instead of querying the server.
			if (!TextUtils.isEmpty(mImsi)) {
				mCheckSimTask = new CheckSimStateTask(this, this);
				mCheckSimTask.executeCompat(new CheckSimStateTask.CheckSimParams[] { param });

			} else {
				hideProgressDialog();
				jumpToNormalMobileReg();
			}

		}
	}

	private String getImsi(int which) {
		return OppoDoubleSimHelper.getSubscriberId(this, which);
	}

	@Override
	public void onCheckCompleted(CheckSimStateTask.CheckSimResult result) {
		// Continues to SMS registration only with a STATUS_OK result that marks at least one id as
		// available; otherwise it hides progress and opens normal registration.
		if (result != null
				&& result.resultCode == NetErrorUtil.STATUS_OK) {
			mCheckResult = result;
			if (mCheckResult.imsi1Avail() || mCheckResult.imsi2Avail()) {
				tryToOneKeyReg();
			} else {
				hideProgressDialog();
				jumpToNormalMobileReg();
			}

		} else {
			hideProgressDialog();
			jumpToNormalMobileReg();
		}
	}

	private void tryToOneKeyReg() {
		// With both cards available the user picks one. With only one, the SMS is sent with
		// isDouble false and which -1.
		if (mCheckResult != null) {
			if (mCheckResult.imsi1Avail() && mCheckResult.imsi2Avail()) { // 双卡,且两卡都可用
				showDoubleSimChooseDialog();
			} else if (mCheckResult.imsi1Avail()) {
				startOneKeyReg(false, -1, mCheckResult.imsi1,
						mCheckResult.randCode);
			} else if (mCheckResult.imsi2Avail()) {
				startOneKeyReg(false, -1, mCheckResult.imsi2,
						mCheckResult.randCode);
			}
		}
	}

	/**
	 * @Description: 选择sim卡对话框
	 */
	CustomAlertDialog chosseSimDia;

	private void showDoubleSimChooseDialog() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(getString(GetResource.getStringResource(this,
				"choose_dialog_sim_select")));
		// Not cancelable, so the dialog closes only through one of its three buttons.
		builder.setCanceledOnTouchOutside(false);
		builder.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				GetResource.getLayoutResource(this, "uc_chose_sim_dia_view"),
				null);
		builder.setView(layout);
		layout.findViewById(GetResource.getIdResource(mActivity, "sim1"))
				.setOnClickListener(mChoseSimLsn);
		layout.findViewById(GetResource.getIdResource(mActivity, "sim2"))
				.setOnClickListener(mChoseSimLsn);
		layout.findViewById(
				GetResource.getIdResource(mActivity, "never_selected"))
				.setOnClickListener(mChoseSimLsn);
		chosseSimDia = builder.show();
	}

	/**
	 * Each button dismisses the dialog. sim1 and sim2 send from slot 0 or 1 with that card's id,
	 * and never_selected abandons the flow.
	 */
	View.OnClickListener mChoseSimLsn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chosseSimDia.dismiss();
			int id = v.getId();
			if (id == GetResource.getIdResource(mActivity, "sim1")) {
				startOneKeyReg(true, 0, mCheckResult.imsi1, mCheckResult.randCode);
			}
			if (id == GetResource.getIdResource(mActivity, "sim2")) {
				startOneKeyReg(true, 1, mCheckResult.imsi2, mCheckResult.randCode);
			}
			if (id == GetResource.getIdResource(mActivity, "never_selected")) {
				cleanTask();
				hideProgressDialog();
			}
		}
	};

	private void startOneKeyReg(final boolean isDouble, int which,
			final String imsi, String smsText) {
		// Arms a 30 second timeout before sending, removing any old one first so only one is
		// pending. smsText is the server's randCode, which checkSmsRegResult uses again to query
		// the result.
		mIsTimeout = false;
		mHandler.removeCallbacks(mTimeoutTask);
		mHandler.postDelayed(mTimeoutTask, 30 * 1000);
		mSmsSendHelper.sendSMSMessage(isDouble, which, imsi, smsText);
	}

	/**
	 * On success the timeout stops and polling starts. On failure the flow falls back to normal
	 * registration. On cancel the progress is hidden and the screen stays.
	 */
	private SmsSendHelper.ISendSMSCallback getRegSmsCallback() {
		return new SmsSendHelper.ISendSMSCallback() {

			@Override
			public void onSuccess() {
				mHandler.removeCallbacks(mTimeoutTask);
				mSmsSendHelper.unRegisterReceiver();
				checkSmsRegResult();

			}

			@Override
			public void onFail(int error) {
				mHandler.removeCallbacks(mTimeoutTask);
				hideProgressDialog();
				mSmsSendHelper.unRegisterReceiver();
				jumpToNormalMobileReg();

			}

			@Override
			public void onCancle() {
				mHandler.removeCallbacks(mTimeoutTask);
				hideProgressDialog();
				mSmsSendHelper.unRegisterReceiver();
			}
		};
	}

	/**
	 * 检测注册是否成功接口
	 */
	private void checkSmsRegResult() {
		// Each call counts toward CHECK_RESULT_COUNT. The query is keyed by the randCode that was
		// sent by SMS.
		if (mCheckResult != null) {
			mCheckTime++;
			CheckRegResultTask.CheckRegParams params = new CheckRegResultTask.CheckRegParams();
			params.appKey = "";
			params.sendMsg = mCheckResult.randCode;
			mCheckRegResultTask = new CheckRegResultTask(this, this);
			mCheckRegResultTask.executeCompat(new CheckRegResultTask.CheckRegParams[] { params });
		}
	}

	@Override
	public void onCheckRegComplete(CheckRegResultTask.CheckRegResult result) {
		dealCheckSmsRegResult(result);
	}

	private void dealCheckSmsRegResult(CheckRegResultTask.CheckRegResult result) {
		// Results that arrive after the timeout fired are dropped, because the flow has already
		// moved to normal registration.
		if (mIsTimeout) {
			return;
		}
		// A null result retries at once (delay 0) until ten checks are used. For example, a null
		// result when mCheckTime is 10 falls back to normal registration.
		if (result == null) {
			if (mCheckTime < CHECK_RESULT_COUNT) {
				mHandler.removeCallbacks(mCheckResultTask);
				mHandler.postDelayed(mCheckResultTask, 0);
			} else {
				hideProgressDialog();
				mCheckTime = 0;
				mIsTimeout = false;
				jumpToNormalMobileReg();
			}

			return;
		}
		final int registState = result.resultCode;
		if (registState == NetErrorUtil.STATUS_OK &&!mIsTimeout) {
			mHandler.removeCallbacks(mCheckResultTask);
			mCheckTime = 0;
			mIsTimeout = false;
			hideProgressDialog();
			jumpToSetPswActivity(result);
		} else if (registState == NetErrorUtil.SSO_DUPLICATE_MOBILE_ERROR) {
			mHandler.removeCallbacks(mCheckResultTask);
			mCheckTime = 0;
			mIsTimeout = false;
			hideProgressDialog();
			if (TextUtils.isEmpty(result.token)
					&& TextUtils.isEmpty(result.userName)) {
				jumpToSetPswActivity(result);
			} else {
				UserEntity entity = new UserEntity(
						Constants.REQ_SUCCESS, result.resultMsg,
						result.userName, result.token);
				sendLoginCallback(entity);
				finish();
			}
		} else if (registState == 1005 
				|| registState == 1003) {
			// 转普通手机注册
			mCheckTime = 0;
			mIsTimeout = false;
			hideProgressDialog();
			jumpToNormalMobileReg();
		} else {
			// Any other code retries after 2 seconds until ten checks are used, then falls back to
			// normal registration.
			if (mCheckTime < CHECK_RESULT_COUNT) {
				mHandler.removeCallbacks(mCheckResultTask);
				mHandler.postDelayed(mCheckResultTask,
						2 * 1000);
			} else {
				hideProgressDialog();
				mCheckTime = 0;
				mIsTimeout = false;
				jumpToNormalMobileReg();
			}

		}
	}

	/**
	 * Posted by dealCheckSmsRegResult. It checks mIsTimeout again because it may run after the
	 * timeout fired.
	 */
	private Runnable mCheckResultTask = new Runnable() {

		@Override
		public void run() {
			if (mIsTimeout) {
				return;
			}
			checkSmsRegResult();
		}
	};

	/**
	 * Built with the Looper of the thread that constructs the activity, so posted runnables run on
	 * the main thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Runs 30 seconds after startOneKeyReg unless removed first. It sets mIsTimeout so later poll
	 * results and runnables do nothing, then opens normal registration.
	 */
	private final Runnable mTimeoutTask = new Runnable() {

		@Override
		public void run() {
			if (!mIsTimeout) {
				if (mSmsSendHelper != null) {
					mSmsSendHelper.unRegisterReceiver();
				}
				hideProgressDialog();
				mIsTimeout = true;
				jumpToNormalMobileReg();
			}
		}
	};

	/**
	 * Opens this package's own normal register screen by action and passes the Messenger on, so
	 * the result can still reach the caller. Then closes this screen.
	 */
	private void jumpToNormalMobileReg() {
		Intent intent = new Intent(Constants.ACTION_OPEN_SDK_REGISTER_ACTIVITY);
		intent.setPackage(getPackageName());
		intent.putExtra(Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER, mOutMessenger);
		startActivity(intent);
		finish();
	}

	/**
	 * Passes the registration result code, message and mobile to OneKeyRegSetPswActivity along
	 * with the Messenger, then finishes.
	 */
	private void jumpToSetPswActivity(CheckRegResultTask.CheckRegResult result) {
		Intent intent = new Intent();
		intent.setClass(mActivity, OneKeyRegSetPswActivity.class);
		intent.putExtra(Constants.EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER, mOutMessenger);
		intent.putExtra("resultCode", result.resultCode);
		intent.putExtra("resultMsg", result.resultMsg);
		intent.putExtra("mobile", result.mobile);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
