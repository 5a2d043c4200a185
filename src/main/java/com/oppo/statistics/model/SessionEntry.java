package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A session log row, as Uploader sends it: its JSON content.
 */
public class SessionEntry {
    private String content;

    public static SessionEntry fromCursor(Cursor cursor) {
        SessionEntry entry = new SessionEntry();
        entry.content = cursor.getString(cursor.getColumnIndex("content"));
        return entry;
    }

    @Override
    public String toString() {
        return content;
    }
}
