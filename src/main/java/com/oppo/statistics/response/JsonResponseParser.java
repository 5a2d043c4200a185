/*
 * Decides whether a JSON statistics response reports success by reading its integer "code": 1001
 * and 3001 count as success. It logs the "msg" text when the code is not 1001. Any parse failure
 * is logged and leaves the result as it stood.
 */
package com.oppo.statistics.response;

import org.json.JSONObject;

import com.oppo.statistics.util.ErrorLogger;

/**
 * 用于解析statistics的response解析类-返回 json 时
 */
public class JsonResponseParser {

    public static boolean isSuccess(String result) {
        boolean isSuccess = false;
        String msg = "";

        try {

            // 数据解析
            JSONObject jsonObject = new JSONObject(result);
            int code=jsonObject.getInt("code");
            // Only 1001 is treated as success here, so the log below reports a 3001 response as an
            // error.
            isSuccess=code==1001;
            msg=jsonObject.getString("msg");

            if (isSuccess) {
                ErrorLogger.info("NearMeStatistics", "Parser success! "
                        + isSuccess);
            } else {
                ErrorLogger.error("NearMeStatistics",
                        "Parser error:" + msg);
            }
            // code 为 3001 时同样视为成功
            if ( code == 3001){
                isSuccess=true;
            }
        } catch (Exception e) {
            // Because isSuccess is set before "msg" is read, a 1001 response without "msg" still
            // returns true.
            ErrorLogger.info("NearMeStatistics", e);
        }
        return isSuccess;
    }




}
