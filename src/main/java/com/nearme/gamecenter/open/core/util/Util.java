package com.nearme.gamecenter.open.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.nearme.gamecenter.open.core.account.UcAccountHelper;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.log.NearMeException;

import java.io.File;
import java.io.InputStream;

/**
 * Helpers of the game-center screens: toasts, result texts by code, device values and the photo
 * steps of the profile page.
 */
public class Util {

	public static void makeToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void dout(String msg) {
		Logger.debug(msg);
	}

	/**
	 * The text reported with a result code: 1001 done, 1008 user back, 1009 reply not JSON, 1111
	 * network, 3001 Kebi not enough, 5000 server error, 6001 token expired, 7000 not logged in.
	 */
	public static String getStringByCode(int code) {
		String name;
		switch (code) {
		case 1001: name = "GLOBAL_CODE_OK"; break;
		case 1008: name = "GLOBAL_CODE_USER_CANCEL"; break;
		case 1009: name = "GLOBAL_CODE_NOT_JSON"; break;
		case 1111: name = "GLOBAL_CODE_NET_ERROR"; break;
		case 3001: name = "PAYMENT_CODE_USER_BALANCE_NOT_ENOUGH"; break;
		case 5000: name = "GLOBAL_CODE_SYSTEM_ERROR"; break;
		case 6001: name = "GLOBAL_CODE_TOKEN_TIMEOUT"; break;
		case 7000: name = "GLOBAL_CODE_NOT_LOGIN"; break;
		default: name = "GOLOBAL_UNKNOW_ERROE"; break;
		}
		return GCInternal.mCurrentContext.getString(GetResource.getStringResource(name));
	}

	/** The server's code when it sent one, else 1111: the call failed on the network. */
	public static int changeCauseToCode(NearMeException e) {
		return e.statusCode != -1 ? e.statusCode : 1111;
	}

	public static String getPhoneImei(Context context) {
		return com.nearme.oauth.util.Util.getPhoneImei(context);
	}

	public static String getChannel(Context context) {
		return com.nearme.oauth.util.Util.getChannel(context);
	}

	/** The user center's token kept from an earlier login, or null. */
	public static String getOldUcToken(Context context) {
		String token = UcAccountHelper.getToken(context);
		return TextUtils.isEmpty(token) ? null : token;
	}

	/** 4 to 16 letters, digits or Chinese characters, not digits only; else a toast says why. */
	public static boolean isValidUserName(String name, Context context) {
		String error = null;
		if (TextUtils.isEmpty(name)) {
			error = "nmgc_register_name_not_null";
		} else if (name.matches("[0-9]+")) {
			error = "nmgc_register_username_not_all_number";
		} else if (!name.matches("[a-zA-Z0-9\u4e00-\u9fa5]{4,16}")) {
			error = "nmgc_register_name_error";
		}
		if (error != null) {
			makeToast(context.getString(GetResource.getStringResource(error)), context);
		}
		return error == null;
	}

	/** 6 to 16 characters without spaces; else a toast says why. */
	public static boolean isValidPwd(String pwd, Context context) {
		String error = null;
		if (TextUtils.isEmpty(pwd)) {
			error = "nmgc_register_pwd_not_null";
		} else if (!pwd.matches("\\S{6,16}")) {
			error = "nmgc_register_pwd_error";
		}
		if (error != null) {
			makeToast(context.getString(GetResource.getStringResource(error)), context);
		}
		return error == null;
	}

	/** Where the camera or the crop step writes the new head picture. */
	public static File getOutputMediaFile() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, "nmgc_head.jpg");
	}

	public static void cropImageUri(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		intent.putExtra("output", uri);
		activity.startActivityForResult(intent, requestCode);
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static String getBitmapStrBase64(Bitmap bitmap) {
		return com.nearme.oauth.util.Util.getBitmapStrBase64(bitmap);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isInt(double value) {
		return value == Math.rint(value);
	}
}
