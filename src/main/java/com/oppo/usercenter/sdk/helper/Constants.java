/*
 * Shared string keys and integer codes that bind AccountHelper's intents to the apps that receive
 * them. They cover package names, intent actions, extra keys, broadcast actions, manifest
 * meta-data names, result codes and request types. Sender and receiver match intents by exact
 * string or number, so a value here can only change together with the side that reads it.
 */
package com.oppo.usercenter.sdk.helper;

public class Constants {
    /**
     * Target package for most AccountHelper intents, and the package checked by
     * hasUserCenterPackage and getUserCenterVersionCode.
     */
    public static final String USERCENTER_PACKAGENAME = "com.oppo.usercenter";
    public static final String ACCOUNTSERVICE_PACKAGENAME = "com.oppo.service.account";
    /**
     * Of this group, AccountHelper itself sends only the quick-register activity action.
     */
    public static final String ACTION_USERCENTER_FIRST_IN_ACTIVITY = "oppo.usecenter.intent.action.firstin";
    public static final String ACTION_USERCENTER_FUC_ACTIVITY = "oppo.intent.action.functionnavigation";
    public static final String ACTION_USERCENTER_QUICK_REGISTER_ACTIVITY = "oppo.intent.action.regcheckmobile";
    public static final String ACTION_USERCENTER_QUICK_REGISTER_SERVICE = "oppo.usecenter.intent.action.thirdpart_register";
    public static final String ACTION_USERCENTER_SELECT_ACCOUNT = "oppo.intent.action.select.account";
    public static final String ACTION_USERCENTER_SETTINGS_ACTIVITY = "oppo.intent.action.settings";

    /**
     * Sign-in, token and switch requests from AccountHelper do not use these dialog actions. They
     * go through the single container action below, with a request-type extra.
     */
    public static final String ACTION_DIALOG_USERCENTER_ACCOUNT_CHECKPSW = "oppo.service.intent.action.checkpwd";
    public static final String ACTION_DIALOG_USERCENTER_ACCOUNT_SELECT = "oppo.service.intent.action.select.account";
    public static final String ACTION_DIALOG_USERCENTER_ACCOUNT_RESIGNIN = "oppo.service.intent.action.resignin";
    public static final String ACTION_DIALOG_USERCENTER_ACCOUNT_SIGNIN = "oppo.service.intent.action.signin";


    @Deprecated
    public static final String ACTION_DIALOG_USERCENTER_ACCOUNT_LOGOUT = "oppo.service.intent.action.logout";

    /**
     * Action of the service started by startReqAutoLoginService.
     */
    public static final String ACTION_USERCENTER_AUTOLOGIN_SERVICE = "oppo.usecenter.intent.action.autologin_service";
    /**
     * Shared by the token, multi-account token, sign-in and switch launches.
     * EXTRA_REQUEST_TYPE_KEY tells the receiver which page to show.
     */
    public static final String ACTION_DIALOG_USERCENTER_OPEN_CONTAINER_ACTIVITY = "oppo.usecenter.intent.action.open.interface";

    /**
     * Actions resolved in the caller's own package, since the open-sdk helpers set the intent
     * package to context.getPackageName().
     */
    public static final String ACTION_OPEN_SDK_LOGIN_ACTIVITY = "com.oppo.usercenter.opensdk_login";
    public static final String ACTION_OPEN_SDK_REGISTER_ACTIVITY = "com.oppo.usercenter.opensdk_register";//快捷注册

    /**
     * Key for the client Messenger. AccountHelper uses it for both quick-register paths and for
     * the open-sdk multi-account login.
     */
    public static final String EXTRA_MESSENGER_USERCENTER_QUICK_REGISTER = "oppo.usecenter.intent.thirdpart_register_key";

    /**
     * 快捷注册的结果
     */
    public static final String EXTRA_RESULT_USERCENTER_QUICK_REGISTER = "com.oppo.usercenter.quickregister_result";
    /**
     * 快捷注册的请求码
     */
    public static final String EXTRA_REQUSTCODE_QUICK_REGISTER_KEY = "com.oppo.usercenter.quickregister_reqcode_key";
    /**
     * Sent as the value of EXTRA_REQUSTCODE_QUICK_REGISTER_KEY, not passed as a
     * startActivityForResult request code.
     */
    public static final int REQUESTCODE_USERCENTER_QUICK_REGISTER = 170;

    public static final String EXTRA_FROM_THIRD_APP = "from_third_app";
    /**
     * 调用方的AppInfo
     */
    public static final String EXTRA_ACTION_APPINFO_KEY = "extra_action_appinfo_key";
    /**
     * Boolean extra that only startReqTokenActivity sets.
     */
    public static final String EXTRA_ACTION_AUTO_LOGIN_KEY = "extra_action_auto_login_key";

    /**
     * Carries an ArrayList of account names for the two multi-account token requests.
     */
    public static final String EXTRA_ACTION_GAMECENTER_NAME_LIST_KEY = "extra_action_gamecenter_name_list_key";

    /**
     * Always paired with USERCENTER_PLUGIN_ID in the token requests.
     */
    public static final String EXTRA_KEY_USERCENTER_PLUGIN_KEY = "extra_key_usercenter_plugin_key";

    /**
     * Holds one of the REQUSET_TYPE values below.
     */
    public static final String EXTRA_REQUEST_TYPE_KEY = "extra_request_type_key";


    public static final String EXTRA_USERCENTER_SETTINGS_FROM_OUTAPP = "extra_oppo.usecenter.intent.from_outapp";
    public static final String EXTRA_BROADCAST_ACTION_USERENTITY_KEY = "extra_broadcast_action_userentity_key";
    public static final String EXTRA_ACTION_ACCOUNT_NAME_KEY = "activity_extra_key_username";

    public static final String BROADCAST_USERCENTER_ACCOUNT_LOGIN = "com.oppo.usercenter.account_login";
    public static final String BROADCAST_USERCENTER_ACCOUNT_LOGOUT = "com.oppo.usercenter.account_logout";
    public static final String BROADCAST_USERCENTER_ACCOUNT_MODIFY_NAME = "com.oppo.usercenter.modify_name";

    public static final String USERCENTER_SP_SUFFIX = "_suffix_usercenter_sharepreference";
    /**
     * Manifest meta-data names read through AccountHelper.getMetaData by getAppCode and
     * getAppSecreKey.
     */
    public static final String USERCENTER_APPCODE_KEY = "AppCode";
    public static final String USERCENTER_APP_SECREKEY = "OPPO_APPSECRET";
    public static final String EXTRA_BROADCAST_USERCENTER_AESCODER_KEY = "com.oppo.usercenter.aescoder_key";

    public static final String EXTRA_BROADCAST_MODIFY_OLD_USERNAME = "OldUserName";
    public static final String EXTRA_BROADCAST_MODIFY_NEW_USERNAME = "UserName";


    /*以下是错误码*/
    public static final int REQ_SUCCESS = 30001001;
    /**
     * Result codes are grouped by prefix, 300010xx, 300011xx and 300030xx. Each must stay distinct
     * from every other code here.
     */
    public static final int REQ_FAILED = 30001002;
    public static final int REQ_AIDL_TIMEOUT = 30001003;

    public static final int REQ_CANCLE = 30001004;
    public static final int REQ_OCCUPY = 30001005;
    public static final int REQ_EXCEPTION = 30001006;
    public static final int REQ_APK_NOT_EXIST = 30001007;

    public static final int REQ_SERVICE_NOT_EXIST = 30001101;
    public static final int REQ_PARAM_ERROR = 30001102;

    public static final int REQ_TOKEN_NOT_EXIST = 30003040;
    public static final int REQ_LOW_VERSION_SDK = 30003041;
    public static final int REQ_NONE_ACCOUNT = 30003042;
    public static final int REQ_USERCENTER_NOT_EXIST = 30003043;
    public static final int REQ_NO_SUPPORT_ACCOUNT = 30003044;

    /**
     * 模块化，该值为usercenter的pluginId
     */
    public static final int USERCENTER_PLUGIN_ID = 1002;

    /**
     * Request-type values chosen per launch method: token, resign-in and switch account. They only
     * need to differ from each other and match what the receiver expects.
     */
    public static final int REQUSET_TYPE_REQTOKEN = 0xAAAA;
    public static final int REQUSET_TYPE_REQRESIGNIN = 0xBBBB;
    @Deprecated
    public static final int REQUSET_TYPE_REQSWITCH_ACCOUNT = 0xCCCC;

    /**
     * A Message what code that sits just below REQ_SUCCESS, 30001000 against 30001001, so the two
     * never collide.
     */
    public static final int MSG_WHAT_FOR_REQ_REGITSER = 30001000;


}
