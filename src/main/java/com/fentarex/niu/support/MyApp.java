/*
 * Static process-level helpers: shutting the app down, reading its version code, and finding the
 * current process name by its pid.
 */
package com.fentarex.niu.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.util.Logger;

public class MyApp {
    private static final String logTag = MyApp.class.getSimpleName();

    /**
     * Finishes the activities, stops the HTTP queue, and closes the database if one was opened,
     * before terminating the process with status 0. No code after System.exit runs.
     */
    static public void exit() {
        MyScreenManager.getInstance().finishAllActivities();
        MyVolley.stop();

        if (DatabaseOpenManager.getInstance() != null) {
            DatabaseOpenManager.getInstance().forceClose();
        }

        System.exit(0);
    }

    /**
     * Returns null when the package info cannot be read; a NameNotFoundException is only logged.
     */
    static public Integer getVersionCode() {
        Integer versionCode = null;

        Context context = AppContext.getInstance();

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(logTag, ex.getMessage());
        }

        return versionCode;
    }

    public static String getCurrentProcessName(Context cxt) {
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the entry whose pid matches this process, or null when no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo procInfo : mActivityManager.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }

        return null;
    }
}
