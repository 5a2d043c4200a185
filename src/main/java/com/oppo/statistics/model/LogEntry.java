/*
 * Reads a page statistic row's content column; toString returns that JSON text unchanged.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A page statistic row.
 */
public class LogEntry extends ContentEntry {

    public static LogEntry fromCursor(Cursor cursor) {
        return read(new LogEntry(), cursor);
    }
}
