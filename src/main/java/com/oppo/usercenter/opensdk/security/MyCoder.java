/*
 * Builds the password and certification strings sent with registration, plus a locale language
 * tag. encryptPwd derives a key from the mobile's MD5 digest, encrypts the UTF-8 password with the
 * shared Crypter and Base64-encodes the result.
 */
package com.oppo.usercenter.opensdk.security;

import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class MyCoder {

    private static Crypter crypter = new Crypter();

    public static String encryptPwd(String mobile, String pswd) {
        final byte[] mobileBytes = UcSdkUtil.getUTF8Bytes(mobile);
        final byte[] mobileMd5 = DigestUtils.md5(mobileBytes);
        // Both helpers change the digest array in place. The 16-byte MD5 length is even, so the
        // pair loop in swapBytes stays in bounds.
        final byte[] key = reverseBits(swapBytes(mobileMd5));
        final byte[] codeBytes = crypter.encrypt(UcSdkUtil.getUTF8Bytes(pswd), key);
        return UcSdkUtil.getUTF8String(Base64.encodeBase64(codeBytes));
    }

    public static String encryptCertification(String certification) {
        // A 16-byte MD5 digest Base64-encodes to 24 characters ending in "==".
        final byte[] md5Bytes = DigestUtils.md5(certification);
        byte[] base64Bytes = Base64.encodeBase64(md5Bytes);
        return UcSdkUtil.getUTF8String(base64Bytes);
    }

    // abcd---->~abcd
    public static byte[] reverseBits(byte[] b) {
        for (int i = 0; i < b.length; ++i) {
            // XOR with 255 flips all eight bits, so 0x0F becomes 0xF0.
            b[i] ^= 255;
        }
        return b;
    }

    // abcd ---->badc
    public static byte[] swapBytes(byte[] b) {
        // Needs an even length, because an odd-length array would be read past its end on the last
        // pair.
        for (int i = 0; i < b.length; i += 2) {
            byte tmp = b[i];
            b[i] = b[i + 1];
            b[i + 1] = tmp;
        }
        return b;
    }

    public static String getLanguage(String language) {
        // The argument is not read. CN gives zh-cn, TW gives zh-tw, US gives en-us, and any other
        // country falls back to zh-cn.
        if (Locale.getDefault().getCountry().equals("CN")) {
            language = "zh-cn";
        } else if (Locale.getDefault().getCountry().equals("TW")) {
            language = "zh-tw";
        } else if (Locale.getDefault().getCountry().equals("US")) {
            language = "en-us";
        } else {
            language = "zh-cn";
        }
        return language;
    }
}
