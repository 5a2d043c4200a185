package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * An event log row, as Uploader sends it: its JSON content.
 */
public class SpecEntry {
    private String content;

    public static SpecEntry fromCursor(Cursor cursor) {
        SpecEntry entry = new SpecEntry();
        entry.content = cursor.getString(cursor.getColumnIndex("content"));
        return entry;
    }

    @Override
    public String toString() {
        return content;
    }
}
