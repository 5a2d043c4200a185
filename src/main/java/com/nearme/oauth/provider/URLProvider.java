/*
 * Holds the base addresses of the OAuth, account, registration, game-center, H5 web and update
 * servers, plus the endpoint addresses built from them, as public mutable static fields. When the
 * class loads, a static block sets SERVER_MODEL by reading a DEBUG flag through reflection. The
 * initialized fields are then filled from the production bases declared above them. init() reads
 * SERVER_MODEL, overwrites the bases for environment 0, 1 or 2, and rebuilds each endpoint by
 * appending a path to its base. It also stores three interface names in urlMap. Fields without an
 * initializer stay null until init() runs, so callers need to call it before reading them.
 */
package com.nearme.oauth.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state and every member is public and static, so any code can reassign an
 * address; a reassigned base only reaches the endpoints on the next init() call.
 */
public class URLProvider {
    /**
     * The static block overwrites this default before other code can read it, so after class
     * loading it holds 1 or 2. It holds 0 only if a caller assigns it before calling init(). Any
     * value other than 0, 1 or 2 makes init() keep the current bases.
     */
    public static int SERVER_MODEL = 1; // 0为测试环境，1为开发环境，2为线上环境

    /**
     * Filled only by init(), with three entries keyed by the name of the field that holds each
     * interface name, so it is empty before the first call; as a plain public HashMap any caller
     * can also change it.
     */
    public static Map<String, String> urlMap = new HashMap<String, String>();

    /**
     * These starting bases equal the environment-2 values in init(). Java runs static initializers
     * in textual order, so the initialized endpoint fields further down are built from these
     * values at class loading.
     */
    public static String GC_OFFLINE_PLUGINS_SERVER = "http://offline.games-one.example/";// 线上离线插件下载地址
    public static String GC_SERVER = "http://updates.games-one.example/";// 线上游戏管家版本服务器
    public static String OAUTH_SERVER = "http://login.portal.example/oauth/";// oauth服务器
    public static String ACCOUNT_SERVER = "http://account.portal.example/account/";// 账号服务器
    public static String REG_SERVER = "http://signup.portal.example/";// 注册账号服务器
    public static String GAMECENTER_SERVER = "http://center.portal.example/";// 游戏中心服务端
    public static String GAMECENTER_WEB_SERVER = "http://web.portal.example/";// H5服务端[包含游戏公告、游戏服的入口图片]

    static {
        try {
            // Looking the class up by name avoids a compile-time dependency on it, and
            // getBoolean(null) reads DEBUG as a static field; true selects the development set (1)
            // and false selects production (2).
            Class<?> cls = Class.forName("com.oppo.common.EnvConstants");
            boolean debug = cls.getDeclaredField("DEBUG").getBoolean(null);
            if (debug) {
                SERVER_MODEL = 1;
            } else {
                SERVER_MODEL = 2;
            }
        } catch (Exception e) {
            SERVER_MODEL = 2;
        }
    }

    /**
     * Must run after SERVER_MODEL has its final value and before any field without an initializer
     * is read. Calling it again rebuilds every derived address from the current bases, and
     * urlMap.put replaces the same three keys instead of adding entries.
     */
    public static void init() {
        // Environment 0 assigns neither GAMECENTER_WEB_SERVER nor URL_GET_PAYTYPE, so both keep
        // what they held before the call; on a first call those are the production web base and
        // the production pay-type address.
        if (0 == SERVER_MODEL) {
            // *************************【测试环境服务器】**************************************
            OAUTH_SERVER = "http://login-test.portal.example/oauth/";// oauth服务器
            ACCOUNT_SERVER = "http://account-test.portal.example/account/";// 表格API
            REG_SERVER = "http://dev1.internal.example:12346/";// 注册账号服务器
            GAMECENTER_SERVER = "http://dev2.internal.example:8080/gamecenter/";// 游戏中心服务端
            GC_SERVER = "http://dev3.internal.example:9095/gamecenter/";// 游戏管家版本服务器
            GC_OFFLINE_PLUGINS_SERVER = "http://dev3.internal.example:9095/gamecenter";// 离线插件
        }
        // The three checks are separate ifs rather than else-if, but each compares the same
        // unchanged number, so at most one block runs.
        if (1 == SERVER_MODEL) {
            // *************************【开发环境服务器】**************************************
            OAUTH_SERVER = "http://dev1.internal.example:8087/oauth/";// oauth服务器
            ACCOUNT_SERVER = "http://dev1.internal.example:12358/account/";// 表格API
            REG_SERVER = "http://dev1.internal.example:12346/";// 注册账号服务器
            GAMECENTER_SERVER = "http://dev2.internal.example:8080/gamecenter/";// 游戏中心服务端
            GAMECENTER_WEB_SERVER = "http://dev2.internal.example:8080/gcwebsite/";// H5服务端包含游戏公告//游戏服
            URL_GET_PAYTYPE = "http://dev4.internal.example:8081/insidepay/GetPayType";// 开发环境获取精简化支付方式接口
            PROMOTION_SERVER = "http://dev2.internal.example:8080/gcwebsite/get_prize_task_list";// 拉取优惠活动奖励与任务接口(开发环境)
            GC_SERVER = "http://dev2.internal.example:61616/";// 开发环境游戏管家版本服务器
            GC_OFFLINE_PLUGINS_SERVER = "http://dev2.internal.example:51517/";// 开发环境离线插件下载地址

        }
        // Writes back the values the bases were declared with, which matters when init() runs
        // again after a different model was applied.
        if (2 == SERVER_MODEL) {
            // *************************【线上环境服务器】**************************************
            OAUTH_SERVER = "http://login.portal.example/oauth/";// oauth服务器
            ACCOUNT_SERVER = "http://account.portal.example/account/";// 账号服务器
            REG_SERVER = "http://signup.portal.example/";// 注册账号服务器
            GAMECENTER_SERVER = "http://center.portal.example/";// 游戏中心服务端
            GAMECENTER_WEB_SERVER = "http://web.portal.example/";// H5服务端包含游戏公告//游戏服
            URL_GET_PAYTYPE = "http://billing.portal.example/insidepay/GetPayType";// 线上获取精简化支付方式接口
            PROMOTION_SERVER = "http://web.portal.example/get_prize_task_list";// 拉取优惠活动奖励与任务接口(线上环境)
            GC_SERVER = "http://updates.games-one.example/";// 线上游戏管家版本服务器
            GC_OFFLINE_PLUGINS_SERVER = "http://offline.games-one.example/";// 线上离线插件下载地址

        }
        URL_OAUTH_TOKEN = OAUTH_SERVER + "RequestToken";// Oauth获取Token
        URL_ACCESS_TOKEN = OAUTH_SERVER + "AccessToken";// Oauth获取accessToken
        URL_XOAUTH = OAUTH_SERVER + "XAccessTokenServlet";// Oauth获取wap待上交的token
        URL_AUTHENTICATION = OAUTH_SERVER + "AuthorizationToken";// Oauth鉴权
        URL_UPDATE_TOKEN = OAUTH_SERVER + "UpdateAccessToken";// 更新Token
        URL_CHECK_TOKEN = ACCOUNT_SERVER + "CheckToken";// 验证Token
        URL_ASK_GC_USERINFO = ACCOUNT_SERVER + "GetUserInfoByGame";// 获取用户信息
        URL_ASK_MODIFY_USERINFO = ACCOUNT_SERVER + "ModifyUserInfoByGame";// 修改用户信息
        URL_GET_CP_CODE = ACCOUNT_SERVER + "GetParam";// 获取通用接口code
        URL_ASK_GC_USER_BALANCE = ACCOUNT_SERVER + "QuerBalance";// 获取用户余额
        URL_GET_EXCHANGE_RATE = ACCOUNT_SERVER + "GetExchangeRate";// 充值OppoCoin兑换价格
        URL_REQUEST_PAYMENT = ACCOUNT_SERVER + "Payment";// 让后台去调用第三方支付
        URL_REQUEST_SHARE = ACCOUNT_SERVER + "Share";// 分享
        URL_CREATE_ORDER = ACCOUNT_SERVER + "CreateOrder";// 让后台去调用OPPOCOIN支付
        URL_REFOUND = ACCOUNT_SERVER + "Refund";// 退款
        // Registration endpoints append to REG_SERVER, which has the same host and port in models
        // 0 and 1, so only model 2 moves them.
        URL_REG_GET_VERIFY_CODE = REG_SERVER + "NearMeRegReqCode";// 注册时获取验证码，网页端提供
        URL_REG_COMPLETE_REG = REG_SERVER + "NearMeRegUser";// 完成注册，网页端提供
        URL_REG_ONEKEYREG = REG_SERVER + "OneKeyReg";// 一键注册，网页端提供
        URL_FORUM = GAMECENTER_SERVER + "get_wap_forum";// 论坛地址
        URL_VISITOR_REG = OAUTH_SERVER + "RegisterVisitor";// 游客模式登录
        URL_BIND_PHONE_SEND_CODE = ACCOUNT_SERVER + "BindVisitorSendCode";// 游客模式下点击绑定手机发送验证码
        URL_BIND_PHONE = ACCOUNT_SERVER + "BindVisitorByCode";// 游客模式下结合绑定手机和验证码完成绑定
        URL_FINDPWD_GETCODE = ACCOUNT_SERVER + "FindPassWordSendCode";// 找回密码模块发送验证码
        URL_FINDPWD_CHECK_CODE = ACCOUNT_SERVER + "FindPassWordCheckCode";// 找回密码模块验证验证码
        URL_FINDPWD_CHANGE = ACCOUNT_SERVER + "FindPassWord";// 找回密码模块改密码
        URL_FINDPWD_CHANGE_BY_OLD = ACCOUNT_SERVER + "ModifyPassWord";// 用旧密码修改用户密码
        URL_GET_GREET_MSG = ACCOUNT_SERVER + "GetGreetMsg";// 获取欢迎语
        URL_GET_PUSH_AD = ACCOUNT_SERVER + "GetPushAD";// 获取推送广告
        URL_GC_ACTIVE_CENTER = GAMECENTER_WEB_SERVER + "get_action_list";// 游戏H5带宝活动列表展示

        URL_GC_ALL_GAME = GAMECENTER_WEB_SERVER + "PublishGameList";// 获取SDK许可登陆游戏
        // From here on most fields get their only value in this method, so before the first init()
        // call they read as null.
        URL_COMPLETE_VISITOR_REG = ACCOUNT_SERVER + "VisitorAddUserName";// 完成游客的用户名密码添加
        URL_BIND_BY_MAIL = ACCOUNT_SERVER + "BindEmail";// 通过邮箱进行账户绑定
        URL_BIND_NEW_BY_PHONE_ONE = ACCOUNT_SERVER + "BindMobileOne";// 通过手机号进行账户绑定(第一步)
        URL_BIND_NEW_BY_PHONE_TWO = ACCOUNT_SERVER + "BindMobileTwo";// 通过手机号进行账户绑定(第二步)
        URL_CHECK_ORDER = ACCOUNT_SERVER + "SelectOrder";// 查询订单接口
        URL_LOAD_GAME_DOWNLOAD_URL = ACCOUNT_SERVER + "LoadGameDownloadUrl";// 查询游戏下载链接接口
        URL_LOAD_MY_GAMES = ACCOUNT_SERVER + "LoadMyGames";// 加载我的游戏接口
        GC_GET_NOTICE = ACCOUNT_SERVER + "GetNoticeStrategy";// 获取公告的合规策略
        URL_FINDPWD_BY_MAIL = OAUTH_SERVER + "FindPwdByEmail";//通过oauth找回密码-邮箱方式
        URL_FINDPWD_BY_PHONE_SEND_CODE = OAUTH_SERVER + "FindPassWordSendCode";//通过oauth找回密码-手机号发送验证码
        URL_FINDPWD_BY_PHONE_CHECK_CODE = OAUTH_SERVER + "FindPassWordCheckCode";//通过oauth找回密码-手机号校验验证码
        URL_FINDPWD_BY_PHONE_MODIFY = OAUTH_SERVER + "FindPassWord";//通过oauth找回密码-手机号重置密码
        URL_REG_PWD = OAUTH_SERVER + "RegServlet";//登录页面帐号密码注册
        PROMOTION_SERVER = GAMECENTER_WEB_SERVER + "get_prize_task_list";// 拉取优惠活动奖励与任务接口
        GC_WEB_SHOW_RPOFILE= GAMECENTER_WEB_SERVER + "queryUserInfo";//账户与安全页面
        GC_WEB_COMPETE_INFO= GAMECENTER_WEB_SERVER + "improveInfo";//完善个人信息
        GC_WEB_FINDPWDCHOICE= GAMECENTER_WEB_SERVER + "findPwdChoice";//选择找回密码方式
        GC_WEB_BINDCHOICE= GAMECENTER_WEB_SERVER + "bindChoice";//选择绑定方式
        GC_WEB_REGPWD = GAMECENTER_WEB_SERVER + "RegWithUserName";//用户名注册——网页版
        GC_WEB_AD_URL= GAMECENTER_WEB_SERVER + "getSysNotice";//广告接口方式拉取
        GC_WEB_AD_URL_NEW= GAMECENTER_WEB_SERVER + "getSdkNotice";//广告接口方式拉取
        URL_VC_PAYMENT = ACCOUNT_SERVER + "Vcpayment";//Ndou支付
        URL_VC_QUERY_BALANCE = ACCOUNT_SERVER + "QueryVCBalance";//查询Ndou余额
        URL_VC_GET_USER_INFO = ACCOUNT_SERVER + "GetVCUserInfoByGame";//获取Ndou用户帐号信息
        URL_VC_NDOU_PAYMENT = ACCOUNT_SERVER + "UpdateVirtualAccount";//购买Ndou
        URL_VC_NDOU_CHECK = ACCOUNT_SERVER + "GetUserVirtualAccount";//查询usermail是否有Ndou帐号
        URL_GET_VERIFY_CODE = OAUTH_SERVER + "RegBySendCode";//发送手机注册验证码给oauth
        URL_REG_PHONE = OAUTH_SERVER + "CheckCodeAndReg";//手机注册
        URL_SWITCH_OVER = OAUTH_SERVER + "Switchover";//账号切换--by oauth
        URL_GET_USER_MSG_COUNT =ACCOUNT_SERVER + "GetUserMsgCount";//获取未读消息
        URL_ONE_KEY_REGIST =OAUTH_SERVER + "OneKeyReg";//一键注册
        URL_ONE_KEY_REG_CONTROL =OAUTH_SERVER + "OneKeyRegControl";//oauth一键注册控制接口
        URL_REG_SET_NEW_PWD =OAUTH_SERVER + "RegSetNewPwd";//oauth一重置密码
        // The only endpoint built on GC_SERVER, so switching models changes it through that base
        // alone.
        URL_GET_SWITCH_FLAG =GC_SERVER + "sdk_switch_flag";//sdk开关
        URL_GENERAL = ACCOUNT_SERVER + "HttpProxy";	//通用接口 URL
        // These three hold bare interface names with no base prepended, not full URLs. Each is
        // also stored in urlMap under its own field name; for example, key URL_CUT_VISITOR maps to
        // get_use_visit_tag.
        URL_POST_USR_ROLE_INFO = "post_user_game_info";//上报角色信息
        URL_REQUEST_VOUCHERS_INFO = "get_user_voucher_list";//查询代金券信息
        URL_CUT_VISITOR = "get_use_visit_tag";//游客切换
        // 通用接口URL和接口号的映射关系
        urlMap.put("URL_POST_USR_ROLE_INFO", URL_POST_USR_ROLE_INFO);
        urlMap.put("URL_REQUEST_VOUCHERS_INFO", URL_REQUEST_VOUCHERS_INFO);
        urlMap.put("URL_CUT_VISITOR", URL_CUT_VISITOR);
        // Placed after the map is filled, but neither assignment depends on urlMap, so the order
        // has no effect.
        URL_PAY_VOUCHER = ACCOUNT_SERVER + "PayVoucher";//使用代金券支付、代金券支付规则计算的通用接口
        URL_ASK_GC_USERINFO_4CP = ACCOUNT_SERVER + "GetUserInfoByCpClient";//根据token获取用户信息
    }

    /**
     * These initializers run at class loading, after the static block, using the production bases.
     * Reading them before init() therefore gives production addresses even when SERVER_MODEL is 1.
     */
    public static String URL_OAUTH_TOKEN = OAUTH_SERVER + "RequestToken";
    public static String URL_ACCESS_TOKEN = OAUTH_SERVER + "AccessToken";
    public static String URL_XOAUTH = OAUTH_SERVER + "XAccessTokenServlet";// 获取wap待上上交的的token
    public static String URL_AUTHENTICATION = OAUTH_SERVER + "AuthorizationToken";
    public static String URL_UPDATE_TOKEN = OAUTH_SERVER + "UpdateAccessToken";
    public static String URL_CHECK_TOKEN = ACCOUNT_SERVER + "CheckToken";
    public static String URL_ASK_GC_USERINFO = ACCOUNT_SERVER + "GetUserInfoByGame";
    public static String URL_ASK_MODIFY_USERINFO = ACCOUNT_SERVER + "ModifyUserInfoByGame";
    public static String URL_GET_CP_CODE = ACCOUNT_SERVER + "GetParam";
    public static String URL_ASK_GC_USER_BALANCE = ACCOUNT_SERVER + "QuerBalance";
    public static String URL_GET_EXCHANGE_RATE = ACCOUNT_SERVER + "GetExchangeRate";
    public static String URL_REQUEST_PAYMENT = ACCOUNT_SERVER + "Payment";
    public static String URL_REQUEST_SHARE = ACCOUNT_SERVER + "Share";
    public static String URL_CREATE_ORDER = ACCOUNT_SERVER + "CreateOrder";// 让后台去调用OPPOCOIN支付
    public static String URL_REFOUND = ACCOUNT_SERVER + "Refund";
    public static String URL_REG_GET_VERIFY_CODE = REG_SERVER + "NearMeRegReqCode";
    public static String URL_REG_COMPLETE_REG = REG_SERVER + "NearMeRegUser";
    public static String URL_REG_ONEKEYREG = REG_SERVER + "OneKeyReg";// 一键注册
    public static String URL_FORUM = GAMECENTER_SERVER + "get_wap_forum";// 论坛地址
    public static String URL_VISITOR_REG = OAUTH_SERVER + "RegisterVisitor";// 游客登录
    public static String URL_BIND_PHONE_SEND_CODE = ACCOUNT_SERVER + "BindVisitorSendCode";// 游客模式下绑定手机发送验证码
    public static String URL_BIND_PHONE = ACCOUNT_SERVER + "BindVisitorByCode";
    public static String URL_FINDPWD_GETCODE = ACCOUNT_SERVER + "FindPassWordSendCode";// 发送验证码
    public static String URL_FINDPWD_CHECK_CODE = ACCOUNT_SERVER + "FindPassWordCheckCode";// 验证验证码
    public static String URL_FINDPWD_CHANGE = ACCOUNT_SERVER + "FindPassWord";// 找回密码模块改密码
    public static String URL_FINDPWD_CHANGE_BY_OLD = ACCOUNT_SERVER + "ModifyPassWord";// 用旧密码修改密码接口
    public static String URL_GET_GREET_MSG = ACCOUNT_SERVER + "GetGreetMsg";
    public static String URL_GET_PUSH_AD = ACCOUNT_SERVER + "GetPushAD";// 获取推送广告
    /**
     * An absolute address rather than one built on a base. init() replaces it only for models 1
     * and 2.
     */
    public static String URL_GET_PAYTYPE = "http://billing.portal.example/insidepay/GetPayType"; // 获取精简化支付后台地址
    public static String URL_GC_ACTIVE_CENTER = GAMECENTER_WEB_SERVER + "get_action_list"; // 游戏中心活动中心
    public static String URL_GC_ALL_GAME = GAMECENTER_WEB_SERVER + "PublishGameList"; // SDK许可登陆游戏列表
    /**
     * Declared without an initializer, so this and the other uninitialized fields below stay null
     * until init() assigns them.
     */
    public static String URL_COMPLETE_VISITOR_REG; // 游客完善用户名密码
    public static String URL_BIND_BY_MAIL; // 通过邮箱进行账户绑定
    public static String URL_BIND_NEW_BY_PHONE_ONE;// 通过手机号进行账户绑定发送验证码
    public static String URL_BIND_NEW_BY_PHONE_TWO;// 通过手机号进行账户绑定验证验证码并绑定
    public static String URL_CHECK_ORDER; // 查询订单接口
    public static String URL_LOAD_GAME_DOWNLOAD_URL; // 查询游戏下载链接接口
    public static String URL_LOAD_MY_GAMES; // 加载我的游戏接口
    public static String GC_GET_NOTICE; // 获取公告的合规策略接口
	/* *************************【新结合web版用】*************************************************************************************************************************************************************************** */
    public static String GC_WEB_SHOW_RPOFILE;//账户与安全页面
    public static String GC_WEB_COMPETE_INFO;//完善个人信息
    public static String GC_WEB_FINDPWDCHOICE;//选择找回密码方式
    public static String GC_WEB_BINDCHOICE;//选择绑定方式
    public static String GC_WEB_REGPWD;//用户名注册——网页版
    public static String GC_WEB_AD_URL;//广告接口方式拉取
    public static String GC_WEB_AD_URL_NEW;//广告接口方式拉取
    public static String URL_FINDPWD_BY_MAIL;//通过oauth找回密码-邮箱方式
    public static String URL_FINDPWD_BY_PHONE_SEND_CODE;//通过oauth找回密码-手机号发送验证码
    public static String URL_FINDPWD_BY_PHONE_CHECK_CODE;//通过oauth找回密码-手机号校验验证码
    public static String URL_FINDPWD_BY_PHONE_MODIFY;//通过oauth找回密码-手机号重置密码
    public static String URL_REG_PWD;//登录页面帐号密码注册
    /**
     * Starts at a development address while the other initialized fields start at production;
     * init() always replaces it from GAMECENTER_WEB_SERVER, so after that call this start value no
     * longer shows.
     */
    public static String PROMOTION_SERVER = "http://dev2.internal.example:8080/gcwebsite/get_prize_task_list";// 拉取优惠活动奖励与任务接口
    public static String URL_VC_PAYMENT;//ndou支付
    public static String URL_VC_QUERY_BALANCE;//查询Ndou余额
    public static String URL_VC_GET_USER_INFO;//获取Ndou用户帐号信息
    public static String URL_VC_NDOU_PAYMENT;//购买Ndou
    public static String URL_VC_NDOU_CHECK;//查询usermail是否有Ndou帐号
    public static String URL_GET_VERIFY_CODE; //发送手机注册验证码给oauth
    public static String URL_REG_PHONE;//手机注册
    public static String URL_SWITCH_OVER; //账号切换 --by oauth
    public static String URL_GET_USER_MSG_COUNT;//获取未读消息
    public static String URL_ONE_KEY_REGIST;//一键注册
    public static String URL_ONE_KEY_REG_CONTROL;
    public static String URL_REG_SET_NEW_PWD;//oauth重置密码
    public static String URL_GET_SWITCH_FLAG;//sdk开关
    public static String URL_GENERAL;	// 通用接口
    public static String URL_CUT_VISITOR;	// 游客切换接口(含代金券相关信息)
    public static String URL_REQUEST_VOUCHERS_INFO;	// 请求代金券信息url
    /**
     * After init() this and the two fields above it hold bare interface names that also appear in
     * urlMap, not complete addresses.
     */
    public static String URL_POST_USR_ROLE_INFO;	// 提交用户角色信息url
    public static String URL_PAY_VOUCHER;	//使用代金券支付、代金券支付规则计算的通用接口
    public static String URL_ASK_GC_USERINFO_4CP; // 通过Token获取用户信息

}
