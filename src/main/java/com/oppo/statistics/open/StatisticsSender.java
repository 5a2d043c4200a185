/*
 * Records analytics events in two ways: most senders pack their arguments into a new SendTask and
 * start it, while the record and duration methods build JSON through EventBuilder, store it with
 * RecordStore, and enqueue an upload message when the flags ask for it. Duration reporting takes
 * two calls. storeDuration or storeMapEvent first saves a start time or a record under the event
 * ID and content. reportDuration or reportStoredDuration then reads it back, computes the elapsed
 * time, saves the result and clears the stored value. getEventTypeFlags turns a free-form flag
 * string into the "+"-joined list that sendTimelyEvent checks.
 */
package com.oppo.statistics.open;

import android.content.Context;
import android.text.TextUtils;

import com.oppo.statistics.model.EventMessage;
import com.oppo.statistics.model.RecordEntry;
import com.oppo.statistics.event.EventBuilder;
import com.oppo.statistics.info.AppInfo;
import com.oppo.statistics.info.TimeInfo;
import com.oppo.statistics.upload.SendTask;
import com.oppo.statistics.upload.UploadThread;
import com.oppo.statistics.util.LogUtil;
import com.oppo.statistics.util.RecordStore;
import com.oppo.statistics.util.StorageUtil;
import com.oppo.statistics.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

public class StatisticsSender {

    public static void init(Context context) {
    }

    /**
     * Starts a SendTask with 1 in the slot that sendEventWithCount fills with its count, an empty
     * label, the current app info and date, 0 as the time and type code 3. The count, label and
     * kind variants below change only one of these slots.
     */
    public static void sendEvent(Context context, String eventID, String eventContent) {
        new SendTask(context, eventID, "", 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(), 0,
                3, eventContent).start();
    }

    public static void sendEventWithCount(Context context, String eventID, int count, String eventContent) {
        new SendTask(context, eventID, "", count, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                0, 3, eventContent).start();
    }

    public static void sendEventWithLabel(Context context, String eventID, String eventContent, String eventContentTag) {
        new SendTask(context, eventID, eventContent, 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                0, 3, eventContentTag).start();
    }

    /**
     * Differs from the plain senders by passing the current time instead of 0 and type code 4; the
     * periodic variants below do the same with code 5.
     */
    public static void sendDelayedEvent(Context context, String eventID, String eventContentTag) {
        new SendTask(context, eventID, "", 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                TimeInfo.getCurrentTime(), 4, eventContentTag).start();
    }

    public static void sendDelayedEventWithLabel(Context context, String eventID, String eventContent, String eventContentTag) {
        new SendTask(context, eventID, eventContent, 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                TimeInfo.getCurrentTime(), 4, eventContentTag).start();
    }

    public static void sendPeriodicEvent(Context context, String eventID, String eventContentTag) {
        new SendTask(context, eventID, "", 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                TimeInfo.getCurrentTime(), 5, eventContentTag).start();
    }

    public static void sendPeriodicEventWithLabel(Context context, String eventID, String eventContent, String eventContentTag) {
        new SendTask(context, eventID, eventContent, 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                TimeInfo.getCurrentTime(), 5, eventContentTag).start();
    }

    /**
     * Uses the same slots as sendEventWithLabel, but puts the caller's time where it passes 0;
     * sendEventWithDuration puts its duration in that same slot.
     */
    public static void sendEventWithTime(Context context, String eventID, String eventContent, long time, String eventContentTag) {
        new SendTask(context, eventID, eventContent, 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                time, 3, eventContentTag).start();
    }

    public static void sendEventWithDuration(Context context, String eventID, long duration, String eventContentTag) {
        new SendTask(context, eventID, "", 1, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                duration, 3, eventContentTag).start();
    }

    /**
     * Only the start time is saved, keyed by event ID and content, and eventContentTag is ignored.
     * reportDuration must be called later with the same ID and content to find it.
     */
    public static void storeDuration(Context context, String eventID, String eventContent, String eventContentTag, long startTime) {
        StorageUtil.setStartTime(context, eventID, eventContent, startTime);
    }

    /**
     * Elapsed time is endTime minus the stored start. For example, start 1,000 and end 61,000 give
     * 60,000, which is kept. Any exception, including one from storage or JSON building, is logged
     * and swallowed, so the caller never sees a failure.
     */
    public static void reportDuration(Context context, String eventID, String eventContent, String eventContentTag, long endTime, String eventContentFlag) {
        try {
            long startTime = StorageUtil.getStartTime(context, eventID, eventContent);
            String time = TimeInfo.formatDate(startTime);
            long duration = endTime - startTime;
            // durations longer than one week or negative are discarded
            if (duration > 604800000 || duration < 0) {
                // The stored start is reset to 0 on this path and after a successful save, so a
                // later report does not reuse the same start.
                StorageUtil.setStartTime(context, eventID, eventContent, 0);
                return;
            }

            // The event's date is the formatted start time, not the time of the report.
            JSONObject eventObject = EventBuilder.buildEvent(context, eventID, eventContent, 1, eventContentTag, time, duration/1);
            saveRecord(context, eventObject, "event", eventContentFlag);
            StorageUtil.setStartTime(context, eventID, eventContent, 0);

            // This runs after saveRecord, so the record is already in the store when any upload
            // message is enqueued.
            sendTimelyEvent(context,eventContentFlag);
        } catch (Exception e) {
            LogUtil.logException("NearMeStatistics", e);
        }
    }

    /**
     * Completes a record saved by storeMapEvent under the same ID and content. TextUtils.isEmpty
     * also covers null, and malformed JSON or a missing field throws into the catch below.
     */
    public static void reportStoredDuration(Context context, String eventID, long endTime, String eventContent,String eventContentFlag) {
        try {
            String record = StorageUtil.getRecord(context, eventID, eventContent);
            if (TextUtils.isEmpty(record)) {return;}

            JSONObject object = new JSONObject(record);

            // The record's duration field holds the start time at this point and is replaced below
            // with the elapsed time.
            long duration = endTime - object.getLong("duration");
            // durations longer than one week or negative are discarded
            if (duration > 604800000 || duration < 0) {
                StorageUtil.setRecord(context, eventID, "", eventContent);
                return;
            }

            object.put("duration", duration / 1);
            saveRecord(context, object, "", eventContentFlag);
            // Storing "" clears the record, so a repeated call returns early at the emptiness
            // check.
            StorageUtil.setRecord(context, eventID, "", eventContent);

            sendTimelyEvent(context, eventContentFlag);
        } catch (Exception e) {
            LogUtil.logException("NearMeStatistics", e);
        }
    }

    /**
     * Uses the map form of SendTask with type code 6 and an empty string in the slot where
     * sendMapEventWithLabel passes its flag.
     */
    public static void sendMapEvent(Context context, String eventID, Map eventMap, String eventFlag) {
        new SendTask(context, eventID, eventMap, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                0, 6, "", eventFlag).start();
    }

    public static void sendEventWithKind(Context context, String eventID, String eventContent, int eventKindNumber, String eventFlag) {
        new SendTask(context, eventID, eventContent, eventKindNumber, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                0, 3, eventFlag).start();
    }

    public static void sendMapEventWithTime(Context context, String eventID, Map eventMap, long time,
                                            String eventFlag) {
        new SendTask(context, eventID, eventMap, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                time, 6, "", eventFlag).start();
    }

    /**
     * Stores the built JSON instead of sending it. start is passed as the duration argument, and
     * reportStoredDuration later reads that field back as the start time. No exception handling
     * here, so a failing build or store reaches the caller.
     */
    public static void storeMapEvent(Context context, String eventID, Map attributes, String eventFlag, long start,
                                     String eventContentFlag) {
        String eventDate = TimeInfo.formatDate(start);

        JSONObject eventObject = EventBuilder.buildMapEvent(context, eventID, attributes,
                eventFlag, eventDate, start);

        StorageUtil.setRecord(context, eventID, eventObject.toString(), eventContentFlag);
    }

    public static void sendMapEventWithLabel(Context context, String eventID, Map attributes, String eventFlag, String eventContentFlag) {
        new SendTask(context, eventID, attributes, AppInfo.getAppInfo(context), TimeInfo.getCurrentDate(),
                TimeInfo.getCurrentTime(), 7, eventFlag, eventContentFlag).start();
    }

    /**
     * Passes null for the map, app info and date, and puts the error text in the slot where the
     * other map senders pass "" or their flag.
     */
    public static void sendErrorEvent(Context context, String eventID, String error, String eventContentFlag) {
        new SendTask(context, eventID, null, null, null,
                TimeInfo.getCurrentTime(), 8, error, eventContentFlag).start();
    }

    /**
     * Runs synchronously on the caller's thread without a SendTask. A null eventContentFlag throws
     * from getEventTypeFlags, and nothing here catches it.
     */
    public static void sendEventRecord(Context context, String eventID, String eventFlag, int kind, String category, String eventDate,
                                       long eventDuration, String eventContentFlag) {
        JSONObject eventObject = EventBuilder.buildEvent(context, eventID, eventFlag, kind,
                category, eventDate, eventDuration);
        saveRecord(context, eventObject, "event", eventContentFlag);
        sendTimelyEvent(context, eventContentFlag);
    }

    public static void sendMapRecord(Context context, String eventID, Map eventMap, String category, String eventDate,
                                     long eventDuration, String eventContentFlag) {
        JSONObject eventObject = EventBuilder.buildMapEvent(context, eventID, eventMap, category, eventDate, eventDuration);
        saveRecord(context, eventObject, "", eventContentFlag);

        sendTimelyEvent(context, eventContentFlag);
    }

    /**
     * Wraps the event with the save time, the flag string and a category. Callers pass "event" for
     * single-value events and "" for map records.
     */
    private static void saveRecord(Context context, JSONObject eventObject, String categoryFlag, String eventContentFlag) {
        RecordEntry recordEntry = new RecordEntry();

        // This is the time of storing, not of the event; the event's own date is already inside
        // eventObject.
        long currentTime = System.currentTimeMillis();

        recordEntry.setContent(eventObject);
        recordEntry.setTime(currentTime);
        recordEntry.setFlag(eventContentFlag);
        recordEntry.setCategory(categoryFlag);

        RecordStore.addRecord(context, recordEntry);
    }

    /**
     * The check runs on the normalized flags. "timely" in any case enqueues, but "daily,timely"
     * does not, because DAILY wins the first match and TIMELY is dropped.
     */
    public static void sendTimelyEvent(Context context, String eventContentTag) {
        String flags = getEventTypeFlags(eventContentTag);
        if(flags.contains("TIMELY")) {
            UploadThread.getInstance(context).enqueue(new EventMessage(1, flags));
        }
    }

    /**
     * Matches substrings of the upper-cased input. At most one of DAILY, START and TIMELY is kept,
     * in that priority order, and then 2G, 3G, WIFI and DISCARDOLDEST are appended as found. For
     * example, "timely_wifi" gives "TIMELY+WIFI", "Daily 3g Timely" gives "DAILY+3G", and input
     * with none of these gives "".
     */
    public static String getEventTypeFlags(String flag){
        String flags = "";
        // A null flag throws NullPointerException here.
        String tempString = flag.toUpperCase();
        if(tempString.contains("DAILY")) {
            if (StringUtil.isEmpty(flags)){
                flags = "DAILY";
            }else {
                flags += "+" + "DAILY";
            }
        }else if(tempString.contains("START")) {
            if (StringUtil.isEmpty(flags)){
                flags = "START";
            }else {
                flags += "+" + "START";
            }
        }else if(tempString.contains("TIMELY")) {
            if (StringUtil.isEmpty(flags)){
                flags = "TIMELY";
            }else {
                flags += "+" + "TIMELY";
            }
        }
        // Unlike the first group, the network and discard checks are independent, so several can
        // be added.
        if(tempString.contains("2G")) {
            if (StringUtil.isEmpty(flags)){
                flags = "2G";
            }else {
                flags += "+" + "2G";
            }
        }
        if(tempString.contains("3G")) {
            if (StringUtil.isEmpty(flags)){
                flags = "3G";
            }else {
                flags += "+" + "3G";
            }
        }
        if(tempString.contains("WIFI")) {
            if (StringUtil.isEmpty(flags)){
                flags = "WIFI";
            }else {
                flags += "+" + "WIFI";
            }
        }
        if(tempString.contains("DISCARDOLDEST")) {
            if (StringUtil.isEmpty(flags)){
                flags = "DISCARDOLDEST";
            }else {
                flags += "+" + "DISCARDOLDEST";
            }
        }
        return flags;
    }
}
