/*
 * Static wrappers over android.util.Log at four levels; each message passes through
 * String.valueOf, so a null message is logged as "null".
 */
package com.jalrotor.map;

import android.util.Log;

/**
 * 地图层日志
 */
public class MapLogger {

    private MapLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
