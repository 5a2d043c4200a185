/*
 * Runs statistics uploads on one background HandlerThread, created once per process and bound to
 * the first caller's Context. Callers pass EventMessage tasks to enqueue, which puts them on a
 * concurrent queue and posts a single MSG_UPLOAD. handleMessage then runs processQueue on the
 * worker thread, which drains the queue and sends each task to the upload method for its type (1
 * to 8). Each upload method follows the same path: check connectivity, read stored rows through a
 * database cursor, note the last row id, close the cursor, and try to upload up to three times
 * with 5 s and 10 s pauses. On success it deletes rows using that id; otherwise it calls the
 * matching failure hook. Types 1 and 2 also read network and discard rules from a strategy flag
 * string, and send a JSON payload whose body groups entries by key.
 */
package com.oppo.statistics.upload;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.oppo.statistics.event.EventBuilder;
import com.oppo.statistics.model.AppStartEntry;
import com.oppo.statistics.model.DataEntry;
import com.oppo.statistics.model.EventEntry;
import com.oppo.statistics.model.EventMessage;
import com.oppo.statistics.model.LogEntry;
import com.oppo.statistics.model.PageVisitEntry;
import com.oppo.statistics.model.RecordEntry;
import com.oppo.statistics.model.SessionEntry;
import com.oppo.statistics.model.SpecEntry;
import com.oppo.statistics.response.Uploader;
import com.oppo.statistics.open.StatisticsSender;
import com.oppo.statistics.util.Database;
import com.oppo.statistics.util.ErrorLogger;
import com.oppo.statistics.util.FieldChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadThread extends HandlerThread implements Handler.Callback {

    /**
     * The only message code handleMessage acts on; enqueue collapses pending copies of it into
     * one.
     */
    private static final int MSG_UPLOAD = 101;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built thread to
     * other threads.
     */
    private static volatile UploadThread instance;
    /**
     * A ConcurrentLinkedQueue, because enqueue may run on any thread while processQueue polls on
     * the worker thread.
     */
    private Queue pendingTasks;
    /**
     * Holds the task being handled; only processQueue sets it, on the worker thread.
     */
    private EventMessage currentTask;
    private Context context;
    /**
     * Bound to the worker thread's Looper with this instance as callback, so its messages run
     * handleMessage there; it is set before instance becomes visible.
     */
    private static volatile Handler handler;

    /**
     * Builds the thread but does not start it; getInstance starts it and attaches the handler.
     */
    private UploadThread(Context context) {
        super("HttpThread");
        this.pendingTasks = new ConcurrentLinkedQueue();
        this.context = context;
    }

    /**
     * Only the first call's Context is kept; later arguments are ignored once instance exists.
     * getLooper blocks until the started thread has prepared its Looper. The handler is assigned
     * before the volatile write to instance, so any thread that sees a non-null instance also sees
     * the handler.
     */
    public static UploadThread getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadThread.class) {
                if (instance == null) {
                    UploadThread thread = new UploadThread(context);
                    thread.start();
                    Looper looper = thread.getLooper();
                    handler = new Handler(looper, thread);
                    instance = thread;
                }
            }
        }

        return instance;
    }

    /**
     * The strategy name maps to a flag string that controls both the network gate and whether the
     * oldest rows are discarded. If no flag matches the current network, nothing is queried,
     * lastId stays -1 and the failure path runs.
     */
    private void uploadRecords(String type) throws InterruptedException {
        boolean successful = false;
        int lastId = -1;
        String eventTypeFlag = StatisticsSender.getEventTypeFlags(type);
        // Network gate, negated: "2G" accepts any network, "3G" accepts 3G or Wi-Fi, "WIFI"
        // accepts Wi-Fi only. For example, flags holding only "WIFI" on a 3G link skip the upload.
        if (!(((eventTypeFlag.contains("2G")) && com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(this.context)) ||
                ((eventTypeFlag.contains("3G")) && (com.oppo.statistics.device.NetworkUtil.is3G(this.context) || com.oppo.statistics.device.NetworkUtil.isWifi(this.context)))
                || ((eventTypeFlag.contains("WIFI")) && com.oppo.statistics.device.NetworkUtil.isWifi(this.context)))) {
            successful = false;
            lastId = -1;
        } else {
            // lastId must be read before close(); getLastRowId moves the cursor to its last row,
            // which readRecords has already passed.
            Cursor cursor = com.oppo.statistics.util.Database.queryRecords(this.context, eventTypeFlag);
            LinkedList allRecords = readRecords(cursor);
            lastId = this.getLastRowId(cursor);
            cursor.close();
            String sendInfo;
            // No readable rows means successful stays false, so the failure hook runs even though
            // nothing was sent.
            if (allRecords != null && !allRecords.isEmpty()) {
                // buildRecordPayload never returns null: if the body cannot be built it returns
                // "{}", which is not empty and is still sent.
                sendInfo = buildRecordPayload(this.context, allRecords);
                if (!TextUtils.isEmpty(sendInfo)) {
                    // At most three attempts: failure on try 0 sleeps 5 s, on try 1 sleeps 10 s,
                    // and on try 2 breaks. The worst case is 15 s of sleeping on the worker
                    // thread, which holds up every other queued task. An interrupt escapes as
                    // InterruptedException to processQueue.
                    for (int i = 0; i < 3; ++i) {
                        successful = Uploader.uploadRecords(this.context, sendInfo);
                        if (successful) {
                            break;
                        }

                        if (i == 0) {
                            Thread.sleep(5000L);
                        } else {
                            if (i != 1) {
                                break;
                            }

                            Thread.sleep(10000L);
                        }
                    }
                }
            }
        }
        // Runs whether or not the upload succeeded, and also when the network gate skipped it, in
        // which case lastId is -1.
        if (eventTypeFlag.contains("DISCARDOLDEST")) {
            Database.discardOldestRecords(this.context, eventTypeFlag, lastId);
        }
        // Passes lastId, the id of the last row read before the upload, so the deletion is tied to
        // the rows that were read rather than to rows written later.
        if (successful) {
            Database.deleteRecords(this.context, eventTypeFlag, lastId);
        } else {
            Database.onRecordsUploadFailed(this.context);
        }

    }

    /**
     * Produces {"head": <head JSON>, "body": {key: [entries]}}. When the body cannot be built,
     * head is left out as well and "{}" is returned.
     */
    private String buildRecordPayload(Context context, LinkedList<RecordEntry> records) {
        JSONObject payload = new JSONObject();
        String bodyStr = null;
        try {
            bodyStr = groupRecordsByKey(context, records);
        } catch (JSONException e) {
            ErrorLogger.logException("NearMeStatistics", e);
        }
        if (!FieldChecker.isEmpty(bodyStr)) {
            try {
                payload.put("head", EventBuilder.getHeadJson(context));
                payload.put("body", new JSONObject(bodyStr));
            } catch (JSONException e) {
                ErrorLogger.logException("NearMeStatistics", e);
            }

            ErrorLogger.debug("NearMeStatistics", "Record data is:" + payload.toString());
        }
        return payload.toString();
    }

    /**
     * Entries that RecordEntry.fromCursor returns as null are skipped. A null or empty cursor
     * gives an empty list, and on return the cursor is past its last row.
     */
    private LinkedList<RecordEntry> readRecords(Cursor cursor) {
        LinkedList records = new LinkedList();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                RecordEntry record = RecordEntry.fromCursor(cursor);
                if (record != null) {
                    records.add(record);
                }
            } while (cursor.moveToNext());
        }
        return records;
    }

    /**
     * Groups entries into one JSON array per key, keeping their input order: keys a, b, a give
     * {"a":[e1,e3],"b":[e2]}. Returns null for a null or empty list, which the caller treats as
     * "no body". For a repeated key the put stores the same array again, so it has no further
     * effect.
     */
    private String groupRecordsByKey(Context context, LinkedList<RecordEntry> records) throws JSONException {
        JSONObject json = null;
        if (records != null && !records.isEmpty()) {
            json = new JSONObject();
            Iterator it = records.iterator();

            while (it.hasNext()) {
                RecordEntry entry = (RecordEntry) it.next();
                String key = entry.getKey();
                JSONObject value = entry.toJson();
                JSONArray keyArray;
                if (json.has(key)) {
                    keyArray = json.getJSONArray(key);
                    keyArray.put(value);
                } else {
                    keyArray = new JSONArray();
                    keyArray.put(value);
                }
                json.put(key, keyArray);
            }
        }
        return json != null ? json.toString() : null;
    }

    /**
     * Same flow as uploadRecords, using the page-visit query, delete, discard and failure-hook
     * calls, with extra info logging of the strategy and network result.
     */
    private void uploadPageVisits(String type) throws InterruptedException {
        boolean successful = false;
        int lastId = -1;
        ErrorLogger.info("NearMeStatistics", "HttpThread-uploadPageVisit enter");
        ErrorLogger.info("NearMeStatistics", "HttpThread-uploadPageVisit strategy is " + type);
        String eventTypeFlag = StatisticsSender.getEventTypeFlags(type);
        boolean net;
        // Same network gate as uploadRecords, written in positive form.
        if (((eventTypeFlag.contains("2G")) && com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(this.context)) ||
                ((eventTypeFlag.contains("3G")) && (com.oppo.statistics.device.NetworkUtil.is3G(this.context) || com.oppo.statistics.device.NetworkUtil.isWifi(this.context))) ||
                ((eventTypeFlag.contains("WIFI")) && com.oppo.statistics.device.NetworkUtil.isWifi(this.context))) {
            net = true;
        } else {
            net = false;
        }

        if (net) {
            ErrorLogger.info("NearMeStatistics", "HttpThread-uploadPageVisit net is " + net);
            Cursor cursor = Database.queryPageVisits(this.context, eventTypeFlag);
            LinkedList allPageVisits = readPageVisits(cursor);
            lastId = getLastRowId(cursor);
            cursor.close();
            if (allPageVisits != null && !allPageVisits.isEmpty()) {
                String sendInfo = buildPageVisitPayload(this.context, allPageVisits);
                ErrorLogger.debug("NearMeStatistics", "send info is " + sendInfo);
                if (!TextUtils.isEmpty(sendInfo)) {
                    for (int i = 0; i < 3; ++i) {
                        successful = Uploader.uploadPageVisits(this.context, sendInfo);
                        if (successful) {
                            break;
                        }

                        if (i == 0) {
                            Thread.sleep(5000L);
                        } else {
                            if (i != 1) {
                                break;
                            }

                            Thread.sleep(10000L);
                        }
                    }
                }
            }
        }

        // As with records, discarding runs regardless of upload success and may receive lastId -1.
        if (eventTypeFlag.contains("DISCARDOLDEST")) {
            Database.discardOldestPageVisits(this.context, eventTypeFlag, lastId);
        }
        if (successful) {
            Database.deletePageVisits(this.context, eventTypeFlag, lastId);
        } else {
            Database.onPageVisitsUploadFailed(this.context);
        }
    }

    /**
     * Same envelope as buildRecordPayload: "{}" when the body is missing, otherwise head plus body
     * grouped by key.
     */
    private String buildPageVisitPayload(Context context, LinkedList<PageVisitEntry> records) {
        JSONObject payload = new JSONObject();

        String bodyStr = null;
        try {
            bodyStr = groupPageVisitsByKey(context, records);
        } catch (JSONException e) {
            ErrorLogger.logException("NearMeStatistics", e);
        }
        if (!FieldChecker.isEmpty(bodyStr)) {
            try {
                payload.put("head", EventBuilder.getHeadJson(context));
                payload.put("body", new JSONObject(bodyStr));
            } catch (JSONException e) {
                ErrorLogger.logException("NearMeStatistics", e);
            }

            ErrorLogger.debug("NearMeStatistics", "Record data is:" + payload.toString());
        }
        return payload.toString();
    }

    /**
     * Skips null results from PageVisitEntry.fromCursor; gives an empty list for a null or empty
     * cursor.
     */
    private LinkedList<PageVisitEntry> readPageVisits(Cursor cursor) {
        LinkedList records = new LinkedList();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                PageVisitEntry record = PageVisitEntry.fromCursor(cursor);
                if (record != null) {
                    records.add(record);
                }
            } while (cursor.moveToNext());
        }
        return records;
    }

    /**
     * Same per-key grouping as groupRecordsByKey, applied to page visits; returns null when there
     * is nothing to group.
     */
    private String groupPageVisitsByKey(Context context, LinkedList<PageVisitEntry> records) throws JSONException {
        JSONObject json = null;
        if (records != null && !records.isEmpty()) {
            json = new JSONObject();
            Iterator it = records.iterator();

            while (it.hasNext()) {
                PageVisitEntry entry = (PageVisitEntry) it.next();
                String key = entry.getKey();
                JSONObject value = entry.toJson();
                JSONArray keyArray;
                if (json.has(key)) {
                    keyArray = json.getJSONArray(key);
                    keyArray.put(value);
                } else {
                    keyArray = new JSONArray();
                    keyArray.put(value);
                }
                json.put(key, keyArray);
            }
        }
        return json != null ? json.toString() : null;
    }

    /**
     * Needs only some network and reads no strategy flags, so there is no discard step. The query
     * uses the context argument while the network check and delete use this.context; processQueue
     * passes this.context, so both refer to the same object there.
     */
    private void uploadAppStartTimes(Context context) throws InterruptedException {
        int lastId = -1;
        boolean successful = false;
        ErrorLogger.info("NearMeStatistics", "HttpThread-uploadAppStartTimes enter");
        if (com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(this.context)) {
            Cursor cursor = Database.queryAppStartTimes(context);
            List appStarts = readAppStartTimes(cursor);
            lastId = this.getLastRowId(cursor);
            cursor.close();
            if (appStarts != null && appStarts.size() > 0) {
                // Same three-attempt loop as uploadRecords; the entry list is passed to the
                // Uploader directly instead of a prebuilt JSON string.
                for (int i = 0; i < 3; ++i) {
                    successful = Uploader.uploadAppStartTimes(context, appStarts);
                    if (successful) {
                        break;
                    }

                    if (i == 0) {
                        Thread.sleep(5000L);
                    } else {
                        if (i != 1) {
                            break;
                        }

                        Thread.sleep(10000L);
                    }
                }
            }
        }
        if (successful) {
            Database.deleteAppStartTimes(this.context, lastId);
        } else {
            Database.onAppStartTimesUploadFailed(this.context);
        }
    }

    /**
     * Unlike readRecords, it neither checks getCount nor filters null results from fromCursor;
     * moveToFirst alone handles the empty case.
     */
    private List<AppStartEntry> readAppStartTimes(Cursor cursor) {
        ArrayList times = new ArrayList();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AppStartEntry record = AppStartEntry.fromCursor(cursor);
                times.add(record);
            } while (cursor.moveToNext());
        }

        return times;
    }

    /**
     * Same three-attempt pattern as uploadAppStartTimes, over launch records read as event
     * entries.
     */
    private void uploadLaunchRecords(Context context) throws InterruptedException {
        int lastId = -1;
        boolean successful = false;
        if (com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(context)) {
            Cursor cursor = Database.queryLaunchRecords(context);
            List records = readEvents(cursor);
            lastId = this.getLastRowId(cursor);
            cursor.close();
            if (records != null && records.size() > 0) {
                for (int i = 0; i < 3; ++i) {
                    successful = Uploader.uploadLaunchRecords(context, records);
                    if (successful) {
                        break;
                    }

                    if (i == 0) {
                        Thread.sleep(5000L);
                    } else {
                        if (i != 1) {
                            break;
                        }

                        Thread.sleep(10000L);
                    }
                }
            }
        }
        if (successful) {
            Database.deleteLaunchRecords(context, lastId);
        } else {
            Database.onLaunchRecordsUploadFailed(context);
        }
    }

    /**
     * Adds whatever EventEntry.fromCursor returns, including null, for every row.
     */
    private List<EventEntry> readEvents(Cursor cursor) {
        ArrayList events = new ArrayList();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                EventEntry record = EventEntry.fromCursor(cursor);
                events.add(record);
            } while (cursor.moveToNext());
        }

        return events;
    }

    /**
     * Any network suffices; network log rows go to the Uploader as a list with the usual retry and
     * delete-or-fail ending.
     */
    private void uploadNetworkLogs(Context context) throws InterruptedException {
        boolean successful = false;
        int lastId = -1;
        if (com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(context)) {
            Cursor cursor = Database.queryNetworkLogs(context);
            List records = readDataRecords(cursor);
            lastId = this.getLastRowId(cursor);
            cursor.close();
            if (records != null && records.size() > 0) {
                for (int i = 0; i < 3; ++i) {
                    successful = Uploader.uploadNetworkLogs(context, records);
                    if (successful) {
                        break;
                    }

                    if (i == 0) {
                        Thread.sleep(5000L);
                    } else {
                        if (i != 1) {
                            break;
                        }

                        Thread.sleep(10000L);
                    }
                }
            }
        }
        if (successful) {
            Database.deleteNetworkLogs(context, lastId);
        } else {
            Database.onNetworkLogsUploadFailed(context);
        }
    }

    /**
     * An empty or null cursor gives an empty list; results from fromCursor are added unfiltered.
     */
    private List<DataEntry> readDataRecords(Cursor cursor) {
        ArrayList records = new ArrayList();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                DataEntry record = DataEntry.fromCursor(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }

        return records;
    }

    /**
     * Same pattern over page-stat rows; no strategy and no discard step.
     */
    private void uploadPageStats(Context context) throws InterruptedException {
        boolean successful = false;
        int lastId = -1;
        if (com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(context)) {
            Cursor cursor = Database.queryPageStats(context);
            List logs = readLogList(cursor);
            lastId = this.getLastRowId(cursor);
            cursor.close();
            if (logs != null && logs.size() > 0) {
                for (int i = 0; i < 3; ++i) {
                    successful = Uploader.uploadPageStats(context, logs);
                    if (successful) {
                        break;
                    }

                    if (i == 0) {
                        Thread.sleep(5000L);
                    } else {
                        if (i != 1) {
                            break;
                        }

                        Thread.sleep(10000L);
                    }
                }
            }
        }

        if (successful) {
            Database.deletePageStats(context, lastId);
        } else {
            Database.onPageStatsUploadFailed(context);
        }

    }

    /**
     * Reads every row into a LogEntry without filtering null results.
     */
    private List<LogEntry> readLogList(Cursor cursor) {
        ArrayList logs = new ArrayList();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                LogEntry record = LogEntry.fromCursor(cursor);
                logs.add(record);
            } while (cursor.moveToNext());
        }
        return logs;
    }

    /**
     * Same pattern over event-log rows, read as SpecEntry lists.
     */
    private void uploadEventLogs(Context context) throws InterruptedException {
        boolean successful = false;
        int lastId = -1;
        if (com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(context)) {
            Cursor cursor = Database.queryEventLogs(context);
            List records = readSpecRecords(cursor);
            lastId = this.getLastRowId(cursor);
            cursor.close();
            if (records != null && records.size() > 0) {
                for (int i = 0; i < 3; ++i) {
                    successful = Uploader.uploadEventLogs(context, records);
                    if (successful) {
                        break;
                    }

                    if (i == 0) {
                        Thread.sleep(5000L);
                    } else {
                        if (i != 1) {
                            break;
                        }

                        Thread.sleep(10000L);
                    }
                }
            }
        }

        if (successful) {
            Database.deleteEventLogs(context, lastId);
        } else {
            Database.onEventLogsUploadFailed(context);
        }

    }

    /**
     * Empty or null cursor gives an empty list; null results from fromCursor are not skipped.
     */
    private List<SpecEntry> readSpecRecords(Cursor cursor) {
        ArrayList records = new ArrayList();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                SpecEntry record = SpecEntry.fromCursor(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }

        return records;
    }

    /**
     * Same pattern over session-log rows; success deletes using lastId, failure calls the session
     * failure hook.
     */
    private void uploadSessionLogs(Context context) throws InterruptedException {
        boolean successful = false;
        int lastId = -1;
        if (com.oppo.statistics.device.NetworkUtil.isNetworkAvailable(context)) {
            Cursor cursor = Database.querySessionLogs(context);
            List records = readSessionRecords(cursor);
            lastId = this.getLastRowId(cursor);
            cursor.close();
            if (records != null && records.size() > 0) {
                for (int i = 0; i < 3; ++i) {
                    successful = Uploader.uploadSessionLogs(context, records);
                    if (successful) {
                        break;
                    }

                    if (i == 0) {
                        Thread.sleep(5000L);
                    } else {
                        if (i != 1) {
                            break;
                        }

                        Thread.sleep(10000L);
                    }
                }
            }
        }
        if (successful) {
            Database.deleteSessionLogs(context, lastId);
        } else {
            Database.onSessionLogsUploadFailed(context);
        }
    }

    /**
     * Reads each row into a SessionEntry; an empty or null cursor gives an empty list.
     */
    private List<SessionEntry> readSessionRecords(Cursor cursor) {
        ArrayList records = new ArrayList();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                SessionEntry record = SessionEntry.fromCursor(cursor);
                records.add(record);
            } while (cursor.moveToNext());
        }

        return records;
    }

    // Row id of the last row in the cursor, or -1 when there is none.
    private int getLastRowId(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0 && cursor.moveToLast()
                ? cursor.getInt(cursor.getColumnIndex("_id")) : -1;
    }

    /**
     * Keeps polling until the queue is empty, so tasks enqueued during an upload are handled in
     * the same run. Any exception, including an interrupted sleep, ends the whole drain: the
     * current task is already removed and is dropped, while the remaining tasks wait for the next
     * MSG_UPLOAD.
     */
    public void processQueue() {
        if (this.pendingTasks != null && this.pendingTasks.size() != 0) {
            try {
                for (this.currentTask = (EventMessage) this.pendingTasks.poll();
                     this.currentTask != null;
                     this.currentTask = (EventMessage) this.pendingTasks.poll()) {

                    // Types 1 and 2 pass the task's strategy; types 3 to 8 use only the stored
                    // Context. Any other type is polled and ignored.
                    switch (this.currentTask.getType()) {
                        case 1:
                            this.uploadRecords(this.currentTask.getStrategy());
                            break;
                        case 2:
                            this.uploadPageVisits(this.currentTask.getStrategy());
                            break;
                        case 3:
                            this.uploadAppStartTimes(this.context);
                            break;
                        case 4:
                            this.uploadLaunchRecords(this.context);
                            break;
                        case 5:
                            this.uploadNetworkLogs(this.context);
                            break;
                        case 6:
                            this.uploadPageStats(this.context);
                            break;
                        case 7:
                            this.uploadEventLogs(this.context);
                            break;
                        case 8:
                            this.uploadSessionLogs(this.context);
                    }
                    // Logs the worker thread's state after each task.
                    ErrorLogger.debug("NearMeStatistics", this.getState().name() + ":" + this.getState().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logException("NearMeStatistics", e);
            }
        }
    }

    /**
     * Null tasks and tasks equal to one already queued are rejected. Removing pending MSG_UPLOAD
     * messages before sending one keeps at most one drain request waiting. If the handler is not
     * yet set, the task sits in the queue until a later enqueue triggers a drain.
     */
    public void enqueue(EventMessage record) {
        if (record != null && !this.pendingTasks.contains(record)) {
            if (this.pendingTasks.offer(record)) {
                if (handler != null) {
                    handler.removeMessages(MSG_UPLOAD);
                    handler.sendEmptyMessage(MSG_UPLOAD);
                }
            }
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_UPLOAD runs the drain and returns true; the fall-through into default only breaks.
        // Any other code returns false, letting the Handler pass the message on to its own
        // handleMessage.
        boolean success = false;
        switch (msg.what) {
            case MSG_UPLOAD:
                processQueue();
                success = true;
            default:
                break;
        }
        return success;
    }
}
