/*
 * Stores and reads a per-device activation timestamp in the app's private "niu" preferences, and
 * uses it to decide which activation dialog to show for a cached care device. A stored time of 0
 * or less means no activation was started. Within 600000 ms (10 minutes) of the stored time an
 * activation counts as in progress, and after that it counts as timed out. The file also picks the
 * icon for an e-bicycle check item, either from a remote URL or from a drawable chosen by the
 * item's key.
 */
package com.fentarex.niu.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckItem;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.ui.ebicycle.EbicycleActivateActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleActivateNormalActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

/**
 * 处理设备激活相关的协助处理类
 */
public class DeviceActivateHelper {

    private static final String TAG = DeviceActivateHelper.class.getSimpleName();

    /**
     * 记录激活时间
     */
    public static boolean putActivateTime(String deviceId, final long time) {
        // The key is "device_active_time_" followed by the device ID, so each device has its own
        // entry; getActivateTime must build the same key.
        AppContext context = AppContext.getInstance();
        SharedPreferences preference = context.getSharedPreferences(
                "niu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("device_active_time_" + deviceId, time);
        // commit() writes synchronously and returns whether the write succeeded, and the caller
        // receives that result.
        return editor.commit();
    }
    
    public static long getActivateTime(String deviceId) {
        AppContext context = AppContext.getInstance();
        SharedPreferences preference = context.getSharedPreferences(
                "niu", Context.MODE_PRIVATE);
        // A device with no stored time reads as 0, which every caller treats as "activation never
        // started".
        return preference.getLong("device_active_time_" + deviceId, 0);
    }
    
    /**
     * Returns true only when a dialog was shown. It returns false for a device missing from the
     * cache, a non-care device, a device with both "activation" and "nactivation" ignored, or a
     * state other than null or 7.
     */
    public static boolean showActivateTip(final String deviceId, final Activity activity) {
        boolean result = false;
        UserMemoryCache cache = UserMemoryCache.getInstance();
        DeviceConfig device = cache.getDevice(deviceId);
        // 非 care 设备无需弹出激活界面
        if (device != null && device.isCareDevice()) {
            // 激活和未激活功能都被忽略
            if (DeviceBizHelper.isFunctionIgnore(device, "activation")
                    && DeviceBizHelper.isFunctionIgnore(device, "nactivation")) {
                return result;
            }
            // A null state does not block the dialog; only a non-null state other than 7 does.
            if (device.getState() != null
                    && device.getState() != 7) {// 设备状态不为待激活
                Logger.debug(TAG, "设备状态为[" + device.getState() + "]，不是未激活状态");
                return result;
            }

            // When "nactivation" is not ignored, the normal flow is used and the stored time never
            // matters, so the "not activated" dialog is always shown.
            boolean isNormalActivate = !DeviceBizHelper.isFunctionIgnore(device, "nactivation");
            long activeTime = getActivateTime(deviceId);
            // For example, a time stored 5 minutes ago gives 300000 < 600000, so the activation is
            // still in progress; at 12 minutes, 720000 >= 600000, so it has timed out.
            boolean isTimeout = System.currentTimeMillis() - activeTime >= 600000L;
            String title = null;
            String message = null;
            // With the normal flow, or with the other flow and no stored time, the "not activated"
            // dialog is used. With the other flow and a stored time, the timed-out branch or the
            // in-progress branch (title stays null) is used.
            if (isNormalActivate || (!isNormalActivate && activeTime <= 0)) {
                Logger.debug(TAG, "设备[" + deviceId + "]未做过激活操作");
                // 没有激活的时间标记，都算是未激活操作
                title = activity.getString(R.string.device_inactivate_title);
                message = activity.getString(R.string.device_inactivate_message);
            } else if (isTimeout) {
                // 激活超时
                title = activity.getString(R.string.device_activate_failed_title);
                message = activity.getString(R.string.device_activate_failed_message);
            }
            if (title != null) {
                // 未激活 或 激活超时
                final boolean useNormal = isNormalActivate;
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setCancelable(true);
                dialog.setButtons(
                        new String[] {
                                activity.getString(R.string.device_activate_cancel),
                                activity.getString(R.string.device_activate_go) },
                        new CommonDialog.OnClickListener[] {
                                new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                },
                                new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog) {
                                        dialog.dismiss();
                                        
                                        // The "go" button opens the activation screen that matches
                                        // the flow and passes the device ID under the "udid"
                                        // extra.
                                        Intent intent = new Intent(activity, useNormal ?
                                                EbicycleActivateNormalActivity.class:
                                                EbicycleActivateActivity.class);
                                        intent.putExtra("udid", deviceId);
                                        activity.startActivity(intent);
                                    }
                                } });
                dialog.show();
            } else {
                // 激活中
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitle(activity.getString(R.string.device_activate_title));
                dialog.setMessage(activity.getString(R.string.device_activating_message));
                dialog.setCancelable(true);
                dialog.setPositiveButton(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            // Reached after any of the three dialogs is shown.
            result = true;
        }
        return result;
    }

    /**
     * 根据设备ID判断是否做过激活操作
     * 
     * @return true 做过激活操作；false 未做激活操作
     */
    public static boolean hasDoneActivate(String deviceId) {
        // True both while an activation is in progress and after it has timed out.
        return getActivateTime(deviceId) > 0;
    }

    /**
     * 根据设备ID判断激活是否已超时
     * 
     * @return true 激活标记存在且已超时；false 其它情况（激活标记不存在或激活未超时）
     */
    public static boolean isActivateTimeout(String deviceId) {
        long activeTime = getActivateTime(deviceId);
        // Returns false when no time is stored, so it never overlaps with isActivating, and both
        // are false when no time is stored.
        return  activeTime > 0 && (System.currentTimeMillis() - activeTime >= 600000L);
    }

    /**
     * 根据设备ID判断是否在激活中（做过激活标记，并且未超时）
     * 
     * @return true 激活标记存在且没超时；false 其它情况（激活标记不存在或激活已超时）
     */
    public static boolean isActivating(String deviceId) {
        long activeTime = getActivateTime(deviceId);
        // This uses the same 600000 ms limit as isActivateTimeout and showActivateTip, so all
        // three must change together.
        return activeTime > 0 && (System.currentTimeMillis() - activeTime < 600000L);
    }

    /**
     * Null arguments are ignored.
     */
    public static void displayCheckItemIcon(EbicycleCheckItem item, ImageView imgView) {
        if (item == null || imgView == null) {
            return;
        }
        String url = item.getIcon();
        // A non-blank icon URL always takes precedence over the key-based local drawable.
        if (!StringUtils.isBlank(url)) {
            MyUIL.displayPhoto(url, imgView);
        } else {
            if (item.getKey() != null) {
                // Only keys 100 to 103 map to a drawable. For a null key or any other key, the
                // ImageView keeps whatever image it already had.
                switch (item.getKey()) {
                case 100:
                    imgView.setImageResource(R.drawable.ebicycle_detection_icon_power);
                    break;
                case 101:
                    imgView.setImageResource(R.drawable.ebicycle_detection_icon_electricity);
                    break;
                case 102:
                    imgView.setImageResource(R.drawable.ebicycle_detection_icon_display);
                    break;
                case 103:
                    imgView.setImageResource(R.drawable.ebicycle_detection_icon_central);
                    break;
                }
            }

        }
    }

}
