package com.oppo.statistics.util;

import android.content.Context;

import com.oppo.statistics.model.RecordEntry;
import com.oppo.statistics.open.StatisticsSender;

/**
 * Saves event records in the records table, under the normalised strategy flags that upload
 * tasks select them by.
 */
public class RecordStore {

    public static void addRecord(Context context, RecordEntry record) {
        Database.insertRecord(context, record.getContent().toString(), record.getTime(),
                StatisticsSender.getEventTypeFlags(record.getFlag()), record.getCategory());
    }
}
