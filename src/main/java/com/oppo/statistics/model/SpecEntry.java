/*
 * Reads an event log row's content column; toString returns that JSON text unchanged.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * An event log row.
 */
public class SpecEntry extends ContentEntry {

    public static SpecEntry fromCursor(Cursor cursor) {
        return read(new SpecEntry(), cursor);
    }
}
