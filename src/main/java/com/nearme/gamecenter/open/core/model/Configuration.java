/*
 * Holds the SDK's shared constants: the version string, intent actions and package names for the
 * game center and user center apps, preference keys, numeric result codes, and a few non-final
 * static fields that act as process-wide state any caller can change. The only derived value is
 * the version code. The SIM support constants form a bit set: bit 0 is SIM 1 and bit 1 is SIM 2,
 * so supporting both gives 1 << 1 | 1 = 3, while bit 2 (value 4) is a separate flag for supporting
 * neither.
 */
package com.nearme.gamecenter.open.core.model;

public class Configuration {
    public static final String SDK_VERSION = "1.7.0";
    /**
     * String.replace here matches a literal dot rather than a regex, so "1.7.0" becomes "170"; it
     * is evaluated after SDK_VERSION because static fields initialise in declaration order.
     */
    public static final String SDK_VERSION_CODE = SDK_VERSION.replace(".", "");

    // gc ucenter
    public static final String OPPO_GC_UC_ACTION = "com.nearme.gamecenter.sdk.UC_ACCOUNT_SERVICE";
    public static final String OPPO_GC_PKGNAME = "com.nearme.gamecenter";
    //用户中心登录界面跳转
    public static final String OPPO_UC_LOGIN_ACTIVITY_ACTION = "oppo.intent.action.regcheckmobile";
    public static final String OPPO_UC_PKGNAME = "com.oppo.usercenter";

    /**
     * Two distinct string tags for visitor type, compared by value wherever they are used.
     */
    public static final String VISITOR_TYPE_NEW = "newVisitor";
    public static final String VISITOR_TYPE_OLD = "oldVisitor";

    // 支付
    // 开发参数
    public static final String PAY_CODE_DEV = "YOUR_PAY_CODE_DEV";
    public static final String PAY_RSA_PRIVATE_KEY_DEV = "YOUR_RSA_PRIVATE_KEY_DEV";

    //发布参数
    public static final String PAY_CODE_RELEASE = "YOUR_PAY_CODE_RELEASE";
    public static final String PAY_RSA_PRIVATE_KEY_RELEASE = "YOUR_RSA_PRIVATE_KEY_RELEASE";

    /**
     * preference相关常量
     */
    public static final String PRE_DATA_SD_TOKEN = "open.sd_token";
    public static final String PRE_DATA_SD_TOKENS = "open.sd_tokens";
    public static final String PRE_DATA_TAG = "open.data";
    public static final String PRE_DATA_FIRSTGREET = "open.first_greet";
    public static final String PRE_DATA_DAILY_NOTICE = "open.daily_notice";
    public static final String PRE_DATA_APPCODE = "open.appcode";
    public static final String PRE_DATA_LONG_LAST_GET_MSG_COUNT_TIME = "open.last_get_msg_time";
    public static final String PRE_DATA_SWITCH_ACCOUNT_TAG = "open.switch_account_tag";
    public static final String PRE_DATA_VISITOR_UPGRADE_TAG = "open.visitor_upgrade_tag";
    //用于判断是否第一次启动游戏
    public static final String PRE_DATA_LONG_FIRST_STRATED_TIME = "open.game_first_started_time";
    //用于保存消息发送的时间
    public static final String PRE_DATA_LONG_MSG_SEND_TIME = "open.msg_send_time";
    //记录男生 女生位置
    public static final String PRE_DATA_BOY_POSITION = "open.boy_position";

    //最后一次用户登录的ssoid+gcuid+roleid
    public static final String PRE_TAG_LAST_LOGIN_USER = "open.last_ssoid_gcuid_roleid";
    //uc token 更新的时间戳
    public static final String PRE_DATA_UCTOKEN_TAG = "open.uc_token_timeout";
    /**
     * Unlike the keys above, this one is not under the "open." prefix.
     */
    public static final String PRE_TAG = "com.nearme.gamecenter.open";

    public static final String PRE_DATA_FLOAT_WINDOW_STATUS = "open.float_window_status";

    /**
     * A mutable shared field that stays null until some caller assigns it.
     */
    public static String msgCount = null;

    //token过期
    public static final int CODE_TOKEN_OVERTIME = 6001;
    //非法参数
    public static final int CODE_INVALID_PARAMS = 4004;
    //版本号不正确
    public static final int CODE_INVALID_VERSION = 4005;
    //缺少参数
    public static final int CODE_MISS_PARAMS = 4006;
    //时间戳非法
    public static final int CODE_INVALID_TIME = 4007;
    //加密串非法
    public static final int CODE_INVALID_JIAMI = 4008;
    //签名非法
    public static final int CODE_INVALID_SIGNATURE = 4009;
    //系统错误
    public static final int CODE_SYSTEM_ERROR = 5000;
    //updateToken失败
    public static final int CODE_UPDATE_TOKEN_ERROR = 9999;

    /**
     * A boxed Boolean marked volatile so a write on one thread is seen by later reads on others;
     * it starts as false.
     */
    public static volatile Boolean HAS_SHOW_LOGO = false;

    /**
     * Result codes 1 for success and 0 for failure.
     */
    public static final int GLOBAL_HANDLER_SUCCESS = 1;
    public static final int GLOBAL_HANDLER_FAILURE = 0;

    // 既不支持sim1手机，又不支持sim2手机
    public static final int CTR_SUPPORT_SINGAL = 1 << 2;
    // sim1，sim2都支持
    public static final int CTR_SUPPORT_TWO_SIM = 1 << 1 | 1;
    // 只支持sim2
    public static final int CTR_SUPPORT_SIM2 = 1 << 1;
    // 只支持sim1
    public static final int CTR_SUPPORT_SIM1 = 1;

    public static final int NOT_SUPPORT_ONE_KEY_REG = 5;

    /**
     * Both flags start true and are volatile for the same cross-thread visibility as
     * HAS_SHOW_LOGO.
     */
    public static volatile boolean appStartTag = true;
    public static volatile boolean getMsgTag = true;
}
