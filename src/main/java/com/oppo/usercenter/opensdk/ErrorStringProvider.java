/*
 * Turns a numeric result code into a message string for the user. getErrorMsg matches the code
 * against the NetErrorUtil constants and looks up a string resource by name through
 * GetResource.getStringResource. It then reads that resource with context.getString. Codes without
 * their own message, and any value not listed, get the error_tips_usual text with the code passed
 * as a format argument. getStatusErrorMsg is a separate, simpler check that only tells 200 apart
 * from every other value. Both methods are static, and the class keeps no fields, so calls share
 * no state and need no order.
 */
package com.oppo.usercenter.opensdk;

import android.content.Context;

import com.oppo.usercenter.opensdk.util.GetResource;

/**
 * Has only static methods and no fields, so callers use it without creating an instance.
 */
public class ErrorStringProvider {
    /**
     * Returns the message for errorCode. Every branch first turns a resource name into an id and
     * then reads it with context.getString, so context is dereferenced on every path and must not
     * be null. The result depends on each named string being declared in the app's resources,
     * because the lookup goes by exact name. The case labels are NetErrorUtil constants, which are
     * compile-time ints; if two of them were given the same value, this switch would no longer
     * compile.
     */
    public static String getErrorMsg(Context context, int errorCode) {
        // Assigned exactly once on every path; the default branch is what lets the compiler treat
        // it as definitely assigned before the return.
        String strErrorTips;
        switch(errorCode){
            // 1001 and 1002 each have their own text, and neither string is given the code as a
            // format argument.
            case NetErrorUtil.STATUS_OK:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_status_ok"));
                break;
            case NetErrorUtil.STATUS_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_status_error"));
                break;
            // Generic form: the id of error_tips_usual is read with errorCode as the format
            // argument, so 1200 yields the generic text together with 1200. The result is the same
            // as the default branch gives. IDENTIFY_APPKEY_ERROR (1201) has no case here and
            // reaches this same result through default.
            case NetErrorUtil.IDENTIFY_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            // 1300 maps to one fixed message and is read without a format argument.
            case NetErrorUtil.CONTAIN_FORBIDEN_WORDS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_contain_forbiden_words"));
                break;
            // 1400 is the general missing-parameter code and shows only the generic text with its
            // number. The specific codes 1401 to 1404 below each have their own message.
            case NetErrorUtil.NEED_PARAM:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.NEED_USERNAME:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_need_username"));
                break;
            case NetErrorUtil.NEED_EMAIL:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_need_email"));
                break;
            case NetErrorUtil.NEED_MOBILE:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_need_mobile"));
                break;
            case NetErrorUtil.NEED_PASSWORD:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_need_password"));
                break;
            // Same split as the 14xx group: 1500 is generic with the number, while 1501 to 1504
            // each name the field that failed.
            case NetErrorUtil.FMT_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.FMT_ERROR_USERNAME:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_fmt_error_username"));
                break;
            case NetErrorUtil.FMT_ERROR_EMAIL:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_fmt_error_email"));
                break;
            case NetErrorUtil.FMT_ERROR_MOBILE:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_fmt_error_mobile"));
                break;
            case NetErrorUtil.FMT_ERROR_PASSWORD:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_fmt_error_password"));
                break;
            // 1600 and 1700 each map to a fixed message. The resource for 1700 is
            // error_tips_ask_smscode_more, whose name differs from the constant's.
            case NetErrorUtil.OUT_OF_RANGE:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_out_of_range"));
                break;
            case NetErrorUtil.SMS_REQUIRED_MORE:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_ask_smscode_more"));
                break;
            // Codes 2001 to 2011: most have their own message, but 2006 and 2007 fall back to the
            // generic text carrying the code.
            case NetErrorUtil.OPAY_ACCOUNT_NOTEXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_account_notexists"));
                break;
            case NetErrorUtil.OPAY_ACCOUNT_FREEZED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_account_freezed"));
                break;
            case NetErrorUtil.OPAY_OPERATE_CANCEL:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_operate_cancel"));
                break;
            case NetErrorUtil.OPAY_ACCOUNT_NOTENOUGH_MONEY:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_account_notenough_money"));
                break;
            case NetErrorUtil.OPAY_EXCEED_LIMIT:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_exceed_limit"));
                break;
            case NetErrorUtil.OPAY_TRADE_NOTEXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_TRADE_EXTSTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_TRADE_PASSWORD_SETTED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_trade_password_setted"));
                break;
            // The resource name keeps the spelling passowrd. Because the lookup matches the name
            // exactly, this string must match the declared resource, not the correctly spelled
            // word.
            case NetErrorUtil.OPAY_TRADE_PASSOWRD_NOTSET:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_trade_passowrd_notset"));
                break;
            case NetErrorUtil.OPAY_TRADE_PASSWORD_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_trade_password_error"));
                break;
            case NetErrorUtil.OPAY_TRANSACTION:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_transaction"));
                break;
            // Each code from 2051 to 2056 uses the generic message, so the user sees only the
            // number for any of them.
            case NetErrorUtil.OPAY_SIGN_CUST_NOTEXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_CUST_STATUS_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_PARTNER_PROTOCOL:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_CUST_NOTEXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_CUST_HAS_SIGN:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_MERCHANT_NOT_EXIST:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            // Codes 2101 to 2112 and 2201 each map to a dedicated message without a format
            // argument.
            case NetErrorUtil.OPAY_NOTSURPORT_CARDTYPE:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_notsurport_cardtype"));
                break;
            case NetErrorUtil.OPAY_PASSWORD_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_password_error"));
                break;
            case NetErrorUtil.OPAY_CARD_OVERDUE:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_overdue"));
                break;
            case NetErrorUtil.OPAY_REQUESTID_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_requestid_error"));
                break;
            case NetErrorUtil.OPAY_NOT_ENOUGH_MONEY:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_not_enough_money"));
                break;
            case NetErrorUtil.OPAY_CARD_NOT_EXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_not_exists"));
                break;
            case NetErrorUtil.OPAY_CARD_USED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_used"));
                break;
            case NetErrorUtil.OPAY_CARD_CANCELED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_canceled"));
                break;
            case NetErrorUtil.OPAY_CARD_FREEZED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_freezed"));
                break;
            case NetErrorUtil.OPAY_CARD_NOT_ACTIVED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_not_actived"));
                break;
            case NetErrorUtil.OPAY_CARD_PROCESSING:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_processing"));
                break;
            case NetErrorUtil.OPAY_CARD_SPECIAL:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_card_special"));
                break;
            case NetErrorUtil.OPAY_RECHARGE_ZERO:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_recharge_zero"));
                break;
            // In the 2401 to 2412 range, 2401, 2402 and 2408 show the generic text with the code;
            // the other nine codes have their own strings.
            case NetErrorUtil.OPAY_PARAM_ILLEGAL_ARGS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_PARAM_ILLEGAL_SIGN:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_PARAM_DUMP_ORDERNO:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_param_dump_orderno"));
                break;
            case NetErrorUtil.OPAY_PAY_PWD_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_pay_pwd_error"));
                break;
            case NetErrorUtil.OPAY_PAY_OLDPWD_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_pay_oldpwd_error"));
                break;
            case NetErrorUtil.OPAY_PAY_PWD_NOTEXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_pay_pwd_notexists"));
                break;
            case NetErrorUtil.OPAY_NEED_CARDINFO:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_need_cardinfo"));
                break;
            case NetErrorUtil.OPAY_FMT_AMOUNT:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_BANK_NOTEXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_bank_notexists"));
                break;
            case NetErrorUtil.OPAY_INTECARD_NOTEXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_intecard_notexists"));
                break;
            case NetErrorUtil.OPAY_INTECARD_PWD_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_intecard_pwd_error"));
                break;
            case NetErrorUtil.OPAY_SERV_CARD_BINDED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_serv_card_binded"));
                break;
            // In the 2500 to 2509 range, 2500 through 2506 all show the generic text with the
            // number; only 2507 and 2509 have dedicated strings.
            case NetErrorUtil.OPAY_SERV_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_SERV_CONNECTION_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_SERV_PAY_FAILED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_SERV_NETWORK_BREAK:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_SERV_ILLEGAL_SERV:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_SERV_REG_YEEPAY_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_SERV_USER_REG_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.OPAY_SERV_BINDCARD_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_serv_bindcard_error"));
                break;
            case NetErrorUtil.OPAY_SERV_CARDDESTORY_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_opay_serv_carddestory_error"));
                break;
            // SSO codes 3001 to 3015 all get a specific message, though three of them use a
            // resource whose name differs from the constant's.
            case NetErrorUtil.SSO_APPLICATION_KEY_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_application_key_error"));
                break;
            case NetErrorUtil.SSO_DUPLICATE_USER_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_duplicate_user_error"));
                break;
            case NetErrorUtil.SSO_DUPLICATE_EMAIL_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_duplicate_email_error"));
                break;
            case NetErrorUtil.SSO_DUPLICATE_MOBILE_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_duplicate_mobile_error"));
                break;
            case NetErrorUtil.SSO_USERNAME_NOT_EXIST:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_username_not_exist"));
                break;
            case NetErrorUtil.SSO_EMAIL_NOT_EXIST:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_email_not_exist"));
                break;
            case NetErrorUtil.SSO_MOBILE_NOT_EXIST:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_mobile_not_exist"));
                break;
            case NetErrorUtil.SSO_PASSWORD_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_password_error"));
                break;
            // 3009 is shown with error_tips_server_session_timeout rather than a string named
            // after the constant.
            case NetErrorUtil.SSO_SESSION_NOT_EXIST:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_server_session_timeout"));
                break;
            case NetErrorUtil.SSO_ACCOUNT_IS_LOCKED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_account_is_locked"));
                break;
            case NetErrorUtil.SSO_ACCOUNT_IS_OLDLOCK:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_account_is_oldlock"));
                break;
            case NetErrorUtil.SSO_ACCOUNT_IS_DENIED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_account_is_denied"));
                break;
            case NetErrorUtil.SSO_ACCOUNT_EXCEPTION:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_account_exception"));
                break;
            // 3014 and 3043 (SSO_LOGIN_VERIFYCODE_ERROR) both read error_tips_smscode_error, so
            // they show identical text. VERIFYCODE_ERROR (4002) gets the generic message instead.
            case NetErrorUtil.SSO_VERIFYCODE_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_smscode_error"));
                break;
            case NetErrorUtil.SSO_ACCOUNT_NOT_ACTIVED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_account_not_actived"));
                break;
            // 3021 and 3022 are generic. 3050, 3040 and 3032 are declared in NetErrorUtil but have
            // no case here, so they also reach default and get the generic text with their number.
            case NetErrorUtil.SSO_LIBRARY_NOT_EXIST:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.SSO_SMS_SEND_FAILED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            // 3023 and 3031 each have a dedicated string.
            case NetErrorUtil.SSO_MOBILENO_NOT_SUPPORT:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_mobile_not_support"));
                break;
            case NetErrorUtil.SSO_USERID_NOT_EXISTS:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_userid_not_exists"));
                break;
            case NetErrorUtil.SSO_LOGIN_VERIFYCODE_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_smscode_error"));
                break;
            // Security-question codes 3101 to 3105 have their own messages; 3106 is generic.
            case NetErrorUtil.SSO_SAFTYQUESTION_NOTSET:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_saftyquestion_notset"));
                break;
            case NetErrorUtil.SSO_SAFTYQUESTION_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_saftyquestion_error"));
                break;
            case NetErrorUtil.SSO_SAFTYQUESTION_SETTED:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_saftyquestion_setted"));
                break;
            case NetErrorUtil.SSO_SAFTYQUESTION_QST_LEN:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_saftyquestion_qst_len"));
                break;
            case NetErrorUtil.SSO_SAFTYQUESTION_ANS_LEN:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_sso_saftyquestion_ans_len"));
                break;
            case NetErrorUtil.SSO_SAFTYQUESTION_SAME_QST:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            // 4000, 4001, 4002 and 5001 all give the generic text carrying the code.
            case NetErrorUtil.COMMON_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.XML_PARSE_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.VERIFYCODE_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            case NetErrorUtil.SERVER_ERROR:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
            // 5002 is the only 5xxx code with its own string.
            case NetErrorUtil.SERVER_NOT_SURPORT_VER:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_server_not_surport_ver"));
                break;
            // Every value not matched above ends here, including zero, negatives and codes from
            // other sources. For example, errorCode 9999 returns the error_tips_usual text read
            // with 9999 as its format argument.
            default:
                strErrorTips = context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
                break;
        }

        return strErrorTips;
    }

    /**
     * Checks a status value rather than a NetErrorUtil code. Only 200 counts as success and gives
     * an empty string. Any other value, such as 404 or 500, returns error_tips_usual read with
     * that number as the format argument. There is no per-code lookup, so 1001 (STATUS_OK) is
     * treated as an error by this method.
     */
    public static String getStatusErrorMsg(Context context, int errorCode) {
        if (errorCode != 200) {
            return context.getString(GetResource.getStringResource(context,"error_tips_usual"), errorCode);
        }
        
        // An empty string rather than null marks the 200 case.
        return "";
    }

}
