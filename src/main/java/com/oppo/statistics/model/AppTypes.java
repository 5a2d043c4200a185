package com.oppo.statistics.model;

/**
 * App types sent in the statistics headers. 0 stands for none stored.
 */
public class AppTypes {
    public static final int APP_TYPE_DEFAULT = 1;
    public static final int APP_TYPE_USER_CENTER = 2;
    public static final int APP_TYPE_MARKET = 3;
    public static final int APP_TYPE_READER = 4;
    public static final int APP_TYPE_MUSIC = 5;
    public static final int APP_TYPE_GAME_CENTER = 6;
    public static final int APP_TYPE_SYNC = 7;
}
