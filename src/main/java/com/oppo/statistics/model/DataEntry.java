package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A network log row, as Uploader sends it: its JSON content.
 */
public class DataEntry {
    private String content;

    public static DataEntry fromCursor(Cursor cursor) {
        DataEntry entry = new DataEntry();
        entry.content = cursor.getString(cursor.getColumnIndex("content"));
        return entry;
    }

    @Override
    public String toString() {
        return content;
    }
}
