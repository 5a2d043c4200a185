/*
 * Reads a network log row's content column; toString returns that JSON text unchanged.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

/**
 * A network log row.
 */
public class DataEntry extends ContentEntry {

    public static DataEntry fromCursor(Cursor cursor) {
        return read(new DataEntry(), cursor);
    }
}
