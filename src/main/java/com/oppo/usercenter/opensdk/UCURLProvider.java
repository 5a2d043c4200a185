/*
 * Picks the account service base addresses once, from the environment constant, and builds each
 * endpoint URL by appending a path to one of them. HOST serves registration, password recovery and
 * one-key registration, while SERVICE_HOST serves login and verification codes. Every value is
 * fixed during class initialisation.
 */
package com.oppo.usercenter.opensdk;

import com.oppo.common.EnvConstants;

public class UCURLProvider {
    /** The account server's public key: requests are encrypted to it and replies checked with it. */
    public static String Key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpgSW5VkZ6/xvh+wMXezrOokNdiupuvuMj4RVJy44byWDupl4H37z907A26RVdFzMeyLUQB4rsDIaXdxCODlljWW+/K96uF5MsDtOFUBw7VlOclIjcYTv/YDQEul8JoXoOuy1Yf3b5sbTpTuVTcl97tAuLJ8PoGe2K7N3B1eUQqQIDAQAB";
    private static final int SERVER_NORMAL = 0;
    private static final int SERVER_TEST = 1;
    private static final int SERVER_DEV = 2;
    private static final int SERVER_GAMMA = 3;

    /**
     * Chooses the branch in each host method: 0 to 3 match the SERVER_ constants, and any other
     * value takes the default branch.
     */
    private static final int SERVER_DECISION = EnvConstants.ENV;

    /**
     * Static fields initialise in source order, and the URL constants read HOST and SERVICE_HOST
     * while initialising, so these two must stay above the constants built from them.
     */
    private static String HOST = getUserCenterEnv();
    public static final String URL_CHECK_PHONE_NUMBER = HOST + "v3/NearMeRegReqCode";
    public static final String URL_CHECK_SMS_CODE = HOST + "v3/CheckRegisterAutoCode";
    public static final String URL_REGISTER_USER = HOST + "v3/NearMeRegUser";

    public static final String URL_FINDPSW_SECURITY_STATUS = HOST + "v3/GetUserSecurityStatus";
    public static final String URL_FINDPSW_SEND_SMS = HOST + "v3/SendConfirmMsg";
    public static final String URL_FINDPSW_CHECK_CODE = HOST + "v3/CheckAutoCode";
    public static final String URL_FINDPSW_RESET_PASSWORD = HOST + "v3/RpmaGrWpvQmtMpbFqo";
    public static final String URL_FINDPSW_CHECK_QUESTION = HOST + "v3/CheckSecurityQuestion";

    private static String SERVICE_HOST = getServiceHost();
    public static final String URL_ACCOUNT_LOGIN = SERVICE_HOST + "loging";
    public static final String URL_LOGIN_VERIFY_CODE = SERVICE_HOST + "verifyCode";

    public static final String URL_CHECK_SIM_STATE = HOST + "OneKeyRegControl";
    public static final String URL_ONE_KEY_REG = HOST + "OneKeyReg";
    public static final String URL_ONE_KEY_CHECK = HOST + "OneKeyCheck";

    /**
     * For an unknown environment this returns the same base that getUserCenterDoc gives for the
     * normal environment, not the normal registration host.
     */
    private static String getUserCenterEnv() {
        String str = "";
        switch (SERVER_DECISION) {
        case SERVER_DEV:
            str = "http://172.16.100.117:12346/";
            break;
        case SERVER_NORMAL:
            str = "http://account-reg.example/";
            break;
        case SERVER_TEST:
            str = "http://test-host.example:12346/";
            break;
        case SERVER_GAMMA:
            str = "http://203.0.113.10:12346/";
            break;
        default:
            str = "http://account-doc.example/usercenter/";
            break;
        }

        return str;
    }

    /**
     * Same switch shape as getUserCenterEnv, but for the login service base; its default branch
     * also returns the document base.
     */
    private static String getServiceHost() {
        String str = "";
        switch (SERVER_DECISION) {
        case SERVER_DEV:
            str = "http://dev-host.example:12345/";
            break;
        case SERVER_NORMAL:
            str = "http://account-auth.example/";
            break;
        case SERVER_TEST:
            str = "http://test-host.example:12345/";
            break;
        case SERVER_GAMMA:
            str = "http://203.0.113.10:12345/";
            break;
        default:
            str = "http://account-doc.example/usercenter/";
            break;
        }

        return str;
    }

    /**
     * The default label sits directly above SERVER_NORMAL with no statements of its own, so an
     * unknown environment falls through into the normal case.
     */
    public static String getUserCenterDoc() {
        String str = "";
        switch (SERVER_DECISION) {
        case SERVER_DEV:
            str = "http://dev-host.example:8087/usercenter/";
            break;
        default:
        case SERVER_NORMAL:
            str = "http://account-doc.example/usercenter/";
            break;
        case SERVER_TEST:
            str = "http://test-host.example:8087/newuser/";
            break;
        case SERVER_GAMMA:
            str = "http://gamma-host.example/usercenter/";
            break;
        }

        return str;
    }
}
