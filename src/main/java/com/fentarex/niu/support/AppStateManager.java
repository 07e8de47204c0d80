/*
 * Owns app start-up. getInstance hands out the single lazily created object, initApp starts the
 * subsystems in a fixed order and only then sets a static flag, and isInitialized reads that flag.
 * Because the flag is set at the very end, a failure partway through leaves it false.
 */
package com.fentarex.niu.support;

import android.content.Context;

import com.fentarex.niu.AppConfig;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.wxapi.MyWXAPI;

/**
 * 应用状态管理<br>
 * 第一个界面创建时(BaseActivity.onCreate)执行应用的初始化; 进程被回收后重新打开界面时会再次初始化,
 * 所以isInitialized也表示应用的状态是否还在
 */
public class AppStateManager {
    private static final String TAG = AppStateManager.class.getSimpleName();

    private static AppStateManager instance = null;

    /**
     * Static, so it lives only as long as the process. It is never reset here.
     */
    private static boolean initialized = false;

    private AppStateManager() {
    }

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化网络、图片加载、数据库、打包配置、地图服务、用户缓存及各管理类
     */
    public synchronized void initApp(Context context) {
        // There is no check of initialized here, so every call reruns all steps. The caller
        // decides whether to call, e.g. by checking isInitialized first.
        long startTime = System.currentTimeMillis();
        // The application context is passed on, so none of the subsystems holds on to the calling
        // screen.
        Context appContext = context.getApplicationContext();

        // 网络请求队列和网络状况
        MyVolley.init(appContext);
        Networks.init(appContext);

        // 图片加载
        MyUIL.init(appContext);

        // 打开数据库, 第一次打开时建表
        DatabaseOpenManager.getInstance().getWritableDatabase();

        // 打包配置, 地图服务要用到其中的key
        AppConfig.init(appContext);

        // 当前地图服务
        MapApi.init(appContext);

        // 读取本地保存的活动用户到缓存
        new UserManager().makeCacheUseLocalData();

        MyServiceManager.init(appContext);
        PersonalizationManager.init(appContext);

        // 推送注册(所用SDK见PushSdkHelper)和微信API注册
        PushInterface.init(appContext);
        MyWXAPI.init(appContext);

        // This is the last statement, so an exception from any earlier step leaves the flag false.
        initialized = true;
        Logger.debug(TAG, "应用初始化耗时：" + (System.currentTimeMillis() - startTime) + "毫秒");
    }
}
