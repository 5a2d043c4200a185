/*
 * Serialises the calling app's code, package, secret key and version into one JSON object string.
 */
package com.oppo.usercenter.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calling app as the installed UserCenter is told of it.
 */
public class AppInfo {
    public String appCode;
    public String packageName;
    public String secreKey;
    public int appVersion;

    public static String toJson(AppInfo info) {
        // A null input and a JSONException both give null.
        if (info == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            // A null field is left out of the object, because JSONObject.put removes the key for a
            // null value.
            obj.put("appCode", info.appCode);
            obj.put("packageName", info.packageName);
            obj.put("secreKey", info.secreKey);
            obj.put("appVersion", info.appVersion);
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
