package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * An app start (user id, app code, time) row, as Uploader sends it: its JSON content.
 */
public class AppStartEntry {
    private String content;

    public static AppStartEntry fromCursor(Cursor cursor) {
        AppStartEntry entry = new AppStartEntry();
        entry.content = cursor.getString(cursor.getColumnIndex("content"));
        return entry;
    }

    @Override
    public String toString() {
        return content;
    }
}
