/*
 * Reads and writes one private preferences file. Per-user keys append the user id to a fixed
 * prefix, so each user keeps separate values. putString writes synchronously with commit, while
 * the per-user setters use apply, which returns before the data reaches disk. Methods without a
 * Context use AppContext.getInstance, so the Application must already exist.
 */
package com.fentarex.niu;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentarex.niu.support.UserMemoryCache;

/**
 * 应用配置文件"niu"的读写, 以及按用户区分的配置项的key
 */
public class SharedPreferencesConst {

    private static final String NAME = "niu";

    private static final String KEY_SELECTED_DEVICE = "selected_device_";

    private static final String KEY_MY_LOCATION_SYNC_BREAKPOINT = "my_location_sync_breakpoint_";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE restricts the file to this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回null
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // commit blocks until the write finishes, unlike apply used below.
        editor.commit();
    }

    /**
     * 新手指引是否已看过, 按当前登录用户分别记录
     */
    public static String getNewerGuideKey(String name) {
        // Example: name "home" for user 42 gives "home_42". The user cache must hold the current
        // uid at call time.
        return name + "_" + UserMemoryCache.getInstance().getUid();
    }

    /**
     * 保存用户在首页选中的设备
     */
    public static void saveSelectedDevice(String uid, String udid) {
        SharedPreferences.Editor editor = getPreferences(AppContext.getInstance()).edit();
        // The key is the prefix plus uid, e.g. selected_device_42, so each user keeps a separate
        // choice.
        editor.putString(KEY_SELECTED_DEVICE + uid, udid);
        editor.apply();
    }

    /**
     * 保存本机位置的同步断点, 登录后读回到本机设备上
     */
    public static void updateMyLocationSyncBreakpoint(String uid, int breakpoint) {
        SharedPreferences.Editor editor = getPreferences(AppContext.getInstance()).edit();
        editor.putInt(KEY_MY_LOCATION_SYNC_BREAKPOINT + uid, breakpoint);
        editor.apply();
    }

    /**
     * 没有保存过时返回0, 即从头同步
     */
    public static int getMyLocationSyncBreakpoint(String uid) {
        // Returns 0 for a uid with nothing saved.
        return getPreferences(AppContext.getInstance()).getInt(KEY_MY_LOCATION_SYNC_BREAKPOINT + uid, 0);
    }
}
