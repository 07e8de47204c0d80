/*
 * Decides when to remind the user that system notifications are off, keeping its state in the
 * "niu" shared preferences as a never-remind flag and the time notifications were first seen off.
 * updateClosedTime records that time on the first check with notifications off and resets it to 0
 * once they are on. showDialogIfNecessary runs that update, then shows a dialog after 7 or more
 * days off unless never remind is set. makeMessage builds an in-list reminder instead, but only
 * after never remind has been chosen and 30 days have passed. Each reminder it builds restarts
 * that 30-day wait.
 */
package com.fentarex.niu.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.NotificationsUtils;
import com.fentarex.niu.util.SysUtils;

import java.util.Date;

public class PushTipHelper {

    private static final String logTag = PushTipHelper.class.getSimpleName();

    /**
     * Returns true only when the dialog was shown. The closed time is refreshed first, so a newly
     * disabled state is stamped now and its day count starts from now.
     */
    public static boolean showDialogIfNecessary(final Activity activity) {
        updateClosedTime();

        if (NotificationsUtils.isNotificationEnabled()) {
            Logger.debug(logTag, "开启了通知，不弹出对话框");
            return false;
        }

        SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("niu", Context.MODE_PRIVATE);

        boolean neverRemind = preferences.getBoolean("NotificationNeverRemind", false);
        if (neverRemind) {
            Logger.debug(logTag, "记录为不再提示，不弹出对话框");
            return false;
        }

        long timestamp = preferences.getLong("NotificationClosedTime", 0);

        Date dateOld = new Date(timestamp);
        Date dateNow = new Date();

        long diff = DateUtils.getDiffDays(dateOld, dateNow);

        Logger.debug(logTag, "通知关闭距今" + diff + "天");

        // Showing the dialog does not change the stored time, so later calls keep showing it until
        // notifications are enabled or never remind is saved.
        if (diff >= 7) {
            showTipDialog(activity);
            return true;
        }

        return false;
    }

    /**
     * Returns null unless notifications are off, the user chose never remind and a closed time is
     * recorded.
     */
    public static Message makeMessage(String desc) {
        if (NotificationsUtils.isNotificationEnabled()) {
            Logger.debug(logTag, "makeMessage 开启了通知，不需显示消息");
            return null;
        }

        SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("niu", Context.MODE_PRIVATE);

        boolean neverRemind = preferences.getBoolean("NotificationNeverRemind", false);
        if (!neverRemind) {
            Logger.debug(logTag, "makeMessage 未记录不再提示，不需显示消息");
            return null;
        }

        long timestamp = preferences.getLong("NotificationClosedTime", 0);
        // This method does not call updateClosedTime, so a zero here means no disabled state has
        // been recorded yet.
        if (timestamp == 0) {
            Logger.debug(logTag, "makeMessage 未记录通知关闭的时间，不需显示消息");
            return null;
        }

        Date dateOld = new Date(timestamp);
        Date dateNow = new Date();

        long diff = DateUtils.getDiffDays(dateOld, dateNow);

        Logger.debug(logTag, "makeMessage 通知关闭距今" + diff + "天");

        if (diff >= 30) {
            Logger.debug(logTag, "makeMessage 构造提醒消息内容");
            Message msg = new Message();
            // Builds a pinned, new, type 0 message with special type 1. Its time is in seconds,
            // matching how the adapter reads message times.
            msg.setTime((int) (System.currentTimeMillis() / 1000));
            msg.setDesc(desc);
            msg.setType(0);
            msg.setToTop(true);
            msg.setNewMessage(true);
            msg.setSpecialType(1);


            // Resetting the closed time to now means the next reminder needs another 30 days.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("NotificationClosedTime", System.currentTimeMillis());
            editor.commit();

            return msg;
        }

        return null;
    }

    /**
     * The first button stores never remind and the second opens notification settings; both
     * dismiss the dialog first.
     */
    private static void showTipDialog(final Activity activity) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setCloseButtonEnabled(true);
        dialog.setMessageGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        dialog.setTitle(activity.getString(R.string.push_dialog_title));
        dialog.setMessage(activity.getString(R.string.push_tip_message));
        dialog.setButtons(new String[] {
            activity.getString(R.string.push_never_remind),
            activity.getString(R.string.push_set)
        }, new CommonDialog.OnClickListener[] {
            new CommonDialog.OnClickListener() {

                @Override
                public void onClick(View v, DialogInterface dialog) {
                    dialog.dismiss();
                    saveNeverRemind(true);
                }
            },
            new CommonDialog.OnClickListener() {

                @Override
                public void onClick(View v, DialogInterface dialog) {
                    dialog.dismiss();
                    openSetting(activity);
                }
            }
        });
        dialog.show();
    }

    /**
     * Falls back to the general Settings screen when the notification settings page cannot be
     * opened.
     */
    public static void openSetting(Activity activity) {
        if (!SysUtils.openNotificationSettings(activity)) {
            Logger.debug(logTag, "无法打开通知设置，进入设置主界面");
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        }
    }

    private static void saveNeverRemind(boolean neverRemind) {
        SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("niu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("NotificationNeverRemind", neverRemind);
        editor.commit();
    }

    /**
     * An existing nonzero time is kept, so the day count runs from when notifications were first
     * seen off rather than from each check.
     */
    private static void updateClosedTime() {
        boolean enabled = NotificationsUtils.isNotificationEnabled();

        SharedPreferences preferences = AppContext.getInstance().getSharedPreferences("niu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (enabled) {
            editor.putLong("NotificationClosedTime", 0);
        } else {
            long timestamp = preferences.getLong("NotificationClosedTime", 0);

            if (timestamp <= 0) {
                Logger.debug(logTag, "之前未记录通知关闭时间，现在记录" + System.currentTimeMillis());
                editor.putLong("NotificationClosedTime", System.currentTimeMillis());
            }
        }

        editor.commit();
    }

}
