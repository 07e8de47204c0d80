/*
 * The Application subclass: onCreate stores it in a static field, so getInstance returns null
 * before the platform has created it. It also keeps the activities opened in one flow until exit
 * finishes them all together. Added activities are held in the list until exit clears it.
 */
package com.fentarex.niu;

import android.app.Activity;
import android.app.Application;

import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Application, 全局上下文<br>
 * 初始化(网络、数据库、用户缓存等)由AppStateManager.initApp完成, 在第一个界面创建时执行
 */
public class AppContext extends Application {
    private static final String TAG = AppContext.class.getSimpleName();

    private static AppContext instance = null;

    /**
     * 一个业务流程(买保险、丢失模式等)中打开的界面, 流程结束时用exit一起关闭
     */
    private List<Activity> activities = new ArrayList<Activity>();

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.debug(TAG, "onCreate");
    }

    /**
     * 存储该Activity，在退出流程时一同退出
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭流程中记录的所有界面, 不结束进程, 调用者可以接着打开其它界面
     */
    public void exit() {
        for (Activity activity : activities) {
            // Activities already finishing are skipped. The list is emptied afterwards, so a
            // second exit does nothing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
