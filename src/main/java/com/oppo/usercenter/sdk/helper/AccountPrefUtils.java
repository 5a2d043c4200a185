/*
 * Stores one account record (result code, message, username, token) in a private preferences file
 * named after the host package plus a suffix constant. Saving overwrites the previous record, and
 * clearData empties the file. A record counts as present only when its username is non-empty. So
 * an entity saved with an empty name reads back as null from getUserEntity, while
 * getTokenByProvider still returns its token.
 */
package com.oppo.usercenter.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nearme.aidl.UserEntity;

/**
 * Keeps the one logged-in account of the open SDK in the app's preferences.
 */
public class AccountPrefUtils {
    private static final String KEY_RESULT = "result";
    private static final String KEY_RESULT_MSG = "resultMsg";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_TOKEN = "authToken";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + Constants.USERCENTER_SP_SUFFIX,
                Context.MODE_PRIVATE);
    }

    /**
     * The saved account, or null when none is saved. The name argument is not used.
     */
    public static UserEntity getUserEntity(Context context, String name) {
        SharedPreferences sp = getPrefs(context);
        String username = sp.getString(KEY_USERNAME, null);
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        // Missing fields fall back to 0 and empty strings.
        return new UserEntity(sp.getInt(KEY_RESULT, 0), sp.getString(KEY_RESULT_MSG, ""), username,
                sp.getString(KEY_TOKEN, ""));
    }

    public static String getTokenByProvider(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, "");
    }

    public static String getNameByProvider(Context context) {
        return getPrefs(context).getString(KEY_USERNAME, "");
    }

    public static void saveUserEntity(Context context, UserEntity user) {
        if (user == null) {
            return;
        }
        // commit writes synchronously on the calling thread. A null string from the entity removes
        // its key, because putString with null acts as remove.
        getPrefs(context).edit().putInt(KEY_RESULT, user.getResult()).putString(KEY_RESULT_MSG, user.getResultMsg())
                .putString(KEY_USERNAME, user.getUsername()).putString(KEY_TOKEN, user.getAuthToken()).commit();
    }

    public static void clearData(Context context) {
        // This removes every key in the file, not just the four written above.
        getPrefs(context).edit().clear().commit();
    }
}
