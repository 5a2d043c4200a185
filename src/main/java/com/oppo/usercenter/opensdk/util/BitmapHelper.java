/*
 * Turns the Base64 text of an image into a Bitmap and gives null when that is not possible.
 */
package com.oppo.usercenter.opensdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes the captcha image the server sends as Base64.
 */
public class BitmapHelper {

    public static Bitmap getVerifyCode(String imageBuffer) {
        try {
            byte[] data = Base64.decode(imageBuffer, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image instead of throwing.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            // A null or malformed Base64 string throws in decode and ends up here.
            return null;
        }
    }
}
