/*
 * Holds app-wide constant values: a storage path, location and map tuning, sync and playback
 * intervals, and limits, each fixed once when the class is loaded.
 */
package com.fentarex.niu;

import android.os.Environment;

public class Constants {

    public static final String PACKAGE_NAME = "com.fentarex.niu";
    /**
     * Evaluated at class initialization from the external storage directory, with a fixed
     * subfolder appended.
     */
    public static final String SAVE_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GTBiker";

    public static final double LOCATION_MAX_DISTANCE = 150.0;
    public static final double LOCATION_MIN_DISTANCE = 20.0;
    public static final int MAP_DURATION_MILLIS = 400;

    public static final int GPS_ACCURACY_METER = 20;

    public static final String DOWNLOAD_KEY = "#vipcaredownload";
    /**
     * 3 × 60 × 1000 = 180,000 ms, i.e. three minutes.
     */
    public static final int LOCATION_UPLOAD_INTERVAL_MILLIS = 3 * 60 * 1000;
    public static final String DATE_PATTERN_YMD = "yyyy-MM-dd";
    public static final int ASYNC_STORE_THRESHOLDS = 200;
    public static final long SEC_CODE_GET_INTERVAL_MILLIS = 60 * 1000L;

    public static final int LOCATION_PLAY_PER_DURATION_MILLIS = 20; // 播放步长20毫秒
    /**
     * With 20 ms steps, one playback covers at most 60,000 / 20 = 3,000 steps.
     */
    public static final int LOCATION_PLAY_MAX_DURATION_MILLIS = 60 * 1000; // 每次回放最长1分钟
    public static final int SYNC_TRACE_INTERVAL_MILLIS = 10000; // 主动同步间隔，单位毫秒
    public static final int BATTERY_WARN_MAX = 15;
    /**
     * Together with the upper bound below this gives a range of 150,000 to 180,000 ms, i.e. 2.5 to
     * 3 minutes.
     */
    public static final int SYNC_MIN_INTERVAL_MILLIS = 150 * 1000; // 同步时间间隔下限，单位毫秒
    public static final int SYNC_MAX_INTERVAL_MILLIS = 180 * 1000; // 同步时间间隔上限，单位毫秒


    public static final int SERVICE_TIP_REMAIN_DAYS = 15;
    public static final String APP_CHANNEL_BAIDU = "baidu";

    /**
     * 60 × 60 × 24 × 90 = 7,776,000 seconds, which is 90 days and fits in an int.
     */
    public static final int USER_EXPIRE_SECOND = 60 * 60 * 24 * 90;
}
