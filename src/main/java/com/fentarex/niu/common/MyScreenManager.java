/*
 * Lazily created singleton that tracks activities in two collections. The stack is filled by
 * pushActivity and emptied by finishActivityOnDestroy, and the running list is kept by
 * pushRunningActivity and removeRunningActivity. Every method except getDensity is synchronized on
 * the one instance, so lifecycle callbacks and lookups see a consistent stack. Lookups scan from
 * the top so the newest instance wins, and the finish methods both call finish and drop activities
 * from the stack.
 */
package com.fentarex.niu.common;

import android.app.Activity;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 界面堆栈管理<br>
 * 记录已创建(onCreate到onDestroy)的界面, 以及正在显示(onStart到onStop)的界面<br>
 * 应用初始化之前就会用到(WelcomeActivity), 所以不需要初始化
 */
public class MyScreenManager {
    private static final String TAG = MyScreenManager.class.getSimpleName();

    private static MyScreenManager instance = null;

    /**
     * 已创建的界面, 栈顶为最后创建的界面
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * 正在显示的界面
     */
    private final List<Activity> runningActivities = new ArrayList<Activity>();

    private MyScreenManager() {
    }

    /**
     * Synchronized so that two first callers cannot create two managers.
     */
    public static synchronized MyScreenManager getInstance() {
        if (instance == null) {
            instance = new MyScreenManager();
        }
        return instance;
    }

    /**
     * 界面创建时入栈
     */
    public synchronized void pushActivity(Activity activity) {
        // add appends at the end, which Stack treats as the top, so getTopActivity and
        // findActivity see the newest activity first.
        activityStack.add(activity);
        Logger.debug(TAG, "pushActivity: " + activity.getClass().getSimpleName() + ", size = " + activityStack.size());
    }

    /**
     * 界面销毁时出栈, 界面已经在结束, 不再调用finish
     */
    public synchronized void finishActivityOnDestroy(Activity activity) {
        // Removing an activity that finishActivity or finishAllActivities already dropped does
        // nothing.
        activityStack.remove(activity);
        runningActivities.remove(activity);
        Logger.debug(TAG, "finishActivityOnDestroy: " + activity.getClass().getSimpleName() + ", size = " + activityStack.size());
    }

    /**
     * 关闭某一类的所有界面
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Uses the iterator so matching entries can be removed during the scan; equals on the
        // class does not match subclasses.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有界面
     */
    public synchronized void finishAllActivities() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so getTopActivity and hasAnyActivity report nothing even before the
        // finished activities reach onDestroy.
        activityStack.clear();
        runningActivities.clear();
    }

    /**
     * 找到最后打开的某一类界面, 没有时返回null
     */
    public synchronized Activity findActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Re-enters the same monitor through findActivity, which Java allows for synchronized methods.
     */
    public synchronized boolean existActivity(Class<?> cls) {
        return findActivity(cls) != null;
    }

    /**
     * 栈顶界面, 没有界面时返回null
     */
    public synchronized Activity getTopActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.peek();
    }

    public synchronized boolean hasAnyActivity() {
        return !activityStack.isEmpty();
    }

    /**
     * 界面显示时记录
     */
    public synchronized void pushRunningActivity(Activity activity) {
        // The contains check keeps an activity listed only once when it is shown again.
        if (!runningActivities.contains(activity)) {
            runningActivities.add(activity);
        }
    }

    /**
     * 界面不再显示时移除
     */
    public synchronized void removeRunningActivity(Activity activity) {
        runningActivities.remove(activity);
    }

    /**
     * 屏幕密度
     */
    public float getDensity() {
        // Not synchronized; reads the display metrics of AppContext rather than those of any
        // tracked activity.
        return AppContext.getInstance().getResources().getDisplayMetrics().density;
    }
}
