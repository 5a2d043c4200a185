package com.oppo.statistics.upload;

import android.content.Context;

import com.oppo.statistics.info.AppInfo;
import com.oppo.statistics.info.TimeInfo;
import com.oppo.statistics.open.StatisticsSender;

import java.util.Map;

/**
 * Saves one event off the caller's thread. Types 3 (plain), 4 (delayed) and 5 (periodic) save an
 * event record, 6 and 7 a map event, and 8 an error, whose text comes in the category slot. For
 * types 4, 5, 7 and 8 the time is the moment of the event, not a duration; their duration is 0.
 */
public class SendTask extends Thread {
    private final Context context;
    private final String eventID;
    private final String eventContent;
    private final int count;
    private final Map map;
    private final String date;
    private final long time;
    private final int type;
    private final String category;
    private final String flag;

    public SendTask(Context context, String eventID, String eventContent, int count, AppInfo appInfo, String date,
                    long time, int type, String flag) {
        this(context, eventID, eventContent, count, null, date, time, type, "", flag);
    }

    public SendTask(Context context, String eventID, Map map, AppInfo appInfo, String date, long time, int type,
                    String category, String flag) {
        this(context, eventID, null, 1, map, date, time, type, category, flag);
    }

    private SendTask(Context context, String eventID, String eventContent, int count, Map map, String date,
                     long time, int type, String category, String flag) {
        this.context = context;
        this.eventID = eventID;
        this.eventContent = eventContent;
        this.count = count;
        this.map = map;
        this.date = date;
        this.time = time;
        this.type = type;
        this.category = category;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (type) {
            case 6:
            case 7:
                StatisticsSender.sendMapRecord(context, eventID, map, category, date, type == 6 ? time : 0, flag);
                break;
            case 8:
                StatisticsSender.sendEventRecord(context, eventID, category, 1, "error", TimeInfo.formatDate(time),
                        0, flag);
                break;
            default:
                StatisticsSender.sendEventRecord(context, eventID, eventContent, count, category, date,
                        type == 3 ? time : 0, flag);
        }
    }
}
