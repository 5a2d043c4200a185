/*
 * Keeps up to five remembered login accounts in the app's default SharedPreferences under one
 * string-set key. The single-account writer puts the new account ahead of the stored ones and
 * trims the result. The list writer replaces the stored set with the first five list entries.
 */
package com.oppo.usercenter.opensdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * @Description: SharePreferences 工具类
 */

@SuppressLint("NewApi")
public class SPreferenceHelper {
    public static final String KEY_MEMORY_LOGIN_ACCOUNT = "key_memory_login_account";

    public static SharedPreferences getSharedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A duplicate of a stored account is ignored by the set, so that account just lands in front.
     * Example: if the stored set iterates as b,c,d,e,f and a is added, the set becomes
     * a,b,c,d,e,f, six entries, which is cut to a,b,c,d,e.
     */
    public static void setAccountList(Context context, String account) {
        Set<String> accountSetUser = new LinkedHashSet<String>();
        accountSetUser.add(account);
        Set<String> accountSet = getAccountList(context);
        //合并数据
        if (accountSet != null) {
            accountSetUser.addAll(accountSet);
        }
        //截取5个存入缓存
        int onSetLen = accountSetUser.size();
        // The set keeps insertion order, so the new account comes first and is always among the
        // five kept.
        if (onSetLen > 5) {
            List<String> tempSetList = new ArrayList<String>(accountSetUser).subList(0, 5);
            accountSetUser.clear();
            accountSetUser.addAll(tempSetList);
        }
        getSharedPreference(context).edit().putStringSet(KEY_MEMORY_LOGIN_ACCOUNT, accountSetUser).commit();
    }

    /**
     * The list must not be null. Only its first five items are taken, and then the TreeSet sorts
     * them and drops duplicates, so fewer than five may be stored.
     */
    public static void setAccountList(Context context, List<String> list) {
        Set<String> accountSetUser = new TreeSet<String>();
        List<String> tempSetList;
        if (list.size() > 5) {
            tempSetList = list.subList(0, 5);
        } else {
            tempSetList = list;
        }
        accountSetUser.addAll(tempSetList);
        getSharedPreference(context).edit().putStringSet(KEY_MEMORY_LOGIN_ACCOUNT, accountSetUser).commit();
    }

    /**
     * Returns null, the default passed here, when nothing has been stored under the key yet.
     */
    public static Set<String> getAccountList(Context context) {
        Set<String> list = getSharedPreference(context).getStringSet(KEY_MEMORY_LOGIN_ACCOUNT, null);
        return list;
    }

}
