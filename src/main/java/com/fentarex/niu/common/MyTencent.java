/*
 * Holds one shared QQ SDK instance that init creates on demand, getInstance returns and
 * releaseResource drops; all three are synchronized on the class.
 */
package com.fentarex.niu.common;

import android.content.Context;

import com.fentarex.niu.AppConfig;
import com.fentarex.niu.util.Logger;
import com.tencent.tauth.Tencent;

/**
 * 应用共用的QQ SDK实例(分享用)：先init，用完releaseResource
 */
public class MyTencent {

    private static final String TAG = MyTencent.class.getSimpleName();

    private static Tencent tencent = null;

    /**
     * 用应用的QQ AppId创建SDK实例
     *
     * @return false 表示SDK不可用
     */
    public static synchronized boolean init(Context context) {
        // An earlier failed attempt leaves the field null, so the next init tries again.
        if (tencent == null) {
            tencent = Tencent.createInstance(AppConfig.getInstance().getQQAppid(), context);
        }
        if (tencent == null) {
            Logger.warn(TAG, "Tencent instance not created");
            return false;
        }
        return true;
    }

    public static synchronized Tencent getInstance() {
        return tencent;
    }

    public static synchronized void releaseResource() {
        // From here on, getInstance returns null until init runs again.
        tencent = null;
    }
}
