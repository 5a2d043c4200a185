/*
 * Helpers for the SDK's screens: reading and trimming the device phone number, checking
 * connectivity with a toast on failure, hiding the soft keyboard, and MD5 hex digests. The class
 * also copies streams, converts between strings and UTF-8 bytes, and tests lists for emptiness.
 * All members are static and keep no shared state. formatMobile is used only by getLocalPhoneNO,
 * isConnectNet only by showNetWorkError, and the private getUTF8String overload only by its public
 * one.
 */
package com.oppo.usercenter.opensdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 工具类
 */

public class UcSdkUtil
{

    // 终端电话号码，不一定能获取到
    public static String getLocalPhoneNO(Context context)
    {
        TelephonyManager tm = null;
        // If getLine1Number returns null, formatMobile throws when reading its length, and the
        // empty catch turns that into "".
        String phone = "";
        try
        {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phone = formatMobile(tm.getLine1Number());
        }
        catch (Exception e)
        {
        }
        return phone;
    }

    // 从号码中截取以 1 开头的 11 位手机号
    private static String formatMobile(String mobile)
    {
        String validMobile = "";
        StringBuilder strBuffer = new StringBuilder();

        // Scans for the first '1' that is not the last character and copies up to 11 characters
        // starting there. For example, "+8613912345678" has its first '1' at index 3, so indexes 3
        // to 13 give "13912345678". If fewer than 11 characters remain, only those are copied.
        for (int i = 0; i < mobile.length(); i++)
        {
            if (mobile.charAt(i) == '1')
            {
                if (i == mobile.length() - 1)
                {
                    continue;
                }
                else
                {
                    int mobileValidLen = 11;
                    int curIndex = i;

                    for (int j = i; j < mobile.length(); j++)
                    {
                        if (j < curIndex || j >= curIndex + mobileValidLen)
                        {
                            continue;
                        }
                        else
                        {
                            strBuffer.append(mobile.charAt(j));
                            // Setting i past the copied block, plus the outer i++, ends the scan
                            // once a number has been taken. The character right after the 11
                            // copied ones is skipped too.
                            i = curIndex + mobileValidLen;
                            continue;
                        }
                    }
                }
            }
        }

        validMobile = strBuffer.toString();
        return validMobile;
    }

    /**
     * Returns true exactly when there is no usable connection, and shows the network-error toast
     * as a side effect, so callers can simply return when it is true.
     */
    public static boolean showNetWorkError(Context context)
    {
        boolean isError = false;
        if (!isConnectNet(context))
        {
            isError = true;
            CustomToast.showToast(context, GetResource.getStringResource(context, "toast_network_error"));
        }
        return isError;
    }

    // Judge the network
    private static boolean isConnectNet(Context ctx)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, or any exception while querying, counts as disconnected.
            if (cm.getActiveNetworkInfo() != null)
            {
                return cm.getActiveNetworkInfo().isAvailable();
            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return false;
    }

    public static void hideSoftKeyboard(View view)
    {
        // A null view is ignored. Hiding is attempted only while the input method is active, using
        // the view's window token.
        if (view != null)
        {
            Context context = view.getContext();
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im.isActive())
            {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideSoftInput(Activity activity)
    {
        Context context = activity;
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (im.isActive())
        {
            // peekDecorView does not create the decor view, so before the window exists this is
            // null and nothing is hidden.
            View view = activity.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null)
            {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * md5摘要,返回小写16进制字符串
     * 
     * @param bt
     */
    public static String getMD5(byte[] bt)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");// 创建摘要对象

            md5.update(bt); // 传入要计算的字节

            byte[] md5Bytes = md5.digest(); // 得到 byte 类型结果

            StringBuffer hexValue = new StringBuffer();

            for (int i = 0; i < md5Bytes.length; i++)
            {

                // 转换为无符号整数(& 0xff 保证结果不小于 0)
                int val = ((int) md5Bytes[i]) & 0xff;

                // Each byte is masked to 0 to 255 and padded to two hex digits. For example, byte
                // -1 becomes "ff" and byte 10 becomes "0a", so a 16-byte digest always yields 32
                // lowercase characters.
                if (val < 16)
                {
                    hexValue.append("0");
                }
                // 转换为 16 进制字符串
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return "";
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        // Null streams make this a no-op. Neither stream is closed here; closing stays with the
        // caller.
        if (in == null || out == null)
        {
            return;
        }

        byte[] buf = new byte[4 * 1024];
        int read = 0;

        while ((read = in.read(buf)) != -1)
        {
            out.write(buf, 0, read);
        }

        // Flushing pushes buffered output through once the input reaches end of stream.
        out.flush();

    }

    public final static byte[] input2byte(InputStream inStream) throws IOException
    {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[4 * 1024];
        int rc = 0;
        // Reads in 4 KB chunks until read reports no more data and returns everything collected.
        // The input stream is left open.
        while ((rc = inStream.read(buff, 0, 4 * 1024)) > 0)
        {
            swapStream.write(buff, 0, rc);
        }
        byte[] in2b = swapStream.toByteArray();

        return in2b;
    }
    
    /**
     * 将字符串转换为UTF-8字节数组
     * 
     * @param string
     */
    public static byte[] getUTF8Bytes(String string)
    {
        byte[] ret = null;
        // Null input gives an empty array, never null.
        if (string == null)
        {
            ret = new byte[0];
            return ret;
        }
     
        try
        {
            //序列化字符串
            ret = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            try
            {
                //用 DataOutputStream 写出字符串,并去掉开头2字节的长度
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // writeUTF prefixes a two-byte length, which is dropped here. Strings whose
                // encoded form exceeds 65535 bytes make writeUTF throw, which falls to the
                // empty-array branch.
                dos.writeUTF(string);
                byte[] jdata = bos.toByteArray();
                bos.close();
                dos.close();
                ret = new byte[jdata.length - 2];
                System.arraycopy(jdata, 2, ret, 0, ret.length);
                
            } catch (IOException e1)
            {
                ret = new byte[0];
                
            }
        }
        return ret;
    }
    
    public static String getUTF8String(byte[] b)
    {
        if (b == null)
        {
            return "";
        }
        // Null input gives "" rather than null.
        return getUTF8String(b, 0, b.length);
    }
    
    private static String getUTF8String(byte[] b, int start, int length)
    {
        String s = "";
        try
        {
            if (b == null)
            {
                s = "";
            }
            else
            {
                // If the charset is rejected, s keeps its initial "".
                s = new String(b, start, length, "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            
        }
        return s;
    }
    
    @SuppressWarnings("rawtypes")
    public static boolean isNullOrEmpty(List list)
    {
        // Treats null and size 0 the same, so callers need no separate null check.
        return list == null || list.size() == 0;
    }
}
