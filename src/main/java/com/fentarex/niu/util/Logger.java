/*
 * Wraps android.util.Log. verbose and debug are dropped while debugEnabled is false, and info,
 * warn and error always pass through. Each message goes through String.valueOf, so a null message
 * is logged as the text null.
 */
package com.fentarex.niu.util;

import android.util.Log;

/**
 * 日志工具类, 输出到 android.util.Log。无需初始化, 应用启动前即可使用。
 */
public class Logger {

    /**
     * 是否输出调试日志
     */
    private static boolean debugEnabled = true;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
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
