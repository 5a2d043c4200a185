// Stands in for Google Play services' GoogleAuthUtil. It contacts no server: the token is made from
// the account and the scope it was given, and an account that the device does not hold is refused.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil
{
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException
    {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
        {
            if (account.name.equals(accountName))
            {
                return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes("UTF-8")).toString();
            }
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }

    // Tokens are made afresh from the account and scope, so there is nothing to forget.
    public static void invalidateToken(Context context, String token)
    {
    }
}
