/*
 * Static helpers for device identity, request headers, digests, image encoding and a local log
 * file. The identity and header helpers read the telephony service and a Base64 "channel" asset,
 * and substitute "0" when a value is empty or cannot be read. The composite strings therefore keep
 * a fixed field layout even on devices without an IMEI, a SIM or a channel file.
 */
package com.nearme.oauth.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.nearme.oauth.log.LogUtil;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class Util {

    /**
     * Computed once at class load; it names a single file, not a directory, and writeLog appends
     * to it.
     */
    private static String logPath = Environment.getExternalStorageDirectory() + File.separator
            + "nmgc_log";

    /**
     * @param ctx
     * @return MD5(IMEI+model)
     */
    public static String getUserIdentity(Context ctx) {
        String imei = getPhoneImei(ctx);
        String deviceModel = android.os.Build.MODEL;
        // Because the IMEI falls back to "0", devices lacking one get the same identity for a
        // given model.
        return DigestUtils.md5Hex(imei + deviceModel).trim();
    }

    /**
     * 获取拓展请求头参数
     * 
     * @param ctx
     * @param spliter
     * @return
     */
    public static String getExtSystemHead(Context ctx, String spliter) {
        StringBuilder sb = new StringBuilder();
        // Fields are IMEI, IMSI, SDK version, model, channel and app code; with spliter "|",
        // failed lookups and the default constants this gives "0|0|1.7.0|<model>|0|1001".
        sb.append(getPhoneImei(ctx)).append(spliter).append(getPhoneImsi(ctx)).append(spliter)
                .append(Constants.SDK_VERSION).append(spliter).append(android.os.Build.MODEL)
                .append(spliter).append(getChannelByCode(ctx)).append(spliter)
                .append(Constants.APP_CODE);
        return sb.toString();
    }

    /**
     * 计算信息摘要算法 <br/>
     * 组装方式 = BASE64编码(MD5(token + encPwd))
     * 
     * @param token
     * @param encPwd
     * @return
     */
    public static String getCiphertext(String token, String encPwd) {
        // MD5 gives 16 raw bytes, and their Base64 form is 24 characters including padding.
        return UcSdkUtil.getUTF8String(Base64.encodeBase64(DigestUtils.md5(token + encPwd)));
    }

    /**
     * 将bitmap转化成Base64String
     * 
     * @param bitmap
     * @return
     */
    public static String getBitmapStrBase64(Bitmap bitmap) {
        String bitmapBase64 = "";
        // A null bitmap yields an empty string rather than an error.
        if (bitmap == null) {
            return bitmapBase64;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        LogUtil.i(Constants.TAG, "image size : " + bitmap.getHeight() + "*" + bitmap.getWidth());
        // Android's DEFAULT flag wraps output lines every 76 characters and ends with a newline.
        bitmapBase64 = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);
        return bitmapBase64;
    }


    public static Display getPhoneDisplay(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display;
    }

    /**
     * 获取手机的IMSI唯一识别码
     * 
     * @param ctx
     * @return
     */
    public static String getPhoneImsi(Context ctx) {
        TelephonyManager telManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId can be null, for example without a SIM; a null or empty value becomes
        // "0".
        String imsi = telManager.getSubscriberId();
        if (TextUtils.isEmpty(imsi)) {
            imsi = "0";
        }
        return imsi;
    }

    /**
     * 获取手机的IMEI
     * 
     * @param ctx
     * @return
     */
    public static String getPhoneImei(Context ctx) {
        TelephonyManager telManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty device id likewise becomes "0".
        String imei = telManager.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        return imei;
    }

    /**
     * 获取应用渠道
     * 
     * @param ctx
     * @return
     */
    public static String getChannel(Context ctx) {
        // Delegates, so both methods return the same channel.
        return getChannelByCode(ctx);
    }

    public static String getChannelByCode(Context ctx) {
        try {
            // Reads the whole "channel" asset, Base64-decodes it and trims it; a missing asset or
            // any exception returns "0".
            InputStream inStream = ctx.getAssets().open("channel");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            byte[] data = outStream.toByteArray();

            outStream.flush();
            inStream.close();
            outStream.close();

            byte[] retData = Base64.decodeBase64(data);
            String result = new String(retData).trim();
            // A value that trims to empty also becomes "0".
            if (result == null || result.length() <= 0) {
                result = "0";
            }
            return result;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 获取应用版本信息
     * 
     * @param ctx
     * @param packageName
     * @return
     */
    public static int getAppVersion(Context ctx, String packageName) {
        // A null packageName means this app's own package.
        if (packageName == null)
            packageName = ctx.getPackageName();
        int versionCode = -1;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // An unknown package or any lookup failure gives -1.
            return -1;
        }
        return versionCode;
    }

    /**
     * 写本地日志
     * 
     * @param log 日志内容
     */
    public static void writeLog(String log) {
        File logfile = new File(logPath);
        // A failure to create the file is only printed, and the FileWriter below then attempts the
        // file again.
        if (!logfile.exists()) {
            try {
                logfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter fw = null;
        try {
            // Append mode keeps earlier entries; no newline is added, so callers supply their own
            // separators.
            fw = new FileWriter(logfile, true);
            fw.write(log);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
