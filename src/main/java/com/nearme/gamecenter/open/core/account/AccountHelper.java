/*
 * Picks the name shown for an account: the mobile number if present, else the email, else the
 * username, and an empty string for a null account.
 */
package com.nearme.gamecenter.open.core.account;

import android.text.TextUtils;

public class AccountHelper {

    public static String getNameToShow(com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo accountInfo) {
        if (accountInfo == null) {
            return "";
        } else if (!TextUtils.isEmpty(accountInfo.getMobile())) {
            return accountInfo.getMobile();
        } else if (!TextUtils.isEmpty(accountInfo.getEmail())) {
            return accountInfo.getEmail();
        } else {
            return accountInfo.getUsername();
        }
    }
}
