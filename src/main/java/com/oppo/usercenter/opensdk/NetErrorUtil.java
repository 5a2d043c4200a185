/*
 * Declares the result codes as public static final int constants, grouped by thousands. 1xxx
 * covers general request and parameter codes, 2xxx the OPAY-prefixed codes, 3xxx the SSO-prefixed
 * codes, 4xxx common and parse failures, and 5xxx server codes. ErrorStringProvider.getErrorMsg
 * uses these constants as switch labels to pick a message. The class holds no methods and no
 * mutable state.
 */
package com.oppo.usercenter.opensdk;

/**
 * The values are compile-time constants, so Java copies them into any code that uses them, such as
 * the switch in ErrorStringProvider. Changing a value here therefore requires recompiling those
 * users.
 */
public class NetErrorUtil {
    /**
     * getStatusErrorMsg does not use 1001 or 1002; it treats only 200 as success.
     */
    public final static int STATUS_OK = 1001;
    public final static int STATUS_ERROR = 1002;
    
    public final static int IDENTIFY_ERROR = 1200;
    /**
     * 1201 has no case in getErrorMsg, so it is shown with the generic message and its number.
     */
    public final static int IDENTIFY_APPKEY_ERROR = 1201;
    
    public final static int CONTAIN_FORBIDEN_WORDS = 1300;
    
    // 缺少参数
    public final static int NEED_PARAM = 1400;
    /**
     * The 14xx and 15xx groups share one layout: the x00 value is the general case, and x01 to x04
     * name username, email, mobile and password, in that order.
     */
    public final static int NEED_USERNAME = 1401;
    public final static int NEED_EMAIL = 1402;
    public final static int NEED_MOBILE = 1403;
    public final static int NEED_PASSWORD = 1404;
    
    // 参数格式错误
    public final static int FMT_ERROR = 1500;
    public final static int FMT_ERROR_USERNAME = 1501;
    public final static int FMT_ERROR_EMAIL = 1502;
    public final static int FMT_ERROR_MOBILE = 1503;
    public final static int FMT_ERROR_PASSWORD = 1504;
    
    // 参数取值超出范围
    public final static int OUT_OF_RANGE = 1600;
    
    // 发送验证码过于频繁
    public final static int SMS_REQUIRED_MORE = 1700;
    
    // 流水账户服务错误码
    public final static int OPAY_ACCOUNT_NOTEXISTS = 2001;
    public final static int OPAY_ACCOUNT_FREEZED = 2002;
    public final static int OPAY_OPERATE_CANCEL = 2003;
    public final static int OPAY_ACCOUNT_NOTENOUGH_MONEY = 2004;
    public final static int OPAY_EXCEED_LIMIT = 2005;
    public final static int OPAY_TRADE_NOTEXISTS = 2006;
    public final static int OPAY_TRADE_EXTSTS = 2007;
    public final static int OPAY_TRADE_PASSWORD_SETTED = 2008;
    public final static int OPAY_TRADE_PASSOWRD_NOTSET = 2009;
    public final static int OPAY_TRADE_PASSWORD_ERROR = 2010;
    public final static int OPAY_TRANSACTION = 2011;

    /**
     * 2051 to 2056 form a separate block in the 2xxx range; each of them is shown with the generic
     * message.
     */
    public final static int OPAY_SIGN_CUST_NOTEXISTS = 2051;
    public final static int OPAY_CUST_STATUS_ERROR = 2052;
    public final static int OPAY_PARTNER_PROTOCOL = 2053;
    public final static int OPAY_CUST_NOTEXISTS = 2054;
    public final static int OPAY_CUST_HAS_SIGN = 2055;
    public final static int OPAY_MERCHANT_NOT_EXIST = 2056;

    // 充值异常流程指示
    public final static int OPAY_NOTSURPORT_CARDTYPE = 2101, OPAY_PASSWORD_ERROR = 2102, OPAY_CARD_OVERDUE = 2103,
                                    OPAY_REQUESTID_ERROR = 2104, OPAY_NOT_ENOUGH_MONEY = 2105,
                                    OPAY_CARD_NOT_EXISTS = 2106, OPAY_CARD_USED = 2107, OPAY_CARD_CANCELED = 2108,
                                    OPAY_CARD_FREEZED = 2109, OPAY_CARD_NOT_ACTIVED = 2110, OPAY_CARD_PROCESSING = 2111,
                                    OPAY_CARD_SPECIAL = 2112;
    /**
     * 2201 sits alone in its own 22xx block.
     */
    public final static int OPAY_RECHARGE_ZERO = 2201;

    // 参数异常
    public final static int OPAY_PARAM_ILLEGAL_ARGS = 2401, OPAY_PARAM_ILLEGAL_SIGN = 2402,
                                    OPAY_PARAM_DUMP_ORDERNO = 2403, OPAY_PAY_PWD_ERROR = 2404,
                                    OPAY_PAY_OLDPWD_ERROR = 2405, OPAY_PAY_PWD_NOTEXISTS = 2406,
                                    OPAY_NEED_CARDINFO = 2407, OPAY_FMT_AMOUNT = 2408, OPAY_BANK_NOTEXISTS = 2409,
                                    OPAY_INTECARD_NOTEXISTS = 2410, OPAY_INTECARD_PWD_ERROR = 2411,
                                    OPAY_SERV_CARD_BINDED = 2412;
    // 前置子系统异常
    public final static int OPAY_SERV_ERROR = 2500, OPAY_SERV_CONNECTION_ERROR = 2501, OPAY_SERV_PAY_FAILED = 2502,
                                    OPAY_SERV_NETWORK_BREAK = 2503, OPAY_SERV_ILLEGAL_SERV = 2504,
                                    OPAY_SERV_REG_YEEPAY_ERROR = 2505, OPAY_SERV_USER_REG_ERROR = 2506,
                                    OPAY_SERV_BINDCARD_ERROR = 2507, OPAY_SERV_CARDDESTORY_ERROR = 2509;

    // SSO 错误码
    public final static int SSO_APPLICATION_KEY_ERROR = 3001; // 非法应用密钥
    public final static int SSO_DUPLICATE_USER_ERROR = 3002; // 用户名已经存在
    public final static int SSO_DUPLICATE_EMAIL_ERROR = 3003; // 邮箱地址已经存在
    public final static int SSO_DUPLICATE_MOBILE_ERROR = 3004; // 手机号已经存在
    public final static int SSO_USERNAME_NOT_EXIST = 3005;// 用户名不存在
    public final static int SSO_EMAIL_NOT_EXIST = 3006;// 邮箱地址不存在
    public final static int SSO_MOBILE_NOT_EXIST = 3007;// 手机号不存在
    public final static int SSO_PASSWORD_ERROR = 3008;// 密码错误
    public final static int SSO_SESSION_NOT_EXIST = 3009;// 用户无session
    public final static int SSO_ACCOUNT_IS_LOCKED = 3010;// 用户被锁定
    public final static int SSO_ACCOUNT_IS_OLDLOCK = 3011;
    public final static int SSO_ACCOUNT_IS_DENIED = 3012;// 用户帐号已被屏蔽
    public final static int SSO_ACCOUNT_EXCEPTION = 3013;
    public final static int SSO_VERIFYCODE_ERROR = 3014;// 无效的验证码
    public final static int SSO_ACCOUNT_NOT_ACTIVED = 3015;
    public final static int SSO_LIBRARY_NOT_EXIST = 3021;

    /**
     * Declared out of numeric order, with 3050 before 3022. Declaration order has no effect; only
     * the values matter, and they must stay distinct from every other constant used in the same
     * switch.
     */
    public final static int SSO_SEND_EMAIL_FAILED = 3050;
    public final static int SSO_SMS_SEND_FAILED = 3022;
    public final static int SSO_MOBILENO_NOT_SUPPORT = 3023;// 暂不支持输入的手机号码
    public final static int SSO_USERID_NOT_EXISTS = 3031;
    public final static int SSO_LOGIN_VERIFYCODE_ERROR = 3043;
    // 密保错误码
    public final static int SSO_SAFTYQUESTION_NOTSET = 3101, SSO_SAFTYQUESTION_ERROR = 3102,
                                    SSO_SAFTYQUESTION_SETTED = 3103, SSO_SAFTYQUESTION_QST_LEN = 3104,
                                    SSO_SAFTYQUESTION_ANS_LEN = 3105, SSO_SAFTYQUESTION_SAME_QST = 3106;


    /**
     * 4000 to 4002 share one declaration. 3040 and 3032 are declared after them, apart from the
     * other 30xx lines, and have no case in getErrorMsg.
     */
    public final static int COMMON_ERROR = 4000, XML_PARSE_ERROR = 4001, VERIFYCODE_ERROR = 4002;
    public final static int SSO_TOKEN_NOT_EXIST = 3040;
    public final static int SSO_USER_NAME_HAVE_MODIFIED = 3032;
    /**
     * 5001 and 5002 close the list; of the two, only 5002 has a dedicated message.
     */
    public final static int SERVER_ERROR = 5001;
    public final static int SERVER_NOT_SURPORT_VER = 5002;
}
