package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A user action, stored as a launch record (action id, app code, time) row, as Uploader sends it: its JSON content.
 */
public class EventEntry {
    private String content;

    public static EventEntry fromCursor(Cursor cursor) {
        EventEntry entry = new EventEntry();
        entry.content = cursor.getString(cursor.getColumnIndex("content"));
        return entry;
    }

    @Override
    public String toString() {
        return content;
    }
}
