/*
 * Opens the system screen where the user can change this app's notification settings. It picks the
 * intent by platform version and reports whether any activity could handle it.
 */
package com.fentarex.niu.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 打开系统设置界面
 */
public class SysUtils {

    private static final String TAG = SysUtils.class.getSimpleName();

    /**
     * 打开本应用的通知设置界面(8.0起为通知设置，以前为应用详情)
     *
     * @return false 表示没有能打开的界面
     */
    public static boolean openNotificationSettings(Activity activity) {
        Intent intent;
        // API 26 and later have a dedicated notification settings action keyed by a package extra;
        // earlier versions get the app details page, addressed by a "package:" data Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no notification settings: " + e.getMessage());
            return false;
        }
    }
}
