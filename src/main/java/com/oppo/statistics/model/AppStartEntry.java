package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * An app start (user id, app code, time) row.
 */
public class AppStartEntry extends ContentEntry {

    public static AppStartEntry fromCursor(Cursor cursor) {
        return read(new AppStartEntry(), cursor);
    }
}
