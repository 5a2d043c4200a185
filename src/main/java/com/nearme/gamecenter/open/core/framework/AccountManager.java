/*
 * Serves as the outer holder of AccountInfo, one account record that converts between JSON and
 * fields. The JSON constructor reads identity from a nested BriefUser object, and tokens and login
 * data from top-level keys. toJson writes the same shape back, so a stored record parses into the
 * same field values. The token getters build OAuth query strings and an AccessToken from tokenKey
 * and tokenSecret.
 */
package com.nearme.gamecenter.open.core.framework;

import com.nearme.oauth.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Holder of {@link AccountInfo}; the account manager itself is
 * {@link com.nearme.gamecenter.open.core.account.AccountManager}.
 */
public class AccountManager {

    /**
     * One game-center account: the server's BriefUser plus what the SDK keeps about it (tokens,
     * logins). Read from the user-info reply <code>{"BriefUser":{...}}</code>, or from
     * {@link #toJson()}.
     */
    public static class AccountInfo {
        private String uid;
        private String username;
        private String mobile;
        private String email;
        private String status;
        private String tokenKey;
        private String tokenSecret;
        private String showAccountName;
        private boolean lastLoginUser;
        private Date lastLoginDate;
        private int loginTimes;
        private boolean needRemPwd;

        public AccountInfo(String userInfoJson) throws JSONException {
            JSONObject json = new JSONObject(userInfoJson);
            // BriefUser and its id are required: a missing one throws JSONException, while the
            // other user fields default to the empty string.
            JSONObject user = json.getJSONObject("BriefUser");
            uid = user.getString("id");
            username = user.optString("userName");
            mobile = user.optString("mobile");
            email = user.optString("email");
            status = user.optString("status");
            // Token and display fields default to null rather than the empty string, so an absent
            // value stays distinguishable.
            tokenKey = json.optString("tokenKey", null);
            tokenSecret = json.optString("tokenSecret", null);
            showAccountName = json.optString("showAccountName", null);
            lastLoginUser = json.optBoolean("lastLoginUser");
            long last = json.optLong("lastLoginDate", 0L);
            // 0 or a missing key means no recorded login and is kept as a null Date.
            lastLoginDate = last > 0 ? new Date(last) : null;
            loginTimes = json.optInt("loginTimes");
            needRemPwd = json.optBoolean("needRemPwd");
        }

        public String toJson() {
            try {
                JSONObject user = new JSONObject();
                // JSONObject.put with a null value removes the key, so null fields are left out
                // and read back as their defaults.
                user.put("id", uid).put("userName", username)
                        .put("mobile", mobile).put("email", email).put("status", status);
                JSONObject json = new JSONObject();
                json.put("BriefUser", user).put("tokenKey", tokenKey).put("tokenSecret", tokenSecret)
                        .put("showAccountName", showAccountName).put("lastLoginUser", lastLoginUser)
                        .put("lastLoginDate", lastLoginDate == null ? 0L : lastLoginDate.getTime())
                        .put("loginTimes", loginTimes).put("needRemPwd", needRemPwd);
                return json.toString();
            } catch (JSONException e) {
                // put declares JSONException, so it is rethrown unchecked and callers need no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getStatus() {
            return status;
        }

        public boolean isVisitor() {
            // Case-insensitive, and still works when status is null because the literal is the
            // receiver.
            return "visitor".equalsIgnoreCase(status);
        }

        public Date getLastLoginDate() {
            return lastLoginDate;
        }

        public void setLastLoginDate(Date lastLoginDate) {
            this.lastLoginDate = lastLoginDate;
        }

        public String getTokenKey() {
            return tokenKey;
        }

        public void setTokenKey(String tokenKey) {
            this.tokenKey = tokenKey;
        }

        public String getTokenSecret() {
            return tokenSecret;
        }

        public void setTokenSecret(String tokenSecret) {
            this.tokenSecret = tokenSecret;
        }

        public String getShowAccountNameString() {
            return showAccountName;
        }

        public void setShowAccountName(String showAccountName) {
            this.showAccountName = showAccountName;
        }

        public boolean isLastLoginUser() {
            return lastLoginUser;
        }

        public void setLastLoginUser(boolean lastLoginUser) {
            this.lastLoginUser = lastLoginUser;
        }

        public int getLoginTimes() {
            return loginTimes;
        }

        public void setLoginTimes(int loginTimes) {
            this.loginTimes = loginTimes;
        }

        public void addLoginTimes() {
            // Changes only the in-memory count; toJson must run again for the stored copy to
            // include it.
            loginTimes++;
        }

        public boolean isNeedRemPwd() {
            return needRemPwd;
        }

        public void setNeedRemPwd(boolean needRemPwd) {
            this.needRemPwd = needRemPwd;
        }

        /** The token pair in the form the OAuth replies use. */
        public String getRequestTokenString() {
            // Both tokens must be non-null, since URLEncoder.encode throws on null. Key a+b and
            // secret c give oauth_token=a%2Bb&oauth_token_secret=c.
            return "oauth_token=" + URLEncoder.encode(tokenKey) + "&oauth_token_secret="
                    + URLEncoder.encode(tokenSecret);
        }

        /** The token pair with the role (game id) for the game's own server. */
        public String getReqTokenStrWithGameIdEncode(String roleId) {
            // Appends the encoded role id to the same pair, so roleId must be non-null too.
            return getRequestTokenString() + "&gameId=" + URLEncoder.encode(roleId);
        }

        public AccessToken getAccessToken() {
            // Builds a new AccessToken on each call from the current pair.
            return new AccessToken(tokenKey, tokenSecret);
        }
    }
}
