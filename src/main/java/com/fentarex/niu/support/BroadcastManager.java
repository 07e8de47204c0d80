/*
 * Wraps LocalBroadcastManager in a lazily created singleton, so in-app events stay inside the
 * process. Callers register receivers by action string and send either ready intents or intents
 * built by the helpers, which attach the extras named by the EXTRA_ constants. All device changes
 * share one action and are told apart by EXTRA_OPERATION. The insurance and vibration events also
 * go out as package-limited system broadcasts.
 */
package com.fentarex.niu.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.util.Logger;

/**
 * 应用内广播管理, 基于LocalBroadcastManager<br>
 * 设备变化、位置同步结束、消息变化等通知都通过这里发送和注册
 */
public class BroadcastManager {
    private static final String TAG = BroadcastManager.class.getSimpleName();

    /**
     * Registering and sending must use exactly the same string, since registerReceiver builds its
     * filter on this action alone.
     */
    public static final String ACTION_DEVICE_CHANGED = "com.fentarex.niu.intent.action.DEVICE_CHANGED";
    public static final String ACTION_LOCATION_SYNC_FINISH = "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH";
    public static final String ACTION_MESSAGE_CHANGED = "com.fentarex.niu.intent.action.MESSAGE_CHANGED";
    public static final String ACTION_USER_PHOTO_UPDATE = "com.fentarex.niu.intent.action.USER_PHOTO_UPDATE";
    public static final String ACTION_REFRESH_HOME_CAR = "com.fentarex.niu.intent.action.ACTION_REFRESH_HOME_CAR";
    public static final String ACTION_GONE_INSURANCE_DIALOG = "com.fentarex.niu.intent.action.ACTION_GONE_INSURANCE_DIALOG";
    public static final String ACTION_ERROR_VIBRATOR = "com.fentarex.niu.intent.action.ACTION_ERROR_VIBRATOR";

    /** 设备变化的操作: 添加、删除、修改 */
    public static final String OPERATION_ADD = "add";
    public static final String OPERATION_REMOVE = "remove";
    public static final String OPERATION_UPDATE = "update";

    /**
     * Receivers must read each extra with the same key and type: EXTRA_FIELDS, EXTRA_VALUES and
     * EXTRA_CHANGE_TYPES as String[], and EXTRA_AMOUNT as int.
     */
    public static final String EXTRA_UDID = "udid";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_FIELDS = "fields";
    public static final String EXTRA_VALUES = "values";
    public static final String EXTRA_CHANGE_TYPES = "changeTypes";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_PHOTO = "photo";

    private static BroadcastManager instance = null;

    /**
     * Kept for the package name and the system sendBroadcast in sendToBoth.
     */
    private Context context;

    private LocalBroadcastManager localBroadcastManager;

    private BroadcastManager(Context context) {
        this.context = context;
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The first call builds the instance from AppContext.getInstance(), so that context must
     * already exist.
     */
    public static synchronized BroadcastManager getInstance() {
        if (instance == null) {
            instance = new BroadcastManager(AppContext.getInstance());
        }
        return instance;
    }

    /**
     * One action per call. Registering the same receiver again adds another filter, and
     * unregisterReceiver removes all of its filters at once.
     */
    public void registerReceiver(BroadcastReceiver receiver, String action) {
        localBroadcastManager.registerReceiver(receiver, new IntentFilter(action));
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Every local send passes through here and is logged with its action. LocalBroadcastManager
     * delivers asynchronously on the main thread.
     */
    public void sendBroadcast(Intent intent) {
        Logger.debug(TAG, "sendBroadcast, action = " + intent.getAction());
        localBroadcastManager.sendBroadcast(intent);
    }

    public void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * 位置同步结束
     *
     * @param changeTypes 发生变化的信息: address, battery, state
     */
    public void sendLocationSyncFinishBroadcast(String[] changeTypes) {
        Intent intent = new Intent(ACTION_LOCATION_SYNC_FINISH);
        intent.putExtra(EXTRA_CHANGE_TYPES, changeTypes);
        sendBroadcast(intent);
    }

    /**
     * 未读消息数目变化
     */
    public void sendMessageChangedBroadcast(int unread) {
        Intent intent = new Intent(ACTION_MESSAGE_CHANGED);
        intent.putExtra(EXTRA_AMOUNT, unread);
        sendBroadcast(intent);
    }

    /**
     * 用户头像变化
     */
    public void sendUserPhotoChangedBroadcast(String photo) {
        Intent intent = new Intent(ACTION_USER_PHOTO_UPDATE);
        intent.putExtra(EXTRA_PHOTO, photo);
        sendBroadcast(intent);
    }

    /**
     * 多个设备(朋友)的信息变化, 不指定设备
     *
     * @param fields 变化的字段
     */
    public void sendDeviceChangedBroadcast(String[] fields) {
        Intent intent = new Intent(ACTION_DEVICE_CHANGED);
        // Carries no EXTRA_UDID, so a missing udid marks a change not tied to a single device.
        intent.putExtra(EXTRA_OPERATION, OPERATION_UPDATE);
        intent.putExtra(EXTRA_FIELDS, fields);
        sendBroadcast(intent);
    }

    /**
     * 首页重新加载车辆列表
     */
    public void sendRefreshHomeCar() {
        sendBroadcast(ACTION_REFRESH_HOME_CAR);
    }

    /**
     * 买保险成功后隐藏首页的保险入口
     */
    public void sendGoneInsuranceDialog() {
        sendToBoth(new Intent(ACTION_GONE_INSURANCE_DIALOG));
    }

    /**
     * 异常震动报警, 首页切换到报警的车辆
     */
    public void sendErrorVibratorDevice(String udid) {
        Intent intent = new Intent(ACTION_ERROR_VIBRATOR);
        intent.putExtra(EXTRA_UDID, udid);
        sendToBoth(intent);
    }

    /**
     * 首页的车辆界面用Context.registerReceiver注册这两个广播, 旧首页用本类注册, 所以两种方式都发送;
     * 全局广播限定在本应用内
     */
    private void sendToBoth(Intent intent) {
        // Local delivery goes first. The package is then set on a copy, which leaves the intent
        // handed to local delivery unchanged.
        sendBroadcast(intent);

        Intent global = new Intent(intent);
        // Restricts the system broadcast to receivers inside this package, so the udid and the
        // event go to this app only.
        global.setPackage(context.getPackageName());
        context.sendBroadcast(global);
    }

    /**
     * The static builders return the intent without sending it, and the caller passes it to
     * sendBroadcast. Add and remove carry only udid and operation, with no fields or values.
     */
    public static Intent newDeviceAddIntent(String udid) {
        Intent intent = new Intent(ACTION_DEVICE_CHANGED);
        intent.putExtra(EXTRA_UDID, udid);
        intent.putExtra(EXTRA_OPERATION, OPERATION_ADD);
        return intent;
    }

    public static Intent newDeviceRemoveIntent(String udid) {
        Intent intent = new Intent(ACTION_DEVICE_CHANGED);
        intent.putExtra(EXTRA_UDID, udid);
        intent.putExtra(EXTRA_OPERATION, OPERATION_REMOVE);
        return intent;
    }

    public static Intent newDeviceUpdateIntent(String udid, String field, Object value) {
        // Wraps one field and one value into one-element arrays. A value becomes its
        // String.valueOf text, e.g. 85 becomes "85", while null stays null instead of becoming the
        // text "null".
        return newDeviceUpdateIntent(udid, new String[]{field},
                new String[]{value == null ? null : String.valueOf(value)});
    }

    /**
     * @param fields 变化的字段
     * @param values 与fields一一对应的新值
     */
    public static Intent newDeviceUpdateIntent(String udid, String[] fields, String[] values) {
        // Fields and values are matched by index, so values[i] is the new value of fields[i] and
        // both arrays need the same length. Nothing here checks this.
        Intent intent = new Intent(ACTION_DEVICE_CHANGED);
        intent.putExtra(EXTRA_UDID, udid);
        intent.putExtra(EXTRA_OPERATION, OPERATION_UPDATE);
        intent.putExtra(EXTRA_FIELDS, fields);
        intent.putExtra(EXTRA_VALUES, values);
        return intent;
    }
}
