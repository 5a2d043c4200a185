/*
 * Keeps the statistics rows in one SQLite database through a single lazily made helper that all
 * static methods share. Every public method forwards to insert, query, delete or onUploadFailed
 * with its table's name. Event records and page visits pass the task's strategy flags, which
 * takesAll turns into a whole-table read or an exact flag match. The other six tables always pass
 * null flags, so they are read and trimmed whole.
 */
package com.oppo.statistics.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local statistics store: one SQLite table per upload type, each row with an _id, its JSON
 * content, the time it was saved, and for event records the strategy flags and category. Rows are
 * read in _id order, and an upload removes the rows up to the last _id it sent.
 */
public class Database extends SQLiteOpenHelper {
    private static final String RECORDS = "records";
    private static final String PAGE_VISITS = "page_visits";
    private static final String APP_STARTS = "app_starts";
    private static final String LAUNCH_RECORDS = "launch_records";
    private static final String NETWORK_LOGS = "network_logs";
    private static final String PAGE_STATS = "page_stats";
    private static final String EVENT_LOGS = "event_logs";
    private static final String SESSION_LOGS = "session_logs";
    /**
     * onCreate builds a table for each name here; it runs only when the database file is first
     * made, so existing databases keep only the tables they already have.
     */
    private static final String[] TABLES = {RECORDS, PAGE_VISITS, APP_STARTS, LAUNCH_RECORDS, NETWORK_LOGS,
            PAGE_STATS, EVENT_LOGS, SESSION_LOGS};

    /**
     * Shared by all static methods and set only inside the synchronized open.
     */
    private static Database instance;

    private Database(Context context) {
        // The file name and version 1 decide when onCreate and onUpgrade run.
        super(context, "nearme_statistics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // AUTOINCREMENT keeps each new _id above all earlier ones, so deleting "_id <= lastId"
            // never removes a row saved after the batch was read.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, "
                    + "time INTEGER, flag TEXT, category TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so event threads and the upload thread cannot make two helpers; the application
     * context keeps the helper from holding an Activity.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        if (instance == null) {
            instance = new Database(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    private static void insert(Context context, String table, String content, long time, String flag, String category) {
        ContentValues values = new ContentValues();
        // The time stored is the caller's, which for records is the event's own time.
        values.put("content", content);
        values.put("time", time);
        values.put("flag", flag);
        values.put("category", category);
        open(context).insert(table, null, values);
    }

    /**
     * A task with a mode (TIMELY, DAILY or START) takes the rows stored under its own flags; one
     * without a mode, as uploadAll queues, takes them all.
     */
    private static boolean takesAll(String flags) {
        // Examples: null and "2G+3G+WIFI" give true, so the whole table is read; "TIMELY+WIFI"
        // gives false, so only rows with that exact flag string are read.
        return flags == null || !(flags.contains("TIMELY") || flags.contains("DAILY") || flags.contains("START"));
    }

    private static Cursor query(Context context, String table, String flags) {
        boolean all = takesAll(flags);
        // Ordering by _id makes the last row read the highest id, which is the lastId later passed
        // to delete.
        return open(context).query(table, null, all ? null : "flag = ?", all ? null : new String[]{flags},
                null, null, "_id");
    }

    private static void delete(Context context, String table, String flags, int lastId) {
        String id = String.valueOf(lastId);
        if (takesAll(flags)) {
            // Example: lastId 5 removes rows 1 to 5 whatever their flags.
            open(context).delete(table, "_id <= ?", new String[]{id});
        } else {
            // Example: lastId 5 with "DAILY+WIFI" removes only rows up to 5 stored with that same
            // flag string; rows of other flags stay.
            open(context).delete(table, "_id <= ? AND flag = ?", new String[]{id, flags});
        }
    }

    private static void onUploadFailed(Context context, String table) {
        // The row count is queried even when debug mode is off, since the message is built before
        // ErrorLogger checks the mode.
        ErrorLogger.debug("NearMeStatistics", "Upload of " + table + " failed, "
                + DatabaseUtils.queryNumEntries(open(context), table) + " rows kept");
    }

    public static void insertRecord(Context context, String content, long time, String flags, String category) {
        insert(context, RECORDS, content, time, flags, category);
    }

    public static void insertAppStart(Context context, String content) {
        // The flag and category are empty; these rows are read and deleted with null flags, so
        // neither is used.
        insert(context, APP_STARTS, content, System.currentTimeMillis(), "", "");
    }

    public static void insertLaunchRecord(Context context, String content) {
        insert(context, LAUNCH_RECORDS, content, System.currentTimeMillis(), "", "");
    }

    public static Cursor queryRecords(Context context, String flags) {
        return query(context, RECORDS, flags);
    }

    /**
     * With DISCARDOLDEST the batch just read under the task's flags is dropped, sent or not.
     */
    public static void discardOldestRecords(Context context, String flags, int lastId) {
        // Runs the same delete as deleteRecords, up to lastId under the same flags.
        delete(context, RECORDS, flags, lastId);
    }

    public static void deleteRecords(Context context, String flags, int lastId) {
        delete(context, RECORDS, flags, lastId);
    }

    public static void onRecordsUploadFailed(Context context) {
        onUploadFailed(context, RECORDS);
    }

    public static Cursor queryPageVisits(Context context, String flags) {
        return query(context, PAGE_VISITS, flags);
    }

    public static void discardOldestPageVisits(Context context, String flags, int lastId) {
        delete(context, PAGE_VISITS, flags, lastId);
    }

    public static void deletePageVisits(Context context, String flags, int lastId) {
        delete(context, PAGE_VISITS, flags, lastId);
    }

    public static void onPageVisitsUploadFailed(Context context) {
        onUploadFailed(context, PAGE_VISITS);
    }

    /**
     * From here on every table passes null flags, so query and delete always cover the whole
     * table.
     */
    public static Cursor queryAppStartTimes(Context context) {
        return query(context, APP_STARTS, null);
    }

    public static void deleteAppStartTimes(Context context, int lastId) {
        delete(context, APP_STARTS, null, lastId);
    }

    public static void onAppStartTimesUploadFailed(Context context) {
        onUploadFailed(context, APP_STARTS);
    }

    public static Cursor queryLaunchRecords(Context context) {
        return query(context, LAUNCH_RECORDS, null);
    }

    public static void deleteLaunchRecords(Context context, int lastId) {
        delete(context, LAUNCH_RECORDS, null, lastId);
    }

    public static void onLaunchRecordsUploadFailed(Context context) {
        onUploadFailed(context, LAUNCH_RECORDS);
    }

    public static Cursor queryNetworkLogs(Context context) {
        return query(context, NETWORK_LOGS, null);
    }

    public static void deleteNetworkLogs(Context context, int lastId) {
        delete(context, NETWORK_LOGS, null, lastId);
    }

    public static void onNetworkLogsUploadFailed(Context context) {
        onUploadFailed(context, NETWORK_LOGS);
    }

    public static Cursor queryPageStats(Context context) {
        return query(context, PAGE_STATS, null);
    }

    public static void deletePageStats(Context context, int lastId) {
        delete(context, PAGE_STATS, null, lastId);
    }

    public static void onPageStatsUploadFailed(Context context) {
        onUploadFailed(context, PAGE_STATS);
    }

    public static Cursor queryEventLogs(Context context) {
        return query(context, EVENT_LOGS, null);
    }

    public static void deleteEventLogs(Context context, int lastId) {
        delete(context, EVENT_LOGS, null, lastId);
    }

    public static void onEventLogsUploadFailed(Context context) {
        onUploadFailed(context, EVENT_LOGS);
    }

    public static Cursor querySessionLogs(Context context) {
        return query(context, SESSION_LOGS, null);
    }

    public static void deleteSessionLogs(Context context, int lastId) {
        delete(context, SESSION_LOGS, null, lastId);
    }

    public static void onSessionLogsUploadFailed(Context context) {
        onUploadFailed(context, SESSION_LOGS);
    }
}
