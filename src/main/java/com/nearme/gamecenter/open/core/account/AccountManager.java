/*
 * Holds the login state for one game session (current account, role, user-center token and access
 * token) and hands storage of saved accounts to a DefaultAccountHelper built in the constructor.
 * Login flows call a public setCurrentLoginAccount overload, which bumps the login count,
 * optionally saves the account, then sets the current fields and the login flag. Role data enters
 * through getGameRoleInfoListAndSet2Curr, which parses a user-info JSON string into a cached role
 * list. setCurrRoleInfo then picks a role from the caller, from the last role saved in
 * preferences, or from the first cached role. checkToken verifies a saved account's token on the
 * context's executor and reports through a Handler.
 */
package com.nearme.gamecenter.open.core.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;
import com.nearme.gamecenter.open.core.framework.DefaultAccountHelper;
import com.nearme.gamecenter.open.core.framework.GCContext;
import com.nearme.gamecenter.open.core.framework.GCContextWrapper;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.AnalyticUtil;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.open.core.util.SPUtil;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.open.AccountAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager extends GCContextWrapper {

    public static final String RESULT_TAG = "result_tag";
    private static final String LOG_START_TAG = "##account_manager##";
    public DefaultAccountHelper accountHelper;
    /**
     * Set to true only by the private setCurrentLoginAccount(AccountInfo), which every public
     * login overload reaches; nothing in this class sets it back to false. It is volatile so that
     * threads such as the executor see the write.
     */
    private volatile boolean isLogin = false;
    /**
     * Null until a login or refresh sets it. isVisitor treats null as a visitor, while
     * getRequestTokenString and getRequestTokenString4CP dereference it directly.
     */
    private AccountInfo mLoginAccountInfo;
    private RoleInfo mLoginRoleInfo = null;
    private String mUcToken;
    private AccessToken mAccessToken = null;
    /**
     * Replaced as a whole, never appended to, by each parse or by setCurrentRoleInfoList;
     * setCurrRoleInfo falls back to its first entry.
     */
    private List<RoleInfo> mRoleInfoList = new ArrayList<RoleInfo>(); //缓存getGameRoleInfoListAndSet2Curr解析出的角色信息

    public AccountManager(GCContext mGContext) {
        super(mGContext);
        accountHelper = new DefaultAccountHelper(mGContext.getAndroidContext());
        // The helper receives this setting before checkAllAccountInfo runs on the next line, so
        // that check already runs with it in effect.
        accountHelper.setSaveAccountNeedOverride(true);
        checkAllAccountInfo();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isVisitor() {
        // Before any login there is no current account, so the session counts as a visitor.
        return (mLoginAccountInfo != null) ? mLoginAccountInfo.isVisitor()
                : true;
    }

    /**
     * Locks on this manager, the same lock used by the public setCurrentLoginAccount overloads,
     * getLastLoginUser and getRandomExistedAccount.
     */
    public synchronized List<AccountInfo> getAllAccounts() {
        return accountHelper.getAllAccounts();
    }

    public ArrayList<String> getNormalAccountNameList() {
        ArrayList<String> nameList = new ArrayList<String>();
        // 按最后登录时间倒序排序
        List<AccountInfo> accountInfoList = getAllAccounts();
        try {
            // Sorts the list returned by getAllAccounts in place. A failure in the comparator is
            // swallowed and leaves the list in whatever order it reached.
            Collections.sort(accountInfoList, mComparator);
        } catch (Exception e) {
        }

        for (AccountInfo account : accountInfoList) {
            // Assumes every saved account has a non-null status. The match against "visitor"
            // ignores case.
            if (!account.getStatus().equalsIgnoreCase(
                    "visitor")) {
                nameList.add(account.getUsername());
            }
        }
        return nameList;
    }

    /**
     * Sorts by last login date, newest first. Accounts without a last login date sort last.
     */
    private Comparator<AccountInfo> mComparator = new Comparator<AccountInfo>() {
        @Override
        public int compare(AccountInfo lhs, AccountInfo rhs) {
            if (lhs.getLastLoginDate() != null && rhs.getLastLoginDate() != null) {
                // The arguments are reversed so that later dates come first.
                return rhs.getLastLoginDate().compareTo(lhs.getLastLoginDate());
            } else {
                // Example: lhs has no date and rhs has one, giving 1 - 0 = 1, so lhs sorts after
                // rhs. When both dates are missing the result is 0 and the pair keeps its order.
                return (lhs.getLastLoginDate() == null ? 1 : 0) - (rhs.getLastLoginDate() == null ? 1 : 0);
            }
        }
    };

    /***
     * 当登录成功后刷新当前用户信息
     *
     * @param accountInfo
     */
    public void refreshCurrentAccount(AccountInfo accountInfo) {
        // The stored record for this uid must exist, or the next line throws NullPointerException.
        // The stored tokens, display name, last-user flag, login count and remember-password flag
        // override whatever the incoming object carried.
        AccountInfo oldAccountInfo = getAccount(accountInfo.getUid());
        accountInfo.setTokenKey(oldAccountInfo.getTokenKey());
        accountInfo.setTokenSecret(oldAccountInfo.getTokenSecret());
        accountInfo.setShowAccountName(oldAccountInfo
                .getShowAccountNameString());
        accountInfo.setLastLoginUser(oldAccountInfo.isLastLoginUser());
        // Stamping the current time puts this account first under mComparator. This method does
        // not change the isLogin flag.
        accountInfo.setLastLoginDate(new Date());
        accountInfo.setLoginTimes(oldAccountInfo.getLoginTimes());
        accountInfo.setNeedRemPwd(oldAccountInfo.isNeedRemPwd());
        this.mLoginAccountInfo = accountInfo;
        accountHelper.updateAccount(accountInfo);// 更新信息
    }

    /***
     * 更新账户所有信息
     *
     * @param userInfoString
     * @param accessToken
     */
    public void refreshCurrentAccountTotally(String userInfoString,
                                             AccessToken accessToken) {
        AccountInfo accountInfo;
        try {
            // A parse failure, a null token or any later exception is printed and swallowed. The
            // current account then stays as it was and the caller gets no signal.
            accountInfo = new AccountInfo(userInfoString);
            accountInfo.setTokenKey(accessToken.getToken());
            accountInfo.setTokenSecret(accessToken.getSecret());
            accountInfo.setNeedRemPwd(true);
            // Passing true increments the login count, saves the account through the helper and
            // marks the session as logged in.
            setCurrentLoginAccount(accountInfo, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 当登录成功后刷新当前用户信息
     *
     * @param accountInfo
     */
    public void refreshCurrentAccountShowName(AccountInfo accountInfo) {
        // Only the stored tokens are carried over; every other field, including login count and
        // dates, is written back exactly as the caller supplied it.
        AccountInfo oldAccountInfo = getAccount(accountInfo.getUid());
        accountInfo.setTokenKey(oldAccountInfo.getTokenKey());
        accountInfo.setTokenSecret(oldAccountInfo.getTokenSecret());
        this.mLoginAccountInfo = accountInfo;
        accountHelper.updateAccount(accountInfo);// 更新信息
    }

    private AccountInfo getAccount(String uid) {
        return accountHelper.getAccount(uid);
    }

    public void removeAccount(String uid) {
        accountHelper.deleteAccount(uid);
    }

    public void removeVisitor() {
        List<AccountInfo> accounts = getAllAccounts();
        for (AccountInfo account : accounts) {
            if (account.getStatus().equalsIgnoreCase(
                    "VISITOR")) {
                // Each account whose status matches "VISITOR", ignoring case, is deleted by uid.
                accountHelper.deleteAccount(account.getUid());
            }
        }
    }

    public void setCurrentLoginRoleInfo(RoleInfo roleInfo) {
        mLoginRoleInfo = roleInfo;
    }

    /***
     * 设置当前的Uc token
     *
     * @param ucToken
     */
    public void setCurrentUcToken(String ucToken) {
        this.mUcToken = ucToken;
    }

    /***
     * 获取当前的Uc token
     *
     * @return
     */
    public String getCurrentUcToken() {
        return mUcToken;
    }

    /***
     * 设置当前的登录access token
     *
     * @param oauthResult
     */
    public void setCurrentAccessToken(String oauthResult) {
        // The raw OAuth response string is turned into a token by the AccessToken constructor.
        this.mAccessToken = new AccessToken(oauthResult);
    }

    public void setCurrentAccessToken(AccessToken accessToken) {
        this.mAccessToken = accessToken;
    }

    /***
     * 获取当前的登录access token对象
     *
     * @return
     */
    public AccessToken getCurrentAccessToken() {
        return mAccessToken;
    }

    /***
     * 根据getUserInfo返回的userinfo信息，获取里面有效的角色信息
     *
     * @param userInfo
     */
    public List<RoleInfo> getGameRoleInfoListAndSet2Curr(String userInfo)
            throws Exception {
        List<RoleInfo> roleInfoList = new ArrayList<RoleInfo>() {
        };
        // Throws JSONException when the text is not JSON or lacks a "BriefUser" object. The three
        // fields read below come back as "" when absent.
        JSONObject user = new JSONObject(userInfo); //json解析
        JSONObject briefUser = user.getJSONObject("BriefUser");
        String ssoid = getJS(briefUser, "id");
        String gcuid = getJS(briefUser, "gcUid");
        String fileIdInfo = getJS(briefUser, "fileIdInfo");
        // Both checks test for an empty string, so a missing or empty fileIdInfo raises a
        // RuntimeException carrying the localized user-info error text.
        if (fileIdInfo.equalsIgnoreCase("") || fileIdInfo.isEmpty()) {
            throw new RuntimeException(getContext().getString(GetResource.getStringResource("nmgc_get_userinfo_error")));
        }
        // Entries are separated by "|" and each reads roleid_sysid_roleName. Example:
        // "r1_0_Ann|r2_77_Bob|r3_5_Cy" with app code 77 keeps r1 and r2. An entry with fewer than
        // three parts, or a non-numeric sysid, throws, and a role name containing "_" keeps only
        // its first piece.
        String[] roleEntries = fileIdInfo.split("\\|");
        int len = roleEntries.length;
        for (int i = 0; i < len; i++) {
            String[] info = roleEntries[i].split("_");
            RoleInfo roleInfo;
            // 系统ID为0的角色与当前游戏的角色都视为有效
            int sysId = AnalyticUtil.getAppCode();
            if (Integer.valueOf(info[1]).intValue() == 0 || Integer.valueOf(info[1]).intValue() == sysId) {
                roleInfo = new RoleInfo();
                // Roles with system id 0 are stored under the current app code too.
                roleInfo.setGameSysID(String.valueOf(sysId));
                roleInfo.setGcuid(gcuid);
                roleInfo.setRoleid(info[0]);
                roleInfo.setRoleName(info[2]);
                roleInfo.setSsoid(ssoid);
                roleInfoList.add(roleInfo);
            }
        }
        // The cache is replaced even when no entry matched. An empty list later makes the fallback
        // in setCurrRoleInfo throw IndexOutOfBoundsException.
        mRoleInfoList = roleInfoList;
        return roleInfoList;
    }

    /**
     * 根据用户输入下文判断出当前的角色信息并保存
     *
     * @param accountInfo
     * @param userRoleInfo
     * @return
     */
    public RoleInfo setCurrRoleInfo(AccountInfo accountInfo, RoleInfo userRoleInfo) {
        // Returns the chosen role but does not set mLoginRoleInfo. The caller must pass the result
        // to setCurrentLoginRoleInfo or to a setCurrentLoginAccount overload.
        RoleInfo roleInfo = null;
        if (userRoleInfo == null) {
            // 从物理保存地址取
            String lastUser = SPUtil.getInstance().getStringPreByTag(Configuration.PRE_TAG_LAST_LOGIN_USER);
            // The saved string is written by saveLastRoleInfo, and part 1 is the ssoid, compared
            // here with the account uid. Example: "77_1001_g9_r2_Bob" with uid "1001" yields
            // RoleInfo("77","1001","g9","r2","Bob").
            if (lastUser != null && lastUser.split("_")[1].equalsIgnoreCase(accountInfo.getUid())) {
                String[] idInfo = lastUser.split("_");
                roleInfo = new RoleInfo(idInfo[0], idInfo[1], idInfo[2], idInfo[3], idInfo[4]);
            } else {
                // A saved role for another user, or none at all, falls back to the first cached
                // role. This needs a non-empty list cached beforehand.
                List<RoleInfo> roleInfoList = getCurrentRoleInfoList();
                roleInfo = roleInfoList.get(0);
                saveLastRoleInfo(roleInfo);
            }
        } else {
            roleInfo = userRoleInfo;
            saveLastRoleInfo(roleInfo);
        }
        return roleInfo;
    }

    /**
     * 保存最后一次保存游戏角色的信息
     *
     * @param roleInfo
     */
    public void saveLastRoleInfo(RoleInfo roleInfo) {
        // The field order must match the five-part parse in setCurrRoleInfo. An "_" inside any
        // field shifts the parts when they are read back.
        String roleInfoString = roleInfo.getGameSysID() + "_" + roleInfo.getSsoid() + "_" +
                roleInfo.getGcuid() + "_" + roleInfo.getRoleid() + "_" + roleInfo.getRoleName();
        SPUtil.getInstance().saveStringPreByTag(Configuration.PRE_TAG_LAST_LOGIN_USER, roleInfoString);
    }

    /**
     * 设置和获取当前的角色信息列表
     *
     * @param roleInfoList
     */
    public void setCurrentRoleInfoList(List<RoleInfo> roleInfoList) {
        mRoleInfoList = roleInfoList;
    }

    public List<RoleInfo> getCurrentRoleInfoList() {
        return mRoleInfoList;
    }

    /**
     * Returns "" when the key is absent or its value cannot be read as a string, so callers get no
     * JSONException.
     */
    private String getJS(final JSONObject jsonObject, final String name) {
        String s = "";
        if (jsonObject.has(name)) {
            try {
                s = jsonObject.getString(name);
            } catch (final JSONException e) {
            }
        }
        return s;
    }

    /***
     * 设置当前的登录账号对象
     *
     * @param accountInfo
     */
    private void setCurrentLoginAccount(AccountInfo accountInfo) {
        this.mLoginAccountInfo = accountInfo;
        isLogin = true;
    }

    private void setCurrentLoginAccount(AccountInfo accountInfo,
                                        RoleInfo roleInfo) {
        setCurrentLoginAccount(accountInfo);
        this.mLoginRoleInfo = roleInfo;
    }

    private void setCurrentLoginAccount(AccountInfo accountInfo,
                                        RoleInfo roleInfo, String ucToken) {
        setCurrentLoginAccount(accountInfo, roleInfo);
        this.mUcToken = ucToken;
    }

    /***
     * 设置当前的登录账号信息
     *
     * @param accountInfo
     * @param needSave    是否保存到本地
     */
    public synchronized void setCurrentLoginAccount(AccountInfo accountInfo,
                                                    boolean needSave) {
        Util.dout(LOG_START_TAG + "set current login account : "
                + accountInfo.getUid() + "#" + accountInfo.getUsername() + "#"
                + accountInfo.getLoginTimes());
        // 调用统计
        accountInfo.addLoginTimes();
        if (needSave) {
            accountHelper.addAccount(accountInfo, true);
        }
        setCurrentLoginAccount(accountInfo);
    }

    public synchronized void setCurrentLoginAccount(AccountInfo accountInfo,
                                                    RoleInfo roleInfo, boolean needSave) {
        Util.dout(LOG_START_TAG + "set current login account : "
                + accountInfo.getUid() + "#" + accountInfo.getUsername() + "#"
                + accountInfo.getLoginTimes());
        // 调用统计
        accountInfo.addLoginTimes();
        if (needSave) {
            accountHelper.addAccount(accountInfo, true);
        }
        setCurrentLoginAccount(accountInfo, roleInfo);
    }

    public synchronized void setCurrentLoginAccount(AccountInfo accountInfo,
                                                    RoleInfo roleInfo, String ucToken, boolean needSave) {
        Util.dout(LOG_START_TAG + "set current login account : "
                + accountInfo.getUid() + "#" + accountInfo.getUsername() + "#"
                + accountInfo.getLoginTimes());
        // 调用统计
        accountInfo.addLoginTimes();

        if (needSave) {
            accountHelper.addAccount(accountInfo, true);
        }
        setCurrentLoginAccount(accountInfo, roleInfo, ucToken);
    }

    public void addAccount(AccountInfo accountInfo, boolean needSetCurrent) {
        accountHelper.addAccount(accountInfo, needSetCurrent);
    }

    /***
     * 得到当前的登录账户对象
     *
     * @return
     */
    public AccountInfo getCurrentLoginAccount() {
        return mLoginAccountInfo;
    }

    public RoleInfo getCurrentLoginRoleInfo() {
        return mLoginRoleInfo;
    }

    /**
     * Requires a current account; before login this throws NullPointerException.
     */
    public String getRequestTokenString() {
        return mLoginAccountInfo.getRequestTokenString();
    }

    public String getRequestTokenString4CP() {
        // Needs both a current account and a current role.
        return mLoginAccountInfo.getReqTokenStrWithGameIdEncode(mLoginRoleInfo.getRoleid());
    }

    public synchronized AccountInfo getLastLoginUser() {
        return accountHelper.getLatestLoginAccount();
    }

    public synchronized AccountInfo getRandomExistedAccount() {
        return accountHelper.getRandomExistedAccount();
    }

    private void checkAllAccountInfo() {
        accountHelper.checkAllAccountInfo();
    }

    /**
     * Uses the same newest-first sort as getNormalAccountNameList. Returns the first non-visitor
     * account, or null when every account is a visitor or none are saved.
     */
    public AccountInfo getLastNormalAccount() {
        AccountInfo accountInfo;
        // 排序后取最近登录的非游客账号
        List<AccountInfo> accountInfoList = getAllAccounts();
        try {
            Collections.sort(accountInfoList, mComparator);
        } catch (Exception e) {
        }
        accountInfo = null;
        for (AccountInfo account : accountInfoList) {
            if (!account.getStatus().equalsIgnoreCase(
                    "visitor")) {
                accountInfo = account;
                break;
            }
        }

        return accountInfo;
    }

    /**
     * Runs on the context's executor and reports to h. NearMeException and any other runtime
     * exception, such as a null access token, reach the fail path.
     */
    public void checkToken(final AccountInfo accountInfo, final Handler h) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh AccessToken is built from the account's stored token and secret. An
                    // account with no access token throws here, and that exception takes the
                    // RuntimeException path.
                    AccountAgent.getInstance().checkToken(getContext(),
                            new AccessToken(accountInfo.getAccessToken().getToken(), accountInfo.getAccessToken().getSecret()));
                    MessageUtil.sendOkToHandler(h);
                } catch (NearMeException ue) {
                    ue.printStackTrace();
                    Bundle data = new Bundle();
                    // The exception's cause is mapped to a code, then to a message, under the key
                    // "checkTokenMsg".
                    data.putString("checkTokenMsg",
                            Util.getStringByCode(Util.changeCauseToCode(ue)));
                    MessageUtil.sendFailToHandler(h, data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    MessageUtil.sendFailToHandler(h);
                }
            }
        };
        // The method returns at once, and the handler receives the result later.
        getGCContext().getExecutorService().execute(r);
    }

}
