package com.oppo.usercenter.opensdk.util;

import android.content.Context;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.widget.CustomToast;

/**
 * Password rule of the register screens; a refused password is told to the user here.
 */
public class StringUtil {

    public static boolean isPswFormat(String psw, Context context) {
        if (psw != null && PatternFactory.create("^[a-zA-Z0-9\\_]{6,16}$").matcher(psw).find()) {
            return true;
        }
        CustomToast.showToast(context, GetResource.getStringResource(context, "toast_register_password_format_error"));
        return false;
    }
}
