/*
 * Runs the game SDK's login splash screen. After a one-second delay it may warn about a test app
 * key, then asks UcAccountHelper for an auto token and picks one of four paths: an auto-login
 * dialog, one of two visitor-upgrade dialogs, or a fresh multi-account token request. Network
 * calls (token exchange, user-info fetch) run on GCInternal's executor and report back through
 * Handlers; mHandler, bound to the main looper, dispatches on the integer status codes below.
 * State is shared through mAccountManager (current UC token, access token, login account, role)
 * and the fields mVisitorId, delayR and autoDialog. The LOGIN_RESULT_IND, token-request and
 * user-info outcomes finish the activity and then call callbackOk or mApiManager.triggerFailure;
 * the static click flags are read in onResume to restart a token request when the user returns.
 */
package com.nearme.gamecenter.open.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nearme.aidl.UserEntity;
import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.account.AccountHelper;
import com.nearme.gamecenter.open.core.account.RoleInfo;
import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.dialog.AutoLoginDialog;
import com.nearme.gamecenter.open.core.dialog.ShowSwitchRoleDialog;
import com.nearme.gamecenter.open.core.dialog.VisitorUpgradeDiaSecond;
import com.nearme.gamecenter.open.core.dialog.VisitorUpgradeSuccessDia;
import com.nearme.gamecenter.open.core.dialog.visitorUpgradeThirdDia;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.framework.business.NewReloginBusiness;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.PkgUtil;
import com.nearme.gamecenter.open.core.util.SPUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.sdk.UCReqHandler;
import com.oppo.usercenter.sdk.helper.Constants;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * LOGO界面，判断需要显示是用户框还是切换角色框还是升级界面
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class LogoActivity extends BaseActivity implements
					VisitorUpgradeSuccessDia.UpgradeVisitorSuccessCB{
	// 状态码
	public static final int SHOW_WARNING_TEST_APPKEY = 0;
	public static final int DO_LOGIN = 1;
	public static final int VISTOR_REGISTER = 2;
	public static final int LOGIN_RESULT_IND = 3;
    // checkHasVisitorLocal picks one of codes 4 to 7 from two flags: whether a UC login is
    // available and whether a local visitor account should be offered an upgrade.
    public static final int UC_LOGIN_VISITOR_NEED_UPGRADE = 4;
    public static final int UC_NOT_LOGIN_VISITOR_NEED_UPGRADE = 5;
    public static final int UC_LOGIN_PHONE_WITHOUT_VISITOR = 6;
    public static final int UC_NOT_LOGIN_PHONE_WITHOUT_VISITOR = 7;
    // Posted when a token path falls back to a fresh multi-account token request, for example
    // after updateToken fails on an old UC token.
    public static final int DEFAULT_REQ_LOGIN = 8;
	// Bound to the main looper so runnables on the executor can post here and have each login step
	// run on the UI thread.
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_WARNING_TEST_APPKEY:
				warningTestAppKey();
				break;
			case LOGIN_RESULT_IND:
				dismissLoading();
				// A true result_tag is set by loginByGCToken only after account, role and access
				// token are stored in mAccountManager; the activity finishes before callbackOk
				// reports success.
				if (msg.getData().getBoolean("result_tag", false)) {
					LogoActivity.this.finish();
					callbackOk();
				} else if (!msg.getData().getBoolean("result_tag", false)) {
					Bundle b = msg.getData();
					String rltMsg = b.getString("rltMsg");
					int rltCode = b.getInt("rltCode");
					LogoActivity.this.finish();
					mApiManager.triggerFailure(mApiId, rltMsg, rltCode);
				}
				break;
            case UC_LOGIN_VISITOR_NEED_UPGRADE:
            	// Stores today's day of month (1 to 31), so checkHasVisitorLocal offers no upgrade
            	// prompt while the stored day equals the current one.
            	Time t=new Time();
        		t.setToNow();
        		SPUtil.getInstance().saveIntPreByTag(LAST_SHOW_UPGRADE_TIME, t.monthDay);
            	// Passing mHandler lets the dialog post status codes back into this dispatcher.
            	showUpgradeDiaUcLogin(LogoActivity.this, mHandler);
                break;
            case UC_NOT_LOGIN_VISITOR_NEED_UPGRADE:
            	Time time=new Time();
            	time.setToNow();
        		SPUtil.getInstance().saveIntPreByTag(LAST_SHOW_UPGRADE_TIME, time.monthDay);
                showUpgradeDialogUcUnlogin(LogoActivity.this);
                break;
            case UC_LOGIN_PHONE_WITHOUT_VISITOR: 
                // updateUcToken has already made the exchanged game token the current access
                // token, so the auto-login dialog uses it.
                prepare2ShowLoginDia(mAccountManager.getCurrentAccessToken());
                break;
            case UC_NOT_LOGIN_PHONE_WITHOUT_VISITOR:
                LoginWithLocalNormalAccount();
                break;
            case DEFAULT_REQ_LOGIN:
                UcAccountHelper.reqTokenForMultiAccount(LogoActivity.this, requestTokenHandler, mAccountManager);
                break;
			default:
				break;
			}
		}
	};
    private AutoLoginDialog autoDialog;
    private Runnable delayR;

    // Static so a dialog can set it; onResume reads and clears it, then requests a fresh token
    // through handlerReqTokenUpgVstClikedUcLogin.
    public static boolean upgradeVisitorClickedOnUCLogin=false;
    // Set to true once the auto token request succeeds; nothing in this class sets it back to
    // false.
    public static boolean mIsUcLogin=false;
    // Preference key under which the day of month of the last upgrade prompt is saved.
    public static String LAST_SHOW_UPGRADE_TIME="last_show_upgrade_time";
    // Uid of the local visitor account found by checkHasVisitorLocal; later compared with the uid
    // of the upgraded account.
    private String mVisitorId;
    
    // Message codes for upgradeResultHandler: upgraded account matches the stored visitor, or it
    // is some other account.
    final int CurrAccountInUCIsFromVisitor=0;
    final int CurrAccountInUCNotFromVisitor=1;
    // Created without a looper argument, so it binds to the thread that builds the activity; it
    // receives the result of the executor task in handlerReqTokenUpgVstClikedUcLogin.
    final Handler upgradeResultHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case CurrAccountInUCIsFromVisitor:
				String properUserName=(String) msg.obj;
				// Same user: shows the success dialog with the display name; that dialog's
				// callback onUpgradeSuccessGet restarts the login flow.
				showSuccessDiaUcLogin(LogoActivity.this,properUserName);
				break;
			case CurrAccountInUCNotFromVisitor:
				String gameToken =(String) msg.obj;
				// Different account: logs in with its game token using the default role (null
				// RoleInfo).
				loginByGCToken(mHandler, LogoActivity.this, new AccessToken(gameToken), null);
				break;
			default:
				break;
			}
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Picks the portrait or landscape layout from the SDK setting; both layouts use the same
		// image view id.
		if (GameCenterSettings.isOritationPort) {
			setContentView(com.nearme.gamecenter.open.core.util.GetResource.getLayoutResource("nmgc_logo_all"));
			ImageView mLogoImage = (ImageView) findViewById(com.nearme.gamecenter.open.core.util.GetResource.getIdResource("nmgc_logo_ad_imageview"));
			// On one device manufacturer the logo background is replaced with a dedicated drawable
			// for the current orientation.
			if (Build.MANUFACTURER.equalsIgnoreCase("ONEPLUS")) {
				mLogoImage.setBackgroundResource(com.nearme.gamecenter.open.core.util.GetResource.getDrawableResource("nmgc_oneplus_logo_port"));
			}
		} else {
			setContentView(com.nearme.gamecenter.open.core.util.GetResource.getLayoutResource("nmgc_logo_all_land"));
			ImageView mLogoImage = (ImageView) findViewById(com.nearme.gamecenter.open.core.util.GetResource.getIdResource("nmgc_logo_ad_imageview"));
			if (Build.MANUFACTURER.equalsIgnoreCase("ONEPLUS")) {
				mLogoImage.setBackgroundResource(com.nearme.gamecenter.open.core.util.GetResource.getDrawableResource("nmgc_oneplus_logo_land"));
			}
		}
		show();
	}

	// Posts SHOW_WARNING_TEST_APPKEY after 1000 ms, so the logo shows for about a second before
	// any login work starts.
	private void show() {
		// 显示Logo
		mHandler.sendEmptyMessageDelayed(SHOW_WARNING_TEST_APPKEY, 1000);
	}

	/**
	 * 弹出测试用appkey警告
	 */
	private void warningTestAppKey() {
		// If the configured app key equals the fixed test key string, login waits until the user
		// dismisses the warning dialog.
		if (GCInternal.getInstance().getmGameCenterSettings().app_key
				.equals("TEST_APP_KEY_PLACEHOLDER")) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(getString(com.nearme.gamecenter.open.core.util.GetResource.getStringResource("keke_warning")))
					.setMessage(
							getString(com.nearme.gamecenter.open.core.util.GetResource
									.getStringResource("keke_warning_content")))
					.setNegativeButton(
							getString(com.nearme.gamecenter.open.core.util.GetResource
									.getStringResource("nmgc_global_queding")),
							null).create();
			try {
				// Login starts from the dismiss listener, so it runs only after the warning is
				// closed.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						startLoginNow();
					}
				});
				dialog.show();
			} catch (Exception e) {
			}
		} else {
			startLoginNow();
		}
	}
	private void startLoginNow() {
		// Receives the UserEntity from reqAutoToken. A success result goes to processUcLoginState
		// with the UC token; a null entity or any other result falls back to local accounts.
		final Handler isLoginHandler = new UCReqHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				UserEntity userEntiry = (UserEntity) msg.obj;
				if (userEntiry != null
						&& userEntiry.getResult() == Constants.REQ_SUCCESS) {
					String ucToken = userEntiry.getAuthToken();
					processUcLoginState(ucToken);
				} else {
					checkLocalServerAccount();
				}
			}
		};
		// The loading dialog is dismissed on LOGIN_RESULT_IND or in onDestroy.
		showLoading(getString(com.nearme.gamecenter.open.core.util.GetResource.getStringResource("nmgc_auto_login_tips")));
		UcAccountHelper.reqAutoToken(this, isLoginHandler);
	}

    public void processUcLoginState(String ucToken) {
    	mIsUcLogin=true;
    	// The UC token is stored before the exchange, so it is already current even if updateToken
    	// then fails.
    	mAccountManager.setCurrentUcToken(ucToken);
    	updateUcToken(this, ucToken);
    }

	// Exchanges the UC token for a game token on the executor and handles the outcome on h.
	private void updateUcToken(final Context ctx,  final String ucToken) {
		final int LOGIN_SUCCESS=1;
		final int LOGIN_FAILED=0;
		// The no-argument Handler binds to the caller's looper; it is called from isLoginHandler
		// on the main thread.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == LOGIN_SUCCESS) {
					String gameToken = (String) msg.obj;
					AccessToken accessToken = new AccessToken(gameToken);
					mAccountManager.setCurrentAccessToken(accessToken);
					// true tells checkHasVisitorLocal that a UC login is available.
					checkHasVisitorLocal(true);
				}else{
					checkLocalServerAccount();
				}
			}
		};
		Runnable r=new Runnable() {
			@Override
			public void run() {	
				Message msg= h.obtainMessage();
				// The finally block sends msg in both outcomes; after a NearMeException msg.what
				// is LOGIN_FAILED, so h falls back to checkLocalServerAccount.
				try {
					String gameToken = AccountAgent.getInstance().updateToken(ctx, ucToken);
					msg.what=LOGIN_SUCCESS;
					msg.obj=gameToken;
				} catch (NearMeException e) {
					e.printStackTrace();
					msg.what=LOGIN_FAILED;
					return;
				}finally{
					msg.sendToTarget();
				}
			}
		};
		GCInternal.getInstance().getExecutorService().execute(r);
	
	}
	private void checkLocalServerAccount() {
		// With one or more stored accounts it loads the last login user and checks for a visitor
		// with no UC login; with zero it goes to the normal-account path.
		int accountCount=GCInternal.getInstance().doGetAccountCount();
		if(accountCount>0){
			mAccountManager.getLastLoginUser();
			checkHasVisitorLocal(false);
		}else {
			LoginWithLocalNormalAccount();
		}
	}

	// Sends exactly one of the four codes 4 to 7 to mHandler, chosen from visitorInfo and
	// isUcLoginAvaliable.
	private void checkHasVisitorLocal(boolean isUcLoginAvaliable) {
		int lastShowDay=SPUtil.getInstance().getIntPreByTag(LAST_SHOW_UPGRADE_TIME);
		Time t=new Time();
		t.setToNow();
		int nowDay=t.monthDay;
		
		boolean isCheckedNotHint=SPUtil.getInstance().getBooleanPreByTag(Configuration.PRE_DATA_VISITOR_UPGRADE_TAG);
		List<AccountInfo> accounts=mAccountManager.getAllAccounts();
		AccountInfo visitorInfo = null;
		// A visitor is searched for only when accounts exist, the do-not-hint preference is unset,
		// the stored day differs from today, and IMEI and model are readable. Example: stored day
		// 5 and today the 5th leaves visitorInfo null, so a UC login gives
		// UC_LOGIN_PHONE_WITHOUT_VISITOR.
		if (accounts.size() > 0&&!isCheckedNotHint) {
			if (lastShowDay!=nowDay && Util.getPhoneImei(this)!=null && Build.MODEL!=null) {
				for(AccountInfo account:accounts){
					// The first account whose status is visitor, ignoring case, is chosen.
					if (account.getStatus().equalsIgnoreCase("visitor")) {
						visitorInfo=account;
						break;
					}
				}
			}
		}
		Message msg=mHandler.obtainMessage();
		if (visitorInfo!=null) {
			mVisitorId=visitorInfo.getUid();
			if(isUcLoginAvaliable)
				msg.what=UC_LOGIN_VISITOR_NEED_UPGRADE;
			else {
				msg.what=UC_NOT_LOGIN_VISITOR_NEED_UPGRADE;
			}
		}else {
			if (isUcLoginAvaliable) {
				msg.what=UC_LOGIN_PHONE_WITHOUT_VISITOR;
			}else{
				msg.what=UC_NOT_LOGIN_PHONE_WITHOUT_VISITOR;
			}
		}
		msg.sendToTarget();
	}
	// Uses the last normal account if there is one and validates its token; otherwise it gets
	// tokens through a token request.
	private void LoginWithLocalNormalAccount() {	
		AccountInfo account=mAccountManager.getLastNormalAccount();
		if (account==null) {
			if(PkgUtil.isToUsePluginUC){//需要使用UC插件来注册，并获取gameToken和token。
				// With no old UC token a new multi-account token is requested; otherwise the old
				// token is exchanged on the executor.
				final String oldUcToken=Util.getOldUcToken(this);
				if(oldUcToken==null){
					UcAccountHelper.reqTokenForMultiAccount(this, requestTokenHandler, mAccountManager);
				}else {
					Runnable r=new Runnable() {	
						@Override
						public void run() {
							// On success the message is UC_LOGIN_PHONE_WITHOUT_VISITOR, which
							// shows the auto-login dialog with the new access token; a
							// NearMeException gives DEFAULT_REQ_LOGIN, a fresh token request.
							Message msg=mHandler.obtainMessage();
							try {
								mAccountManager.setCurrentUcToken(oldUcToken);
								String gameToken=AccountAgent.getInstance().updateToken(mContext, oldUcToken);
								AccessToken accessToken=new AccessToken(gameToken);
								mAccountManager.setCurrentAccessToken(accessToken);
								msg.what=UC_LOGIN_PHONE_WITHOUT_VISITOR;
							} catch (NearMeException e) {
								e.printStackTrace();
								msg.what=DEFAULT_REQ_LOGIN;
							}
							msg.sendToTarget();
						}
					};
					GCInternal.getInstance().getExecutorService().execute(r);
				}
			}else{
				UcAccountHelper.reqTokenForMultiAccount(this, requestTokenHandler, mAccountManager);
			}		
		}else{							
			checkToken(account,this);
		}
	}
	/**
	 * checkToken
	 */
	private void checkToken(final AccountInfo accountInfo,final Activity activity) {
		// mAccountManager.checkToken reports to this handler. On success the stored account
		// becomes current and the auto-login dialog is prepared; on failure a new multi-account
		// token is requested.
		Handler h=MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {		
			@Override
			public void onSuccess(Bundle data) {
				mAccountManager.setCurrentLoginAccount(accountInfo, true);
				// Rebuilds the access token from the key and secret saved with the account.
				final AccessToken accessToken=new AccessToken(accountInfo.getTokenKey(), accountInfo.getTokenSecret());
				mAccountManager.setCurrentAccessToken(accessToken);
				prepare2ShowLoginDia(accessToken);
			}		
			@Override
			public void onFailure(Bundle data) {
				UcAccountHelper.reqTokenForMultiAccount(activity, requestTokenHandler, mAccountManager);
			}
		});
		mAccountManager.checkToken(accountInfo, h);
	}
	/**
	 * 显示Logo自动登录对话框
	 * 
	 * @param userInfo
	 * @param accessToken
	 */
	private void showLoginDia(String userInfo,final AccessToken accessToken) {
		// Shows the dialog, then schedules delayR to log in after 3000 ms; choosing switch in the
		// dialog or onDestroy removes delayR first.
		showAutoLoginDialog(this, userInfo, accessToken);
		delayR=new Runnable() {
			@Override
			public void run() {
				dismissAutoLoginDialog();
				loginByGCToken(mHandler, LogoActivity.this, accessToken, null);
			}
		};
		mHandler.postDelayed(delayR, 3000);
	}
	/**
	 * 弹自动登录对话框
	 */
	public void prepare2ShowLoginDia(final AccessToken accessToken) {
		// Runs on the main thread: what 1 carries userInfo for the dialog; any other value shows a
		// toast with the error, finishes and reports failure.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b=msg.getData();
				if (msg.what == 1) {
					String userInfo = b.getString("userInfo");
					showLoginDia(userInfo, accessToken);
				} else {
					Toast.makeText(LogoActivity.this, b.getString("rltMsg"), Toast.LENGTH_LONG)
							.show();
					LogoActivity.this.finish();
					mApiManager.triggerFailure(mApiId, b.getString("rltMsg"),b.getInt("rltCode"));
				}
			}
		};
		Runnable r=new Runnable() {
			@Override
			public void run() {
				Bundle b=new Bundle();
				Message msg=h.obtainMessage();
				try {
					// Fetches user info for the token and refreshes the current account before the
					// dialog is shown.
					String userInfo = AccountAgent.getInstance().getGCUserInfo(mContext, accessToken);
					mAccountManager.refreshCurrentAccountTotally(userInfo, accessToken);
					b.putString("userInfo", userInfo);
					msg.what=1;
				} catch (NearMeException e) {
					e.printStackTrace();
					msg.what=0;
					// Uses the server message when statusCode is not -1 and errorMsg exists;
					// otherwise uses the network-error text with the same code. Example:
					// statusCode -1 gives rltCode -1 with the network-error text.
					if (e.statusCode != -1 && e.errorMsg != null) {
						b.putInt("rltCode", e.statusCode);
						b.putString("rltMsg", e.errorMsg);
					} else {
						b.putInt("rltCode", e.statusCode);
						b.putString("rltMsg", mContext.getString(com.nearme.gamecenter.open.core.util.GetResource.getStringResource("nmgc_global_networkerror")));
					}
				}finally{
					// finally attaches the bundle and sends it in both outcomes, so h always
					// receives a message.
					msg.setData(b);
					msg.sendToTarget();
				}			
			}
		};
		GCInternal.getInstance().getExecutorService().execute(r);
	}
	/**
	 * 用UC的Token来登录GC，登录结果放到Handler中通知
	 * 
	 * @param activity
	 * @param ucToken
	 */
	private void loginByUCToken(
			final Handler h,final Activity activity,final String ucToken,final RoleInfo userRoleInfo) {
		// Exchanges the UC token on the executor, then calls loginByGCToken, which queues a second
		// executor task for the user-info fetch.
		Runnable run=new Runnable() {
			@Override
			public void run() {
				try {
					//获取游戏中的Token。
					String gameToken = AccountAgent.getInstance().updateToken(activity, ucToken);
					// Here the UC token is recorded only after the exchange succeeds.
					mAccountManager.setCurrentUcToken(ucToken);
					AccessToken accessToken = new AccessToken(gameToken);
					loginByGCToken(h, activity, accessToken,userRoleInfo);
				} catch (NearMeException e) {
					e.printStackTrace();
					resolveNearMeExceptionOnLogin(e, h, activity);
				}
			}
		};
		GCInternal.getInstance().getExecutorService().execute(run);
	}

	/**
	 * 用帐号Token来登录游戏，Handler会显示登录结果。
	 * 
	 * @param handler
	 * @param activity
	 */
	private void loginByGCToken(
			final Handler handler, final Activity activity, final AccessToken accessToken,final RoleInfo userRoleInfo) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// A NearMeException from this call goes to resolveNearMeExceptionOnLogin; any
					// other exception while building the account gives a failure with code 9999
					// and the network-error text.
					final String userInfo = AccountAgent.getInstance().getGCUserInfo(activity, accessToken);
					Bundle b=new Bundle();
					Message m = handler.obtainMessage();
					m.what = LOGIN_RESULT_IND;
					try {
						AccountInfo accountInfo = new AccountInfo(userInfo);
						accountInfo.setTokenKey(accessToken.getToken());
						accountInfo.setTokenSecret(accessToken.getSecret());
						accountInfo.setNeedRemPwd(true);
					    // The role list is loaded before setCurrRoleInfo picks a role: the default
					    // when userRoleInfo is null, or the role chosen in the switch-role dialog.
					    mAccountManager.getGameRoleInfoListAndSet2Curr(userInfo);
						RoleInfo roleInfo = mAccountManager.setCurrRoleInfo(accountInfo,userRoleInfo);					
						mAccountManager.setCurrentAccessToken(accessToken);
						mAccountManager.setCurrentLoginAccount(accountInfo,roleInfo, true);
						b.putBoolean("result_tag", true);
					} catch (Exception e) {
						e.printStackTrace();
						b.putBoolean("result_tag", false);
						b.putInt("rltCode", 9999);
						b.putString("rltMsg", mContext.getString(com.nearme.gamecenter.open.core.util.GetResource.getStringResource("nmgc_global_networkerror")));
					}
					m.setData(b);
					m.sendToTarget();
				} catch (NearMeException e) {
					e.printStackTrace();
					resolveNearMeExceptionOnLogin(e, handler, activity);
				}
			}
			
		};
		GCInternal.getInstance().getExecutorService().execute(r);
	}

	// Builds a LOGIN_RESULT_IND failure message for mHandler, using the same rule as
	// prepare2ShowLoginDia to pick the message text.
	private void resolveNearMeExceptionOnLogin(NearMeException e,Handler handler,Activity activity) {
		Bundle b=new Bundle();
		b.putBoolean("result_tag", false);
		Message msg = handler.obtainMessage();
		msg.what = LOGIN_RESULT_IND;
		if (e instanceof NearMeException) {
			if (e.statusCode != -1 && e.errorMsg != null) {
				b.putInt("rltCode", e.statusCode);
				b.putString("rltMsg", e.errorMsg);
			} else {
				b.putInt("rltCode", e.statusCode);
				b.putString("rltMsg", activity.getString(com.nearme.gamecenter.open.core.util.GetResource.getStringResource("nmgc_global_networkerror")));
			}
		}
		msg.setData(b);
		msg.sendToTarget();		
	}
	@Override
	public void onBackPressed() {
		// The loading dialog is dismissed only when it exists and the counter reads 1.
		if (getLoadingDia() != null && mAtomicInteger.get() == 1) {
			dismissLoading();
		}
		super.onBackPressed();
		// After the default back handling it reports cancellation with code 1008 and the text from
		// Util.getStringByCode.
		mApiManager.triggerFailure(mApiId, Util.getStringByCode(1008), 1008);
	}
	/**
	 * <p>Description:用于ApiManager的回调接口 </p>
	 */
	private final ApiCallback apiCallback = new ApiCallback() {

		// Passed to NewReloginBusiness, which reports success or failure through it.
		@Override
		public void onSuccess(String content, int code) {
			LogoActivity.this.finish();
			callbackOk();
		}

		@Override
		public void onFailure(String content, int code) {
			mApiManager.triggerFailure(mApiId, content, code);
		}
	};

	// NewReloginBusiness drives the switch-role UI: startGame logs in with the chosen role, and
	// both switch-account callbacks request a new multi-account token.
	private void showNewRoleDia(final Activity activity,final AccessToken accessToken,String userInfo){
		NewReloginBusiness newReloginBusiness = new NewReloginBusiness(
				apiCallback, mApiManager, activity, accessToken, userInfo);
		newReloginBusiness.setSwitchRoleCB(new ShowSwitchRoleDialog.SwitchCallback() {
					@Override
					public void startGame(RoleInfo roleInfo) {
						loginByGCToken(mHandler, activity, accessToken, roleInfo);
					}
					@Override
					public void onSwitchAccountClickedUsePluginUC() {
						UcAccountHelper.reqTokenForMultiAccount(activity, requestTokenHandler, mAccountManager);
					}
					@Override
					public void onSwitchAccountClickedUseUCNotLogin() {
						UcAccountHelper.reqTokenForMultiAccount(activity, requestTokenHandler, mAccountManager);
					}
				});
		newReloginBusiness.executeSelf();
	}

	private void showAutoLoginDialog(final Activity activity,final String userInfo,final AccessToken accessToken) {		
		// No dialog is shown while the activity is finishing, so no window is attached to a
		// closing activity.
		if (!isFinishing()) {
			autoDialog=new AutoLoginDialog(activity, 0, userInfo);
			autoDialog.setSwitchCB(new AutoLoginDialog.SwitchCB() {			
				@Override
				public void onSwich() {
					 // Switching cancels the pending auto-login, so the 3000 ms runnable cannot
					 // log in behind the role dialog.
					 showNewRoleDia(activity, accessToken, userInfo);
					 if (mHandler != null)
							mHandler.removeCallbacks(delayR);
				}
			});
			autoDialog.show();
		}
	}
	/**
	 * 取消
	 */
	private void dismissAutoLoginDialog() {
		// The field is cleared after dismissal, so a later call does nothing.
		if (!isFinishing() && autoDialog != null) {
			autoDialog.dismiss();
			autoDialog = null;
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if (upgradeVisitorClickedOnUCLogin) {
			upgradeVisitorClickedOnUCLogin=false;
			// A token requested after the visitor upgrade is routed to the handler that compares
			// the new account with mVisitorId.
			UcAccountHelper.reqTokenForMultiAccount(mContext, handlerReqTokenUpgVstClikedUcLogin, mAccountManager);
		}
		// Set by the switch-role dialog: with the plugin the whole flow restarts from
		// startLoginNow; otherwise a multi-account token is requested.
		if (ShowSwitchRoleDialog.isSwitcherClickedOnUcLogin) {
			ShowSwitchRoleDialog.isSwitcherClickedOnUcLogin=false;
			if(PkgUtil.isToUsePluginUC){
				startLoginNow();
			}else {
				UcAccountHelper.reqTokenForMultiAccount(mContext, requestTokenHandler, mAccountManager);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static flag is reset so it does not carry over to the next launch of this screen.
		ShowSwitchRoleDialog.isSwitcherClickedOnUcLogin=false;
		// The loading dialog is dismissed and delayR removed, so a destroyed activity does not
		// start the delayed auto-login.
		dismissLoading();
		//提前退出取消登录操作。
		if (mHandler != null)
			mHandler.removeCallbacks(delayR);
	}

	// Shared result handler for token requests. Success logs in through loginByUCToken; an error
	// entity shows its message and code, finishes and reports failure; a null entity reports the
	// network-error text with code 1111.
	private Handler requestTokenHandler = new UCReqHandler(LogoActivity.this){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        UserEntity userEntiry = (UserEntity)msg.obj;
	        if (userEntiry != null
	                    && userEntiry.getResult() == Constants.REQ_SUCCESS) {
				loginByUCToken(mHandler, LogoActivity.this, userEntiry.getAuthToken(), null);
			}else if (userEntiry != null) {
				Toast.makeText(LogoActivity.this,userEntiry.getResultMsg() + userEntiry.getResult(), Toast.LENGTH_LONG)
						.show();
				LogoActivity.this.finish();
				mApiManager.triggerFailure(mApiId,userEntiry.getResultMsg(), userEntiry.getResult());
			}else{
				LogoActivity.this.finish();
				mApiManager.triggerFailure(mApiId,LogoActivity.this.getResources().getString(GetResource.getStringResource(LogoActivity.this,"nmgc_global_networkerror")),1111);
			}
	    }
	};
	// Handles the token obtained after a visitor upgrade: it exchanges the token, fetches user
	// info and decides whether the account is the upgraded visitor.
	private Handler handlerReqTokenUpgVstClikedUcLogin = new UCReqHandler(LogoActivity.this){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final UserEntity userEntiry = (UserEntity) msg.obj;
			// msg1 is the DEFAULT_REQ_LOGIN fallback, sent on a failed request, a failed exchange
			// or a failure to parse the account.
			final Message msg1= mHandler.obtainMessage();
			msg1.what=DEFAULT_REQ_LOGIN;
			if (userEntiry != null
					&&userEntiry.getResult()== Constants.REQ_SUCCESS) {
				GCInternal.getInstance().getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
				final Message message=upgradeResultHandler.obtainMessage();
				try {
					String gameToken = AccountAgent.getInstance().updateToken(mContext,userEntiry.getAuthToken());
					final AccessToken accessToken = new AccessToken(gameToken);
					String userInfoString = AccountAgent.getInstance().getGCUserInfo(mContext, accessToken);
					mAccountManager.refreshCurrentAccountTotally(userInfoString, accessToken);
					try {
						final AccountInfo accountInfo=new AccountInfo(userInfoString);
						// Example: mVisitorId 123 and returned uid 123 with a non-visitor status
						// shows the success dialog; uid 456 logs in with the game token.
						if(mVisitorId!=null&& mVisitorId.equalsIgnoreCase(String.valueOf(accountInfo.getUid()))
								&&!accountInfo.getStatus().equalsIgnoreCase("Visitor")){ //证实该游客升级成功了，而且当前登录账号与该游客时同一个用户
							message.what=CurrAccountInUCIsFromVisitor;
							message.obj=AccountHelper.getNameToShow(accountInfo);
						} else {
							message.what=CurrAccountInUCNotFromVisitor;
							message.obj=gameToken;
						}
						message.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						msg1.sendToTarget();
					}					
				} catch (NearMeException e) {
					e.printStackTrace();
					msg1.sendToTarget();
				} 		
				}});
			} else {
				msg1.sendToTarget();
			}
		}
	};
	/**
	 * 拉取升级对话框。
	 */
	private void showUpgradeDialogUcUnlogin(Activity activity) {
		// The unlogged dialog receives requestTokenHandler for its own token request; choosing
		// another login goes to the local normal-account path.
		VisitorUpgradeDiaSecond visitorUpgradeDia = new VisitorUpgradeDiaSecond(activity, 0, requestTokenHandler);
		visitorUpgradeDia.setOnOtherLoginCB(new VisitorUpgradeDiaSecond.onOtherLoginCB() {	
			@Override
			public void onOtherLogin() {
				LoginWithLocalNormalAccount();
			}
		});
		visitorUpgradeDia.show();
	}

	private void showUpgradeDiaUcLogin(Activity activity, Handler handler) {
		visitorUpgradeThirdDia visitorUpgradeDia = new visitorUpgradeThirdDia(activity, 0, handler);
		visitorUpgradeDia.show();
	}

	// The user name is set on the dialog after it is shown.
	private void showSuccessDiaUcLogin(Activity activity, String name) {
		VisitorUpgradeSuccessDia visitorUpgradeSuccessDia = new VisitorUpgradeSuccessDia(activity, 0);
		visitorUpgradeSuccessDia.show();
		visitorUpgradeSuccessDia.setNewUpgradeUserName(name);
	}

	@Override
	public void onUpgradeSuccessGet() {
		startLoginNow();
	}
	// Read by onBackPressed to decide whether to dismiss the loading dialog.
	private AtomicInteger mAtomicInteger = new AtomicInteger(0);
}
