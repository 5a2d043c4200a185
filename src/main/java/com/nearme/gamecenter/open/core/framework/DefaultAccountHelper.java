/*
 * Keeps the accounts that logged in on this device as one JSON array string in private
 * preferences. Every read parses the whole array into a fresh list of AccountInfo, and every
 * change rereads it, edits that list in memory and writes the whole array back. The public methods
 * are synchronized on the helper, so one instance never interleaves two of these read-edit-write
 * steps. Accounts are matched by uid, and only the first match is used.
 */
package com.nearme.gamecenter.open.core.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.model.Configuration;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the accounts that logged in on this device, as a JSON array in the SDK's preferences
 * under {@link Configuration#PRE_DATA_SD_TOKENS}.
 */
public class DefaultAccountHelper {

    private final SharedPreferences mPrefs;
    /**
     * Read by addAccount on each call; it starts false, so by default a uid that is already stored
     * is left as it is.
     */
    private boolean mSaveAccountNeedOverride;

    public DefaultAccountHelper(Context context) {
        mPrefs = context.getSharedPreferences(Configuration.PRE_TAG, Context.MODE_PRIVATE);
    }

    /** When set, adding an account whose uid is stored replaces the stored one. */
    public void setSaveAccountNeedOverride(boolean override) {
        mSaveAccountNeedOverride = override;
    }

    /** Drops stored entries that cannot be read. */
    public synchronized void checkAllAccountInfo() {
        // Rewrites the array with only the entries getAllAccounts could parse; if the stored text
        // is not a JSON array at all, this writes an empty array.
        save(getAllAccounts());
    }

    public synchronized List<AccountInfo> getAllAccounts() {
        List<AccountInfo> accounts = new ArrayList<AccountInfo>();
        try {
            // A missing key reads as an empty array; an entry that fails to parse is skipped on
            // its own, while a value that is not an array gives an empty list.
            JSONArray array = new JSONArray(mPrefs.getString(Configuration.PRE_DATA_SD_TOKENS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                try {
                    accounts.add(new AccountInfo(array.getString(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    private void save(List<AccountInfo> accounts) {
        JSONArray array = new JSONArray();
        for (AccountInfo a : accounts) {
            array.put(a.toJson());
        }
        // commit blocks until the write is done, unlike apply.
        mPrefs.edit().putString(Configuration.PRE_DATA_SD_TOKENS, array.toString()).commit();
    }

    private static int indexOf(List<AccountInfo> accounts, String uid) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getUid().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized AccountInfo getAccount(String uid) {
        List<AccountInfo> accounts = getAllAccounts();
        int index = indexOf(accounts, uid);
        return index < 0 ? null : accounts.get(index);
    }

    public synchronized void updateAccount(AccountInfo account) {
        List<AccountInfo> accounts = getAllAccounts();
        int index = indexOf(accounts, account.getUid());
        if (index >= 0) {
            accounts.set(index, account);
            save(accounts);
        }
    }

    public synchronized void deleteAccount(String uid) {
        List<AccountInfo> accounts = getAllAccounts();
        int index = indexOf(accounts, uid);
        if (index >= 0) {
            accounts.remove(index);
            save(accounts);
        }
    }

    /**
     * Stores the account unless its uid is stored and overriding is off; needSetCurrent makes it
     * the last-login account.
     */
    public synchronized void addAccount(AccountInfo account, boolean needSetCurrent) {
        List<AccountInfo> accounts = getAllAccounts();
        int index = indexOf(accounts, account.getUid());
        // Example: with A and B stored and overriding off, adding a new B changes nothing, not
        // even the last-login flags.
        if (index >= 0 && !mSaveAccountNeedOverride) {
            return;
        }
        // Clearing every stored flag first leaves the added account as the only one marked; with
        // A(last) and B stored, adding C gives A, B, C(last).
        if (needSetCurrent) {
            for (AccountInfo a : accounts) {
                a.setLastLoginUser(false);
            }
            account.setLastLoginUser(true);
        }
        if (index >= 0) {
            accounts.set(index, account);
        } else {
            accounts.add(account);
        }
        save(accounts);
    }

    public synchronized AccountInfo getLatestLoginAccount() {
        for (AccountInfo a : getAllAccounts()) {
            if (a.isLastLoginUser()) {
                return a;
            }
        }
        return null;
    }

    /**
     * Returns the first stored account in array order, or null when none can be read.
     */
    public synchronized AccountInfo getRandomExistedAccount() {
        List<AccountInfo> accounts = getAllAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
