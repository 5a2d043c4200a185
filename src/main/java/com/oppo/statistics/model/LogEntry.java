package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A page statistic row, as Uploader sends it: its JSON content.
 */
public class LogEntry {
    private String content;

    public static LogEntry fromCursor(Cursor cursor) {
        LogEntry entry = new LogEntry();
        entry.content = cursor.getString(cursor.getColumnIndex("content"));
        return entry;
    }

    @Override
    public String toString() {
        return content;
    }
}
