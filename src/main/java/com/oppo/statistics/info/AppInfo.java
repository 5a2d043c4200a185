package com.oppo.statistics.info;

import android.content.Context;

/**
 * The sending app, as StatisticsSender hands it to SendTask. Its package and version go out in the
 * head of each upload (EventBuilder.getHeadJson).
 */
public class AppInfo {

    public static AppInfo getAppInfo(Context context) {
        return new AppInfo();
    }
}
