/*
 * Posts statistics over HTTP and turns each reply into a success flag. The two JSON uploads post
 * the given text as it is and ask JsonResponseParser about the reply. The six list uploads go
 * through uploadList, which wraps the entries with EventBuilder's head and asks XmlResponseParser
 * about the reply. Every request goes through post, which adds the device headers, sends UTF-8
 * text and yields the reply text, or null on a failure or a status other than 200.
 */
package com.oppo.statistics.response;

import android.content.Context;

import com.oppo.statistics.event.EventBuilder;
import com.oppo.statistics.header.DeviceInfo;
import com.oppo.statistics.util.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends stored statistics to the statistics server. Records and page visits go as the JSON
 * payload UploadThread builds and the server answers in JSON; the other tables go as
 * {"head":...,"body":[entries]} and the server answers in XML with the number of entries it took.
 * No method throws: any failure is a failed upload.
 */
public class Uploader {

    public static final String STATISTICS_SERVER = "http://statistics.portal.example/statistics/";// 统计服务器

    public static boolean uploadRecords(Context context, String json) {
        // The reply may be null here when post failed; the result then depends on
        // JsonResponseParser.
        return JsonResponseParser.isSuccess(post(context, "records", json));
    }

    public static boolean uploadPageVisits(Context context, String json) {
        return JsonResponseParser.isSuccess(post(context, "pageVisits", json));
    }

    public static boolean uploadAppStartTimes(Context context, List entries) {
        // Each path is appended to the server base URL, so it must match the server's endpoint
        // name.
        return uploadList(context, "appStarts", entries);
    }

    public static boolean uploadLaunchRecords(Context context, List entries) {
        return uploadList(context, "userActions", entries);
    }

    public static boolean uploadNetworkLogs(Context context, List entries) {
        return uploadList(context, "networkLogs", entries);
    }

    public static boolean uploadPageStats(Context context, List entries) {
        return uploadList(context, "pageStats", entries);
    }

    public static boolean uploadEventLogs(Context context, List entries) {
        return uploadList(context, "eventLogs", entries);
    }

    public static boolean uploadSessionLogs(Context context, List entries) {
        return uploadList(context, "sessionLogs", entries);
    }

    // Null entries and entries that are no JSON are left out of the body.
    private static boolean uploadList(Context context, String path, List entries) {
        try {
            JSONArray body = new JSONArray();
            // A null list throws here and reaches the outer catch, which returns false.
            for (Object entry : entries) {
                if (entry != null) {
                    try {
                        // Each entry's toString must be JSON object text, as the ContentEntry rows
                        // give; a bad entry is logged and skipped while the rest still go.
                        body.put(new JSONObject(entry.toString()));
                    } catch (Exception e) {
                        ErrorLogger.logException("NearMeStatistics", e);
                    }
                }
            }
            JSONObject payload = new JSONObject();
            payload.put("head", EventBuilder.getHeadJson(context));
            payload.put("body", body);
            // An empty body is still posted, with only the head.
            return XmlResponseParser.parseSize(post(context, path, payload.toString()));
        } catch (Exception e) {
            ErrorLogger.logException("NearMeStatistics", e);
            return false;
        }
    }

    /**
     * Posts the text with the device headers and returns the reply, or null when it fails.
     */
    private static String post(Context context, String path, String content) {
        HttpURLConnection connection = null;
        try {
            // The path is appended without a separator, since the base already ends in a slash.
            connection = (HttpURLConnection) new URL(STATISTICS_SERVER + path).openConnection();
            // Connect and read each wait at most 15 seconds, so a stalled server fails the upload
            // instead of blocking the upload thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Output must be enabled before getOutputStream, or no request body can be written.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Header names and values both come from DeviceInfo.
            connection.setRequestProperty(DeviceInfo.getExtSystemHeader(), DeviceInfo.getHead(context));
            connection.setRequestProperty(DeviceInfo.getExtUserHeader(), DeviceInfo.getSessionHead(context));
            connection.setRequestProperty(DeviceInfo.getUserAgent(), DeviceInfo.getReportHead(context));
            connection.setRequestProperty(DeviceInfo.getClientTimestamp(), DeviceInfo.getTimestamp());
            OutputStream out = connection.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
            // Any status but 200 counts as failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The reply bytes are decoded as UTF-8.
            return reply.toString("UTF-8");
        } catch (Exception e) {
            ErrorLogger.logException("NearMeStatistics", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs after both the return of the reply and the return of null, so the
                // connection is released either way.
                connection.disconnect();
            }
        }
    }
}
