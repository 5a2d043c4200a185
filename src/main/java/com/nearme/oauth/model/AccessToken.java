/*
 * Holds an OAuth token and its secret, either parsed from a form-encoded reply or passed in
 * directly; the getters return them as stored and nothing changes them afterwards.
 */
package com.nearme.oauth.model;

import java.net.URLDecoder;

/**
 * An OAuth token pair, read from a reply such as
 * <code>oauth_token=K&amp;oauth_token_secret=S</code>.
 */
public class AccessToken {

    private String token;
    private String secret;

    public AccessToken(String oauthReply) {
        // A pair is split at its first '=', so a value may itself contain '='. Pairs with no '='
        // are skipped and other names are ignored. A repeated name keeps its last value, and a
        // missing one leaves its field null. For example, "oauth_token=a%20b&x" gives the token "a
        // b" and a null secret.
        for (String pair : oauthReply.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1));
            if (name.equals("oauth_token")) {
                token = value;
            } else if (name.equals("oauth_token_secret")) {
                secret = value;
            }
        }
    }

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
