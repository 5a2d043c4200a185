package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.info.TimeInfo;
import com.oppo.statistics.model.EventMessage;
import com.oppo.statistics.upload.UploadThread;
import com.oppo.statistics.util.Database;
import com.oppo.statistics.util.ErrorLogger;
import com.oppo.statistics.util.LocalStore;

import org.json.JSONObject;

/**
 * The statistics entry point that the game-center SDK calls. It stores app starts, user actions
 * and events locally and hands uploads to UploadThread.
 */
public class MobileClickAgent {

    public static void setDebug(boolean debug) {
        ErrorLogger.setDebug(debug);
    }

    /**
     * Queues every upload task, types 1 to 8. Records and page visits go out on any network.
     */
    public static void uploadAll(Context context) {
        UploadThread thread = UploadThread.getInstance(context);
        for (int type = 1; type <= 8; type++) {
            thread.enqueue(new EventMessage(type, "2G+3G+WIFI"));
        }
    }

    public static void addAppStart(Context context, String uin, int appCode) {
        Database.insertAppStart(context, buildEntry("uin", uin, "appCode", appCode));
    }

    public static void setSsoID(Context context, String ssoID) {
        LocalStore.setUserId(context, ssoID);
    }

    public static void addUserAction(Context context, int actionId, int appCode) {
        Database.insertLaunchRecord(context, buildEntry("actionId", actionId, "appCode", appCode));
    }

    public static void onEvent(Context context, String eventID, String label, String strategy) {
        StatisticsSender.sendEventWithLabel(context, eventID, label, strategy);
    }

    private static String buildEntry(String key, Object value, String key2, Object value2) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
            object.put(key2, value2);
            object.put("date", TimeInfo.getCurrentDate());
        } catch (Exception e) {
            ErrorLogger.logException("NearMeStatistics", e);
        }
        return object.toString();
    }
}
