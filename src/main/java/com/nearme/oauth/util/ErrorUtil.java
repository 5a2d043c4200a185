/*
 * Checks a server response string and throws a NearMeException carrying the decoded text when it
 * looks like an error; any other response returns silently.
 */
package com.nearme.oauth.util;

import com.nearme.oauth.log.NearMeException;

import java.net.SocketTimeoutException;
import java.net.URLDecoder;

public class ErrorUtil {

    private final static String ERROR_CODE = "errorCode=";
    private final static String ERROR_MSG = "errorMsg=";

    /**
     * 检测返回消息是否有错误status
     * 
     * @param temp
     * @throws NearMeException
     */
    public static void checkResult(String temp) throws NearMeException {
        String result = URLDecoder.decode(temp);
        // Both markers must appear for this branch, and the non-short-circuit & evaluates both
        // contains checks.
        if (result.contains(ERROR_CODE) & result.contains(ERROR_MSG)) {
            // 可能服务器返回错误码
            int code = -1;
            String msg = "null";
            try {
                // Splits the undecoded text and expects errorCode first and errorMsg second;
                // another layout or a bad number leaves code -1, with msg kept only if it was
                // already parsed.
                String[] parts = temp.split("&");
                String codeValue = URLDecoder.decode(parts[0].split("=", 2)[1]);
                msg = URLDecoder.decode(parts[1].split("=", 2)[1]);
                code = Integer.parseInt(codeValue);
            } catch (Exception e) {
                e.printStackTrace();
                code = -1;
            }
            NearMeException e = new NearMeException(msg, code);
            e.result = result;
            throw e;
        } else if (result.contains("<html")) {// 加入网络超时解析
            NearMeException e = new NearMeException(new SocketTimeoutException());
            e.result = result;
            throw e;
        }
    }
}
