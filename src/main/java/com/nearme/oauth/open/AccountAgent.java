/*
 * Every public method fills an AccountParams and hands it to the private post, which adds the head
 * fields, opens the connection, writes the body, checks for HTTP 200, reads the reply, passes it
 * to ErrorUtil.checkResult and returns it. The class keeps no state apart from its single
 * instance. The network work runs on the calling thread, so on Android that thread must not be the
 * main one.
 */
package com.nearme.oauth.open;

import android.content.Context;

import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.provider.URLProvider;
import com.nearme.oauth.util.Constants;
import com.nearme.oauth.util.ErrorUtil;
import com.nearme.oauth.util.Util;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's client of the game-center server. Each call posts form fields (the app key, the
 * account's token when there is one, then the call's own fields) with the Ext-System header, and
 * returns the reply: form text from the OAuth server, JSON from the account server. An error reply
 * or a network failure throws {@link NearMeException}.
 */
public class AccountAgent {

    private static AccountAgent sInstance;

    private AccountAgent() {
    }

    /**
     * Synchronized, so a first call from two threads at once still creates only one instance.
     */
    public static synchronized AccountAgent getInstance() {
        if (sInstance == null) {
            sInstance = new AccountAgent();
        }
        return sInstance;
    }

    /** The app's parameters, e.g. <code>{"sysId":5}</code>. */
    public String getParam(Context ctx) throws NearMeException {
        // There is no token and there are no call fields, so the body is only the app key.
        return post(ctx, URLProvider.URL_GET_CP_CODE, null, new AccountParams());
    }

    /** Trades a user-center token for a game token: <code>oauth_token=..&oauth_token_secret=..</code>. */
    public String updateToken(Context ctx, String ucToken) throws NearMeException {
        AccountParams params = new AccountParams();
        params.add("ucToken", ucToken);
        // The token argument is null because the user-center token goes as the ucToken field and
        // not as oauth_token.
        return post(ctx, URLProvider.URL_UPDATE_TOKEN, null, params);
    }

    public String getGCUserInfo(Context ctx, AccessToken token) throws NearMeException {
        return post(ctx, URLProvider.URL_ASK_GC_USERINFO, token, new AccountParams());
    }

    /**
     * Same body as getGCUserInfo, only the endpoint differs.
     */
    public String getGCUserInfo4CP(Context ctx, AccessToken token) throws NearMeException {
        return post(ctx, URLProvider.URL_ASK_GC_USERINFO_4CP, token, new AccountParams());
    }

    /** Returns if the token is still valid; throws otherwise. */
    public void checkToken(Context ctx, AccessToken token) throws NearMeException {
        // The reply is dropped. Validity shows only in whether post throws, either on a non-200
        // status or when ErrorUtil.checkResult rejects the reply.
        post(ctx, URLProvider.URL_CHECK_TOKEN, token, new AccountParams());
    }

    public String getNotice(Context ctx, AccessToken token, String sdkVerCode) throws NearMeException {
        AccountParams params = new AccountParams();
        // A null sdkVerCode goes out as "sdkVer=".
        params.add("sdkVer", sdkVerCode);
        return post(ctx, URLProvider.GC_GET_NOTICE, token, params);
    }

    /** Registers a visitor account on this device; the reply is its token pair. */
    public String visitorReg(Context ctx) throws NearMeException {
        AccountParams params = new AccountParams();
        // No token is sent because the account does not exist yet; the device is named by
        // Util.getPhoneImei.
        params.add("imei", Util.getPhoneImei(ctx));
        return post(ctx, URLProvider.URL_VISITOR_REG, null, params);
    }

    public String completeVisitorReg(Context ctx, AccessToken token, AccountParams params)
            throws NearMeException {
        // The caller supplies all call fields, and post only puts the key and the token before
        // them.
        return post(ctx, URLProvider.URL_COMPLETE_VISITOR_REG, token, params);
    }

    public String postInfo(Context ctx, AccessToken token, AccountParams params, String url)
            throws NearMeException {
        // Here url is posted to exactly as given, with no URLProvider lookup.
        return post(ctx, url, token, params);
    }

    /** A call of the general interface: urlKey names it in {@link URLProvider#urlMap}. */
    public String postInfo(Context ctx, AccessToken token, String info, String urlKey, int uid)
            throws NearMeException {
        AccountParams params = new AccountParams();
        // urlKey is looked up in URLProvider.urlMap; if the lookup returns null, the field goes
        // out as "interface=".
        params.add("interface", URLProvider.urlMap.get(urlKey));
        // For example, uid 42 goes out as "uid=42".
        params.add("uid", String.valueOf(uid));
        params.add("data", info);
        return post(ctx, URLProvider.URL_GENERAL, token, params);
    }

    public String getUserBalance(Context ctx, AccessToken token) throws NearMeException {
        return post(ctx, URLProvider.URL_ASK_GC_USER_BALANCE, token, new AccountParams());
    }

    public String requestKeBiPayment(Context ctx, AccessToken token, AccountParams params)
            throws NearMeException {
        return post(ctx, URLProvider.URL_CREATE_ORDER, token, params);
    }

    public String requestKeBiVoucherPayment(Context ctx, AccessToken token, AccountParams params)
            throws NearMeException {
        return post(ctx, URLProvider.URL_PAY_VOUCHER, token, params);
    }

    /** Puts a paid third-party charge of amount on the account's Kebi balance. */
    public String chargeKebi(Context ctx, AccessToken token, int amount) throws NearMeException {
        AccountParams params = new AccountParams();
        // The amount is sent as decimal text. BasePluginActivity passes PayResult.amount, so 5
        // Kebi arrives here as 500 and goes out as "amount=500".
        params.add("amount", String.valueOf(amount));
        return post(ctx, URLProvider.URL_REQUEST_PAYMENT, token, params);
    }

    public String getUserMsgCount(Context ctx, AccessToken token) throws NearMeException {
        return post(ctx, URLProvider.URL_GET_USER_MSG_COUNT, token, new AccountParams());
    }

    public String getNDouBalance(Context ctx, AccessToken token) throws NearMeException {
        return post(ctx, URLProvider.URL_VC_QUERY_BALANCE, token, new AccountParams());
    }

    public String requestNDouPayment(Context ctx, AccessToken token, AccountParams params)
            throws NearMeException {
        return post(ctx, URLProvider.URL_VC_PAYMENT, token, params);
    }

    private String post(Context ctx, String url, AccessToken token, AccountParams params)
            throws NearMeException {
        // The head always comes first: oauth_consumer_key, then oauth_token only when a token is
        // given. A token whose getToken is null goes out as "oauth_token=".
        AccountParams head = new AccountParams();
        head.add("oauth_consumer_key", Constants.APP_KEY);
        if (token != null) {
            head.add("oauth_token", token.getToken());
        }
        String form = head.toFormString();
        String fields = params.toFormString();
        // This check stops an empty params from leaving a trailing "&". For example, key K, token
        // T and the field sdkVer=3 give "oauth_consumer_key=K&oauth_token=T&sdkVer=3".
        if (fields.length() > 0) {
            form += "&" + fields;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each get the same limit, counted separately.
            conn.setConnectTimeout(Constants.request_time_out);
            conn.setReadTimeout(Constants.request_time_out);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The Ext-System value is built by Util.getExtSystemHead with ";" as its separator.
            conn.setRequestProperty("Ext-System", Util.getExtSystemHead(ctx, ";"));
            OutputStream out = conn.getOutputStream();
            // toFormString has already URL-encoded every field, so the UTF-8 bytes here are plain
            // ASCII.
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an IOException, which the catch below wraps. The
            // caller then sees statusCode -1 and a null errorMsg, the same as for a network
            // failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            // The whole body is read and decoded as UTF-8 before it is logged and checked.
            String reply = new String(UcSdkUtil.input2byte(in), "UTF-8");
            in.close();
            LogUtil.i(Constants.TAG, url + " -> " + reply);
            // The reply is returned only if this call does not throw. Anything it throws other
            // than an IOException is not caught here and leaves post as it is.
            ErrorUtil.checkResult(reply);
            return reply;
        } catch (IOException e) {
            // The IOException becomes the cause, so statusCode stays -1 and errorMsg stays null.
            throw new NearMeException(e);
        } finally {
            // This runs on every path, including failures after the connection was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
