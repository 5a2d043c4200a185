package com.oppo.statistics.model;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored event record: its JSON content, the time it was saved, the strategy flags and the
 * category ("event" for plain events, "" for map events). The category is the key the record is
 * grouped under in the upload body.
 */
public class RecordEntry {
    private JSONObject content;
    private long time;
    private String flag;
    private String category;

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public static RecordEntry fromCursor(Cursor cursor) {
        try {
            RecordEntry entry = new RecordEntry();
            entry.setContent(new JSONObject(cursor.getString(cursor.getColumnIndex("content"))));
            entry.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            entry.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
            entry.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            return entry;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getKey() {
        return TextUtils.isEmpty(category) ? "map" : category;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(content.toString()).put("time", time);
    }
}
