/*
 * Turns statistics events and device details into org.json objects for the upload payload.
 * buildEvent and buildMapEvent each pass their own key-value pairs to build, which wraps them in
 * eventID, category, date and duration. getHeadJson gathers model, OS, ROM, device id, package,
 * version, channel and the stored user id. Both catch every exception, log it and return whatever
 * object was filled so far.
 */
package com.oppo.statistics.event;

import android.content.Context;

import com.oppo.statistics.device.AppUtils;
import com.oppo.statistics.device.DeviceProps;
import com.oppo.statistics.util.ErrorLogger;
import com.oppo.statistics.util.LocalStore;

import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the JSON of events and the "head" of the upload payload.
 */
public class EventBuilder {

    public static JSONObject buildEvent(Context context, String eventID, String eventContent, int count,
                                        String category, String date, long duration) {
        // Example: ("e1", "c", "d", 0, "eventContent", "x", "count", 3) gives eventID e1,
        // eventContent x, count 3, category c, date d, duration 0.
        return build(eventID, category, date, duration, "eventContent", eventContent, "count", count);
    }

    public static JSONObject buildMapEvent(Context context, String eventID, Map attributes, String category,
                                           String date, long duration) {
        // A null map becomes an empty object, so the attributes key is always present.
        return build(eventID, category, date, duration, "attributes",
                attributes == null ? new JSONObject() : new JSONObject(attributes));
    }

    /**
     * An event: its id, the key-value pairs of its kind, then category, date and duration.
     */
    private static JSONObject build(String eventID, String category, String date, long duration, Object... pairs) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventID", eventID);
            // Pairs are read as key, value; keys must be Strings, and an odd count throws at
            // pairs[i + 1], so category, date and duration are then missing.
            for (int i = 0; i < pairs.length; i += 2) {
                event.put((String) pairs[i], pairs[i + 1]);
            }
            event.put("category", category);
            event.put("date", date);
            event.put("duration", duration);
        } catch (Exception e) {
            // The event is still returned, holding only the fields put before the failure.
            ErrorLogger.logException("NearMeStatistics", e);
        }
        return event;
    }

    public static JSONObject getHeadJson(Context context) {
        JSONObject head = new JSONObject();
        try {
            // A failing getter stops the remaining puts, since all run in one try block.
            head.put("model", DeviceProps.getModel());
            head.put("osVersion", DeviceProps.getOsVersion());
            head.put("romVersion", DeviceProps.getRomVersion());
            head.put("deviceId", DeviceProps.getDeviceId(context));
            head.put("packageName", AppUtils.getPackageName(context));
            head.put("versionName", AppUtils.getVersionName(context));
            head.put("channel", AppUtils.getChannel(context));
            // LocalStore gives "0" when no user id was set.
            head.put("ssoid", LocalStore.getUserId(context));
        } catch (Exception e) {
            ErrorLogger.logException("NearMeStatistics", e);
        }
        return head;
    }
}
