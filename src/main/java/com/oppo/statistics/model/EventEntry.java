package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A user action, stored as a launch record (action id, app code, time) row.
 */
public class EventEntry extends ContentEntry {

    public static EventEntry fromCursor(Cursor cursor) {
        return read(new EventEntry(), cursor);
    }
}
