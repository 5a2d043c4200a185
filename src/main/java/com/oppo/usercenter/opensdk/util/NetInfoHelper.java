package com.oppo.usercenter.opensdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Id of the active connection for the Ext-System header: 0 unknown or offline, 2 wifi, 3 3gnet,
 * 4 3gwap, 5 uninet, 6 uniwap, 7 cmnet, 8 cmwap, 9 ctnet, 10 ctwap.
 */
public class NetInfoHelper {
    private static final String[] APNS = {"", "", "wifi", "3gnet", "3gwap", "uninet", "uniwap", "cmnet", "cmwap",
            "ctnet", "ctwap"};

    public static int getNetTypeId(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            String apn = info.getTypeName().toLowerCase();
            if (apn.equals("mobile") && info.getExtraInfo() != null) {
                apn = info.getExtraInfo().toLowerCase();
            }
            for (int i = 2; i < APNS.length; i++) {
                if (APNS[i].equals(apn)) {
                    return i;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
