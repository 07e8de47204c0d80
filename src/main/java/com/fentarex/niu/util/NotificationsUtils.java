/*
 * Reports whether the user allows notifications for this app, using the AppContext application
 * context so no Activity is needed.
 */
package com.fentarex.niu.util;

import android.support.v4.app.NotificationManagerCompat;

import com.fentarex.niu.AppContext;

/**
 * 本应用的通知是否被用户打开
 */
public class NotificationsUtils {

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(AppContext.getInstance()).areNotificationsEnabled();
    }
}
