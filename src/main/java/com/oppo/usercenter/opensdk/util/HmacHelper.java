package com.oppo.usercenter.opensdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 signatures of the account requests, as lowercase hex; an empty key signs with no key
 * bytes.
 */
public class HmacHelper {

    public static String signMD5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            byte[] keyBytes = key == null || key.length() == 0 ? new byte[1] : key.getBytes("UTF-8");
            mac.init(new SecretKeySpec(keyBytes, "HmacMD5"));
            byte[] out = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
