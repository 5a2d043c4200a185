/*
 * Collects name/value fields in the order they are added and joins them into one URL-encoded body;
 * AccountAgent builds a head part and a call part this way and joins the two.
 */
package com.nearme.oauth.model;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fields of one request, in the order they were added.
 */
public class AccountParams {

    private final List<String[]> params = new ArrayList<String[]>();

    public void add(String name, String value) {
        // A null value is kept as the empty string, so it goes out as "name=". Repeated names stay
        // as separate fields.
        params.add(new String[] { name, value == null ? "" : value });
    }

    /** The fields as <code>a=1&amp;b=2</code>, URL-encoded. */
    public String toFormString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                // "&" goes before every field but the first, so an empty list gives "". For
                // example, add("a","x y") then add("b",null) gives "a=x+y&b=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
