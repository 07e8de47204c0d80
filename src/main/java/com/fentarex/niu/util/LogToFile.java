/*
 * Appends timestamped lines to a log file on shared storage and echoes each message through
 * Logger.debug. writeLog is synchronized on the class, so lines from different threads do not
 * interleave. The directory is created on demand, and every failure is logged as a warning instead
 * of being thrown.
 */
package com.fentarex.niu.util;

import com.fentarex.niu.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把调试信息追加写入存储卡上的日志文件（{@link Constants#SAVE_BASE_PATH}/log/log.txt），
 * 每行前加上时间，方便在没有 logcat 的设备上查看登录等流程。
 */
public class LogToFile {

    private static final String TAG = LogToFile.class.getSimpleName();

    private static final String LOG_DIR = Constants.SAVE_BASE_PATH + "/log";

    private static final String LOG_FILE = "log.txt";

    public static synchronized void writeLog(String msg) {
        Logger.debug(TAG, msg);

        File dir = new File(LOG_DIR);
        // exists() is checked first because mkdirs() returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn(TAG, "can't create log dir " + LOG_DIR);
            return;
        }

        // Locale.US keeps the digits ASCII whatever the device language. The time is local and has
        // millisecond precision.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            // The true flag opens the file for appending, so it grows across runs and is never
            // truncated here.
            writer = new FileWriter(new File(dir, LOG_FILE), true);
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Logger.warn(TAG, "write log failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.warn(TAG, e.getMessage());
                }
            }
        }
    }
}
