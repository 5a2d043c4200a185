/*
 * Holds the one SDK-wide instance that game code reaches after init. It copies the app key, secret
 * and debug flag from the settings into shared static config, builds the account manager, API
 * manager and floating-avatar manager, and routes each public request to them. Most do* methods
 * wrap a request in a business object built from the callback, the API manager and the activity,
 * then start it with executeSelf. The static current context is read everywhere for strings,
 * toasts and top-level views, so init must set it first and callers refresh it with
 * setmCurrentContext. A floating web panel, opened from the avatar or the game-center entry, is
 * cached in fields, and a saved preference flag records whether it should be open.
 */
package com.nearme.gamecenter.open.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.WebViewBarActivity;
import com.nearme.gamecenter.open.core.account.AccountHelper;
import com.nearme.gamecenter.open.core.account.RoleInfo;
import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.dialog.NewAdDialog;
import com.nearme.gamecenter.open.core.framework.business.FixedKebiPayment;
import com.nearme.gamecenter.open.core.framework.business.GetBalanceBusiness;
import com.nearme.gamecenter.open.core.framework.business.GetMsgCountBusiness;
import com.nearme.gamecenter.open.core.framework.business.GetNDouBusiness;
import com.nearme.gamecenter.open.core.framework.business.GetUserInfoBusiness;
import com.nearme.gamecenter.open.core.framework.business.GetVouchersInfoBusiness;
import com.nearme.gamecenter.open.core.framework.business.KebiChargeBusiness;
import com.nearme.gamecenter.open.core.framework.business.LoginBusiness;
import com.nearme.gamecenter.open.core.framework.business.NDOUPaymentBusiness;
import com.nearme.gamecenter.open.core.framework.business.NormalKebiPayment;
import com.nearme.gamecenter.open.core.framework.business.RateKebiPayment;
import com.nearme.gamecenter.open.core.framework.business.SubmitExtendInfoBusiness;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.smallboy.FloatWebView;
import com.nearme.gamecenter.open.core.smallboy.IBoyAction;
import com.nearme.gamecenter.open.core.smallboy.SmallBoyManager;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.NetUtil;
import com.nearme.gamecenter.open.core.util.PkgUtil;
import com.nearme.gamecenter.open.core.util.SPUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.util.ViewUtil;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.gamecenter.webview.NMChromeClient;
import com.nearme.gamecenter.webview.NMWebViewClient;
import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.model.NDouProductInfo;
import com.nearme.oauth.open.AccountAgent;
import com.nearme.oauth.provider.URLProvider;
import com.nearme.oauth.util.Constants;
import com.oppo.statistics.open.MobileClickAgent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends GCContext so the managers built with this instance can look up services, settings, the
 * thread pool and the current context through it.
 */
public class GCInternal extends GCContext {

    /**
     * Current Context
     */
    public volatile static Context mCurrentContext;

    /**
     * GameCenter Settings
     */
    private GameCenterSettings mGameCenterSettings;
    /**
     * Only One Instance
     */
    private volatile static GCInternal sInstance;
    /**
     * Account Manager
     */
    private com.nearme.gamecenter.open.core.account.AccountManager mAccountManager;
    /**
     * ApiManager
     */
    private ApiManager mApiManager;

    /**
     * Draws the floating avatar. It is created in initService during construction and used by
     * doShowSprite, the avatar click handler and doDismissSprite.
     */
    private SmallBoyManager smallBoyManager;

    /**
     * Web client of the floating panel. It is kept in a field so the error-hint retry listener can
     * reset its error state before reloading.
     */
    private NMWebViewClient mNMWebViewClient = null;

    /**
     * True from the start of a showTopWebView call until clearDialogWebView runs. While it is set,
     * a second showTopWebView only updates the action handler's context and returns.
     */
    private volatile boolean mIsFloatWebViewShown;

    /**
     * Window layout for the panel. It is built lazily with left gravity and is dropped together
     * with the view in clearDialogWebView.
     */
    private WindowManager.LayoutParams mAdLayout;

    /**
     * Inflated panel view, reused while it is non-null. clearDialogWebView removes it from the top
     * and nulls it, so the next show inflates it and loads the page again.
     */
    private FloatWebView mFloatAdView;

    /**
     * JavaScript bridge exposed to the panel page under the name android. It is created along with
     * the panel but is not cleared with it.
     */
    private NMActionHandler mActionHandler = null;

    /**
     * Replaced on each doShowSprite call and handed to smallBoyManager.
     */
    private IBoyAction mDefaultBoyAction; // 默认头像的Action

    /**
     * Set by showWelcome after it starts onFirstNotice, so the notice request runs at most once
     * for this instance.
     */
    private volatile boolean hasGetNotice = false;
    /**
     * Cached pool returned by getExecutorService. The notice request runs on it so the network
     * call stays off the calling thread.
     */
    private ExecutorService mThreadPool;

    /**
     * init by settings, using the current context
     *
     * @param gameCenterSettings the settings, must not be null
     */
    private GCInternal(GameCenterSettings gameCenterSettings) {
        mThreadPool = Executors.newCachedThreadPool();
        // Throwing here propagates out of init before sInstance is assigned, so getInstance keeps
        // throwing until an init call with settings succeeds.
        if (gameCenterSettings == null) {
            throw new RuntimeException("GameCenterSettings can not be null!");
        }
        mGameCenterSettings = gameCenterSettings;
        // Reads the static context that init assigned just before construction; a null context
        // fails here with a NullPointerException.
        SPUtil.init(mCurrentContext.getApplicationContext());
        // The app code is fixed at 1001, and the key and secret are copied into static fields
        // shared by the oauth constants and the web action handler.
        Constants.APP_CODE = 1001;
        Constants.APP_KEY = mGameCenterSettings.app_key;
        Constants.APP_SECRET = mGameCenterSettings.app_secret;

        NMActionHandler.APP_KEY = mGameCenterSettings.app_key;
        NMActionHandler.VERSION_CODE = Configuration.SDK_VERSION_CODE;

        /**
         * set network isDebug model
         */
        Constants.DEBUG = GameCenterSettings.isDebugModel;
        // One settings flag drives the debug mode of the network constants, the wappay constants
        // and the statistics agent.
        com.nearme.wappay.util.Constants.Debug = GameCenterSettings.isDebugModel;
        MobileClickAgent.setDebug(GameCenterSettings.isDebugModel);

        // init URLProvider
        URLProvider.init();

        // init services
        initService();

        // try get AppCode
        AnalyticUtil.tryGetAppCode(mCurrentContext);
        // The host app's package name is stored for resource lookup and is also what
        // getmPackageName returns.
        GetResource.PLUGIN_PACKAGE_NAME = mCurrentContext.getPackageName();
        Context myContext = mCurrentContext.getApplicationContext();

        // UcAccountHelper gets true as its second argument only when the newer OPPO UC package
        // check fails.
        if (!PkgUtil.hasNewOppoUC(myContext)) {
            UcAccountHelper.init(mCurrentContext, true);
        } else {
            UcAccountHelper.init(mCurrentContext, false);
        }
    }

    /**
     * get instance
     *
     * @return get instance
     */
    public static synchronized GCInternal getInstance() {
        // Throws rather than creating an instance, because the constructor needs settings that
        // only init receives.
        if (sInstance == null) {
            throw new RuntimeException("GameCenterSDK must be init before call getInstance");
        }
        return sInstance;
    }

    /**
     * The context is assigned on every call, but an instance is built only on the first successful
     * call. Later calls with other settings keep the existing instance.
     */
    public static void init(GameCenterSettings gameCenterSettings, Context context) {
        mCurrentContext = context;
        synchronized (GCInternal.class) {
            // The check runs under the class lock, the same lock that getInstance takes, so two
            // racing init calls build only one instance.
            if (sInstance == null) {
                sInstance = new GCInternal(gameCenterSettings);
            }
        }
    }

    /**
     * set the current context
     */
    public static void setmCurrentContext(Context currentContext) {
        // Toasts, strings, top-level views and the notice dialog all use whatever context is set
        // here at the moment they run.
        mCurrentContext = currentContext;
    }

    /**
     * @how remove uc tiemout tag from Preference
     */
    public void removeUCTiemOutTag() {
        // Removes only the preference stored under the UC token tag.
        SPUtil.getInstance().removePreByTag(Configuration.PRE_DATA_UCTOKEN_TAG);
    }

    /**
     * get the balance
     *
     * @param callback callback function
     * @param activity activity
     */
    public void doNewGetBalance(ApiCallback callback, Activity activity) {
        // The business object performs the request; results reach the caller through the callback,
        // not a return value.
        ApiBusiness mApiBusiness = new GetBalanceBusiness(callback, mApiManager, activity);
        mApiBusiness.executeSelf();
    }

    /**
     * get earn n dou
     *
     * @param callback callback function
     * @param activity current activity
     */
    public void doGetNDou(ApiCallback callback, Activity activity) {
        ApiBusiness newApiBusiness = new GetNDouBusiness(callback, mApiManager, activity);
        newApiBusiness.executeSelf();
    }

    /**
     * get new version user info
     *
     * @param callback apicallback
     */
    public void doNewGetUesrInfo(ApiCallback callback, Activity activity, boolean is4CP) {
        // is4CP is passed through to the business unchanged.
        ApiBusiness newApiBusiness = new GetUserInfoBusiness(callback, mApiManager, activity, is4CP);
        newApiBusiness.executeSelf();
    }

    /**
     * do login
     *
     * @param callback callback function
     * @param activity host activity
     */
    public void doNewLogin(ApiCallback callback, Activity activity) {
        ApiBusiness newBusiness = new LoginBusiness(callback, mApiManager, activity);
        newBusiness.executeSelf();
    }

    /**
     * @how get noice info if it is first time connect to server
     */
    private void onFirstNotice() {

        // Handler() binds to the looper of the calling thread, so onFirstNotice must run on a
        // thread with a looper, or the constructor throws.
        Handler handler = new Handler() {
            String url;
            // Bounds the retries. The first attempt runs one second after the message; while the
            // context is not an Activity, each attempt decrements times and reposts. Starting at
            // 10, at most nine retries follow, so there are ten attempts over about ten seconds.
            int times = 10;

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stored in a field so the delayed runnable can read it on every retry.
                url = (String) msg.obj;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentContext instanceof Activity) {
                            NewAdDialog adDialog =
                                    new NewAdDialog(GCInternal.mCurrentContext, 0, mAccountManager, url);
                            adDialog.show();
                        } else {
                            // retry until an Activity is the current context
                            if (--times > 0)
                                postDelayed(this, 1000L);
                        }
                    }
                } , 1000L);

            }

        };
        Runnable th = new Runnable() {
            public void run() {
                try {
                    // 需要放到子线程里运行
                    String data = AccountAgent.getInstance().getNotice(mCurrentContext,
                            new com.nearme.oauth.model.AccessToken(mAccountManager.getRequestTokenString()),
                            Configuration.SDK_VERSION_CODE);

                    // get returns the raw JSON value, so these checks match only when resultCode
                    // is the string "1001" and result is the string "1". Any other reply shows no
                    // notice.
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.get("resultCode").equals("1001")) {
                        if (jsonObject.get("result").equals("1")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = jsonObject.get("notUrl");
                            msg.sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getExecutorService().execute(th);

    }

    /**
     * N dou payment
     *
     * @param callback apicallback
     * @param productInfo the product to pay for
     * @param activity current activity
     */
    public void doPaymentForNDOU(ApiCallback callback, NDouProductInfo productInfo, Activity activity) {
        NDOUPaymentBusiness newApiBusiness = new NDOUPaymentBusiness(callback, mApiManager, activity);
        // setProductInfo returns the business itself, so the product is attached before the
        // request starts.
        newApiBusiness.setProductInfo(productInfo).executeSelf();
    }

    /**
     * do ke bi payment
     *
     * @param callback callback function
     * @param payInfo payment info
     * @param activity current activity
     */
    public void doNormalKebiPayment(ApiCallback callback, PayInfo payInfo, Activity activity) {
        NormalKebiPayment nkp = new NormalKebiPayment(callback, mApiManager, payInfo, activity);
        nkp.executeSelf();
    }

    /**
     * do rate ke bi payment
     *
     * @param callback callback function
     * @param payInfo rate payment info
     * @param activity current activity
     */
    public void doRateKebiPayment(ApiCallback callback, RatePayInfo payInfo, Activity activity) {
        RateKebiPayment nkp = new RateKebiPayment(callback, mApiManager, payInfo, activity);
        nkp.executeSelf();
    }

    /**
     * fixed Kebi
     *
     * @param callback callback function
     */
    public void doFixedKebiPayment(final ApiCallback callback, final FixedPayInfo payInfo,
            final Activity activity) {
        FixedKebiPayment fkp = new FixedKebiPayment(callback, mApiManager, payInfo, activity);
        fkp.executeSelf();
    }

    /**
     * GC SDK's current login account count
     *
     * @return account count
     */
    public int doGetAccountCount() {
        List<AccountManager.AccountInfo> accountList = mAccountManager.getAllAccounts();
        // A null account list counts as zero accounts.
        return accountList == null ? 0 : accountList.size();
    }

    public void doShowForum(Activity ac) {
        // Without a login the user only sees a toast; goToForum repeats the same check.
        if (!mAccountManager.isLogin()) {
            Util.makeToast(
                    mCurrentContext.getString(GetResource
                            .getStringResource("nmgc_not_login")),
                    mCurrentContext);
        } else {
            goToForum(ac);
        }
    }

    public void doShowKebiCharge(final Activity ac, final ApiCallback callback) {
        KebiChargeBusiness kebiChargeBusiness =
                new KebiChargeBusiness(callback, mApiManager, ac);
        kebiChargeBusiness.executeSelf();
    }

    public void doShowGameCenter(final Activity ac) {
        if (!mAccountManager.isLogin()) {
            Util.makeToast(
                    mCurrentContext.getString(GetResource
                            .getStringResource("nmgc_not_login")),
                    mCurrentContext);
        } else {
            // Saving the open flag lets whetherShowTopWebView reopen the panel later.
            SPUtil.getInstance().saveBooleanPreByTag(Configuration.PRE_DATA_FLOAT_WINDOW_STATUS, true);
            showTopWebView(ac);
        }

    }

    /**
     * 显示默认的悬浮球
     *
     * @param ac
     */
    public void doShowSprite(final Activity ac) {

        // Clicks toggle the panel from the saved preference flag. When it is false, the click
        // saves true, shows the panel and refreshes the message count. When it is true, the click
        // saves false and removes the panel.
        mDefaultBoyAction = new IBoyAction() {

            @Override
            public void onMove() {
            }

            @Override
            public void onClick() {
                if (!mAccountManager.isLogin()) {
                    Util.makeToast(
                            mCurrentContext.getString(GetResource
                                    .getStringResource("nmgc_not_login")),
                            mCurrentContext);
                } else {
                    boolean floatWinStatus = SPUtil.getInstance().getBooleanPreByTag(Configuration.PRE_DATA_FLOAT_WINDOW_STATUS);
                    if (!floatWinStatus) {
                        SPUtil.getInstance().saveBooleanPreByTag(Configuration.PRE_DATA_FLOAT_WINDOW_STATUS, true);
                        showTopWebView(ac);
                        smallBoyManager.updateUserMsgCount(ac);
                    } else {
                        SPUtil.getInstance().saveBooleanPreByTag(Configuration.PRE_DATA_FLOAT_WINDOW_STATUS, false);
                        clearDialogWebView();
                    }
                }

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onMoveEnd() {
                smallBoyManager.saveBoyPosition();// 记住当前位置 方便下次使用
            }
        };

        smallBoyManager.showDefaultBoy(ac, mDefaultBoyAction);

    }

    /**
     * do dismiss Sprite
     *
     * @param act
     */
    public void doDismissSprite(final Activity act) {
        // Saves the position before hiding, so the next showDefaultBoy can use it.
        if (smallBoyManager != null) { // 避免有些sdk没有调用显示小头像，直接调用隐藏。会发生空指针
            smallBoyManager.saveBoyPosition();// 记住当前位置
                                              // 方便下次使用
            smallBoyManager.dimissDefaultBoy(act);
        }
        // Runs even when there is no avatar manager, so any open panel is removed together with
        // the avatar.
        clearDialogWebView();

    }

    /**
     * do show Profile Setting
     *
     * @param ac current Activity
     */
    public void doShowProfileSetting(final Activity ac) {
        goProfileSetting(ac);
    }

    /**
     * show welcome view when you auto login
     */
    public void showWelcome() {
        AccountManager.AccountInfo accountInfo = mAccountManager.getCurrentLoginAccount();
        // With no current account, nothing is shown, no login event is sent and no notice is
        // requested.
        if (accountInfo != null) {
            String showUserName = AccountHelper.getNameToShow(accountInfo);
            LayoutInflater inflater = LayoutInflater.from(GCInternal.mCurrentContext);
            final View mWelcomeView = inflater.inflate(GetResource.getLayoutResource("nmgc_welcome"), null);
            TextView userNameTv = (TextView) mWelcomeView.findViewById(GetResource.getIdResource("dialog_auto_login_user"));
            userNameTv.setText(mCurrentContext.getString(GetResource.getStringResource("nmgc_dear_player"), showUserName));
            TextView gameIdTv = (TextView) mWelcomeView.findViewById(GetResource.getIdResource("dialog_auto_login_gameid"));
            // Needs a current role: the role name fills the game-id line, and a null role info
            // would fail here.
            gameIdTv.setText(mCurrentContext.getString(GetResource.getStringResource("nmgc_game_id"), mAccountManager.getCurrentLoginRoleInfo().getRoleName()));

            // The welcome view is added to the top of the current context with the welcome layout.
            ViewUtil.addViewToTop(GCInternal.mCurrentContext, mWelcomeView, ViewUtil.getWelcomeLayout(mCurrentContext));

            // The view removes itself after two seconds, using the context that is current at that
            // time.
            mWelcomeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.removeViewInTop(GCInternal.mCurrentContext, mWelcomeView);
                }
            }, 2000L);
            AnalyticUtil.onLoginSuccess(GCInternal.mCurrentContext, accountInfo.getUid());
            // Only the first welcome shown by this instance asks the server for a notice.
            if (!hasGetNotice) {
                onFirstNotice();
                hasGetNotice = true;
            }
        }

    }

    /**
     *
     * 注意：游戏方只能在初始化进入首页界面 后调用一次
     */
    public void appStart() {

        // The static tag is cleared at the end, so later calls do nothing until something sets it
        // again.
        if (Configuration.appStartTag) {
            String id = null;
            RoleInfo roleInfo = mAccountManager.getCurrentLoginRoleInfo();

            if (roleInfo != null) {
                id = roleInfo.getRoleid();
            }
            LogUtil.i("byl", id);
            // A null or empty role id reports the start with a null id.
            if (id != null && !TextUtils.isEmpty(id)) {
                AnalyticUtil.onAppStart(mCurrentContext, id);// 用户角色id
            } else {
                AnalyticUtil.onAppStart(mCurrentContext, null);
            }
            // The 24-hour start check runs only when the network is available.
            if (NetUtil.isNetWorkOk(mCurrentContext)) {
                AnalyticUtil.CheckStartedIn24Hours(mCurrentContext);
            }
            if (mCurrentContext != null) {
                MobileClickAgent.uploadAll(mCurrentContext);
            }
            // Cleared only after all start analytics have been sent.
            Configuration.appStartTag = false;
        }

    }

    /**
     * @return the settings
     */
    public GameCenterSettings getmGameCenterSettings() {
        return mGameCenterSettings;
    }

    /**
     * @return the mPackageName
     */
    public String getmPackageName() {
        return GetResource.PLUGIN_PACKAGE_NAME;
    }

    public String getAccessToken() {
        // Returns null when not logged in rather than a stored token.
        if (!mAccountManager.isLogin()) {
            return null;
        }
        return mAccountManager.getRequestTokenString();
    }

    /**
     * @return String token串
     */
    public String getAccessToken4CP() {
        // Same login gate as getAccessToken, but returns the token string meant for the game.
        if (!mAccountManager.isLogin()) {
            return null;
        }
        return mAccountManager.getRequestTokenString4CP();
    }

    private void initService() {
        // load account manager
        mAccountManager = new com.nearme.gamecenter.open.core.account.AccountManager(this);
        // load api manager
        mApiManager = new ApiManager(this);
        // All three managers are created here once, during construction.
        smallBoyManager = new SmallBoyManager();
    }

    /**
     * 获取当前 {@link android.content.Context}
     *
     * @return 当前 {@link android.content.Context}
     */
    @Override
    public Context getAndroidContext() {
        return mCurrentContext;
    }

    /**
     *
     * @param name 需要返回的服务名称
     * @return 对应的服务, 如对应的服务不存在将返回 <code>null</code>
     */
    @Override
    public Object getService(String name) {

        // Unknown names and download_service both yield null. A null name throws on the first
        // equals call.
        GCContextWrapper service = null;

        if (name.equals("account_service")) {

            service = mAccountManager;

        } else if (name.equals("api_service")) {

            service = mApiManager;

        } else if (name.equals("download_service")) {
            service = null;
        }
        return service;
    }

    /**
     * 获取当前的GameCenterSettings, 如果没有加载，将返回 <code>null</code>
     *
     * @return GameCenterSettings
     */
    @Override
    public GameCenterSettings getGameCenterSettings() {
        return mGameCenterSettings;
    }

    @Override
    public ExecutorService getExecutorService() {
        return mThreadPool;
    }

    /**
     * get account manager
     *
     * @return account manager
     */
    public com.nearme.gamecenter.open.core.account.AccountManager getAccountManager() {
        return mAccountManager;
    }

    public SmallBoyManager getSmallBoyManager() {
        return smallBoyManager;
    }

    /**
     * @how show top
     */
    public void whetherShowTopWebView(Activity ac) {
        // Reopens the panel only when the saved flag says it was left open.
        boolean floatWinStatus = SPUtil.getInstance().getBooleanPreByTag(Configuration.PRE_DATA_FLOAT_WINDOW_STATUS);
        if (floatWinStatus) {
            showTopWebView(ac);
        }
    }

    /**
     * @how show TopWebView
     */
    public void showTopWebView(final Activity ac) {
        // When not logged in, nothing is shown and the saved flag stays unchanged.
        if (!mAccountManager.isLogin()) {
            return;
        } else {
            if (mIsFloatWebViewShown) {
                // Already shown: only the handler's context is pointed at the new activity, and it
                // is not added a second time.
                if ((this.mActionHandler != null) && (null != ac)) {
                    NMActionHandler.setCurrentContext(ac);
                }
                return;
            }
            mIsFloatWebViewShown = true;
            // The view and its page are built only when no panel is cached. A cached panel is just
            // re-added further down.
            if (mFloatAdView == null) {
                LayoutInflater inflater;
                // Inflates from the given activity when there is one, otherwise from the current
                // context.
                if (null != ac) {
                    inflater = LayoutInflater.from(ac);
                } else {
                    inflater = LayoutInflater.from(mCurrentContext);
                }
                // The portrait or landscape layout is chosen from the orientation setting.
                if (GameCenterSettings.isOritationPort) {
                    mFloatAdView =
                            (FloatWebView) inflater.inflate(GetResource.getLayoutResource("nmgc_float_webview"),
                                    null);
                } else {
                    mFloatAdView =
                            (FloatWebView) inflater.inflate(GetResource.getLayoutResource("nmgc_float_webview_land"),
                                    null);
                }
                final WebView mWebView =
                        (WebView) mFloatAdView.findViewById(GetResource.getIdResource("nmgc_float_webview"));

                final FullLoader mFullLoader =
                        new FullLoader((ViewGroup) mFloatAdView.findViewById(GetResource
                                .getIdResource("inc_loading_full_root")));
                final Button switchBtn =
                        (Button) mFloatAdView.findViewById(GetResource.getIdResource("nmgc_switch_account_btn"));
                if (GameCenterSettings.proInnerSwitcher) {
                    switchBtn.setVisibility(View.GONE);
                } else {
                    switchBtn.setVisibility(View.GONE);
                }

                // The handler and the URL below both use the token key of the current login
                // account.
                mActionHandler =
                        new NMActionHandler(null, null, mAccountManager.getCurrentLoginAccount().getTokenKey())
                                .buildClassName(WebViewBarActivity.class.getCanonicalName(),
                                        WebViewBarActivity.class.getCanonicalName());
                // Page actions arrive as JSON strings. closePage removes the panel without
                // changing the saved flag, unlike onClose below, which also saves it as closed.
                mActionHandler.setAction(new NMActionHandler.Action() {
                    @Override
                    public void onAction(String action) {

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(action);
                            // A missing key makes getString throw a JSONException, so the action
                            // is printed and ignored.
                            if (jsonObject.getString("aciontName") != null) {
                                // profile choose photo
                                if (jsonObject.getString("aciontName").equals("photoChoice")) {
                                    String callback = jsonObject.getString("params");
                                    TextUtils.isEmpty(callback);
                                }
                                if (jsonObject.getString("aciontName").equals("closePage")) {
                                    clearDialogWebView();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Color 0 is fully transparent, so the game shows through around the page.
                mWebView.setBackgroundColor(0);
                // Page script reaches mActionHandler under the name android.
                mWebView.addJavascriptInterface(mActionHandler, "android");
                mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                mWebView.setHorizontalScrollBarEnabled(false);
                NMChromeClient mNMChromeClient = new NMChromeClient();
                mWebView.setWebChromeClient(mNMChromeClient);

                mNMWebViewClient = new NMWebViewClient(mFullLoader, mWebView);

                mWebView.setWebViewClient(mNMWebViewClient);
                // Tapping the error hint clears the client's error flag and stored error URL, then
                // reloads the same page.
                mFullLoader.setErrorHintOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mNMWebViewClient != null) {
                            mNMWebViewClient.setHasErrorPage(false);
                            mNMWebViewClient.setTempErrorUrl("");
                        }
                        if (mWebView != null) {
                            mWebView.reload();
                        }
                    }
                });
                String url;
                // The strategy parameter is 0 for portrait and 1 for landscape.
                int loadStrategy = GameCenterSettings.isOritationPort ? 0 : 1;

                // The query carries login info built from the token key, the system header joined
                // with ";", the current time in milliseconds and the strategy; the time value
                // makes each load's URL different.
                url =
                        URLProvider.GC_WEB_AD_URL_NEW
                                + "?param="
                                + NMActionHandler.getWebNeedLoginInfo(mAccountManager.getCurrentLoginAccount()
                                        .getTokenKey()) + "&Ext-System="
                                + com.nearme.oauth.util.Util.getExtSystemHead(mCurrentContext, ";") +
                                "&time=" + System.currentTimeMillis() +
                                "&strategy=" + loadStrategy;

                mWebView.loadUrl(url);
                // Closing from inside the panel saves the flag as closed and removes the panel.
                mFloatAdView.setCallback(new IBoyAction() {
                    @Override
                    public void onMove() {
                    }

                    @Override
                    public void onClose() {
                        SPUtil.getInstance().saveBooleanPreByTag(Configuration.PRE_DATA_FLOAT_WINDOW_STATUS, false);
                        clearDialogWebView();
                    }

                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onMoveEnd() {
                    }
                });
            }
            // The layout is rebuilt only after clearDialogWebView has nulled it.
            if (mAdLayout == null)
                mAdLayout = ViewUtil.getAdLayout(Gravity.LEFT);

            // The given activity takes precedence; otherwise the current context is used only if
            // it is an Activity.
            if ((this.mActionHandler != null) && (null != ac)) {
                NMActionHandler.setCurrentContext(ac);
            } else if (mCurrentContext instanceof Activity) {
                NMActionHandler.setCurrentContext(mCurrentContext);
            }
            // Each show removes the view from the current context's top and adds it back with the
            // cached layout.
            ViewUtil.removeViewInTop(GCInternal.mCurrentContext, mFloatAdView);
            ViewUtil.addViewToTop(GCInternal.mCurrentContext, mFloatAdView, mAdLayout);
        }

    }

    /**
     * Resets all panel fields, so the next showTopWebView inflates, configures and loads a new
     * view. mActionHandler and mNMWebViewClient are left as they are.
     */
    private void clearDialogWebView() {
        ViewUtil.removeViewInTop(GCInternal.mCurrentContext, mFloatAdView);
        mFloatAdView = null;
        mAdLayout = null;
        mIsFloatWebViewShown = false;
    }

    private void goProfileSetting(final Activity ac) {
        // Opens the web-bar activity in OTHER mode on the profile URL, without a login check.
        final Intent it = new Intent(ac, WebViewBarActivity.class);
        it.putExtra("type", WebViewBarActivity.OTHER);
        it.putExtra("url", URLProvider.GC_WEB_SHOW_RPOFILE);
        ac.startActivity(it);
    }

    private void goToForum(final Context ac) {
        if (!mAccountManager.isLogin()) {
            Util.makeToast(
                    mCurrentContext.getString(GetResource
                            .getStringResource("nmgc_not_login")),
                    mCurrentContext);
        } else {
            // Opens the web-bar activity in FORUM mode on a fixed forum page.
            final Intent it = new Intent(ac, WebViewBarActivity.class);
            it.putExtra("type", WebViewBarActivity.FORUM);
            it.putExtra("url", "http://forum.example/forum.php");
            ac.startActivity(it);
        }
    }

    public void doSubmitExtendInfo(ApiCallback callback, String submitinfo, Activity activity) {
        // The submit string is passed to the business unchanged.
        ApiBusiness newApiBusiness = new SubmitExtendInfoBusiness(callback, mApiManager, submitinfo, activity);
        newApiBusiness.executeSelf();
    }

    public void doGetVouchersInfo(ApiCallback callback, String pageinfo, Activity activity) {
        // The page info string is passed to the business unchanged.
        ApiBusiness newApiBusiness = new GetVouchersInfoBusiness(callback, mApiManager, pageinfo, activity);
        newApiBusiness.executeSelf();
    }

    public void doGetMsgCount(ApiCallback callback, Activity mActivity) {
        ApiBusiness newapiBusiness = new GetMsgCountBusiness(callback, mApiManager, mActivity);
        newapiBusiness.executeSelf();
    }

    public void doGetCurrRoleInfo(ApiCallback callback, Activity activity) {
        // When logged in, the callback gets the role id and role name joined by an underscore with
        // code 1001; for example, id 12 and name Hero give 12_Hero. Otherwise it gets the
        // not-login string with code 7000.
        if (mAccountManager.isLogin()) {
            RoleInfo roleInfo = mAccountManager.getCurrentLoginRoleInfo();
            callback.onSuccess(roleInfo.getRoleid() + "_" + roleInfo.getRoleName(), 1001);
        } else {
            callback.onFailure(mCurrentContext.getString(GetResource
                    .getStringResource("nmgc_global_errorstring_notlogin")),
                    7000);
        }
    }
}
