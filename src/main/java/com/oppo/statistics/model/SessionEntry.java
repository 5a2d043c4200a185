/*
 * Reads a session log row's content column; toString returns that JSON text unchanged.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A session log row.
 */
public class SessionEntry extends ContentEntry {

    public static SessionEntry fromCursor(Cursor cursor) {
        return read(new SessionEntry(), cursor);
    }
}
