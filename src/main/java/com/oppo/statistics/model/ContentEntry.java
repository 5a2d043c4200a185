package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A stored row that Uploader sends as it is: its JSON content.
 */
class ContentEntry {
    private String content;

    static <T extends ContentEntry> T read(T entry, Cursor cursor) {
        ((ContentEntry) entry).content = cursor.getString(cursor.getColumnIndex("content"));
        return entry;
    }

    @Override
    public String toString() {
        return content;
    }
}
