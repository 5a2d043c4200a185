package com.oppo.statistics.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored page visit: its JSON content (page and duration) and the time it was saved, grouped
 * under "page" in the upload body.
 */
public class PageVisitEntry {
    private String content;
    private long time;

    public static PageVisitEntry fromCursor(Cursor cursor) {
        PageVisitEntry entry = new PageVisitEntry();
        entry.content = cursor.getString(cursor.getColumnIndex("content"));
        entry.time = cursor.getLong(cursor.getColumnIndex("time"));
        return entry;
    }

    public String getKey() {
        return "page";
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(content).put("time", time);
    }
}
