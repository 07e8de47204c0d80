/*
 * Base for the app's activities: onCreate reinitializes app state if needed, registers the
 * activity with MyScreenManager and builds a fling detector that finishes the screen on a
 * rightward swipe. Lifecycle hooks keep MyScreenManager's running list and PushOpener in step, and
 * onDestroy cancels network requests tagged with the class name. It also offers rate-limited
 * toasts, a lazily made status-bar tint manager and a check for restarts after the process was
 * killed.
 */
package com.fentarex.niu.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.support.AppStateManager;
import com.fentarex.niu.support.PushOpener;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

/**
 * activity基类，所有activity都应该继承它
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Fixed tag for this class's own logs; mTag is the per-instance tag that subclasses can set
     * through the String constructor and read with getTag.
     */
    private static String TAG = BaseActivity.class.getSimpleName();

    private String mTag = BaseActivity.class.getSimpleName();

    private SystemBarTintManager mSystemBarTintManager = null;

    GestureDetector detector;

    private boolean mSlideFinishEnable = true;

    private String toastTip;

    /**
     * getClass is resolved at runtime, so this holds the concrete subclass name used in the resume
     * and pause logs.
     */
    private String childClassName = getClass().getSimpleName();

    public BaseActivity() {
    }

    public BaseActivity(String mTag) {
        this.mTag = mTag;
    }

    protected void createGestureDetector() {
        GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            // Finishes only when the finger ends more than 240 pixels right of where it started;
            // for example, 100 to 400 gives 300 and closes the screen. Returning false leaves the
            // event for other handlers.
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (!mSlideFinishEnable) {
                    return false;
                }

                float x=start.getX();
                if(end.getX() - x > 240 && Math.abs(velocityX) > 0){
                    BaseActivity.this.finish();
                    // Called after finish so that this exit transition replaces the default
                    // animation.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                return false;
            }
        };
        detector = new GestureDetector(this, onGestureListener);
    }

    protected String getTag() {
        return this.mTag;
    }

    protected void showToast(String msg, int duration) {
        ToastCompat.makeText(this, msg, duration).show();
    }

    protected void showToast(int resId, int duration) {
        ToastCompat.makeText(this, getResources().getString(resId), duration).show();
    }

    /**
     * Static, so the 2000 ms gap applies across all activities: a toast shown at 10,000 ms blocks
     * another until 12,000 ms.
     */
    private static long preTime = 0;

    /**
     * Blank tips are dropped, and any tip arriving within 2000 ms of the last shown one is
     * skipped, not queued.
     */
    public void showToast(String tip) {
        if (!StringUtils.isBlank(tip) && !tip.equals(toastTip)) {
            long time = System.currentTimeMillis();

            if((time - preTime) >= 2000) {
                ToastCompat.makeText(this, tip, Toast.LENGTH_SHORT).show();
                preTime = time;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleOnCreate returns true in every case here, so every activity gets the gesture
        // detector.
        if(handleOnCreate(savedInstanceState, R.color.niu_status_bar_bg)) {
            createGestureDetector();
        }
    }

    protected void setSlideFinishEnable(boolean enable) {
        this.mSlideFinishEnable = enable;
    }

    /**
     * Feeds each touch to the detector before normal dispatch, so swipes are seen even when a
     * child view consumes the event; the detector's result does not change the return value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (detector != null) {
            detector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * When AppStateManager is not initialized, the app is set up again first; then the activity is
     * pushed onto MyScreenManager's stack.
     */
    private boolean handleOnCreate(Bundle savedInstanceState, Integer statusBarColorRes) {

        if (!AppStateManager.isInitialized()) {
            Logger.debug(TAG,
                    "应用被杀死，重新初始化，activity = " + String.valueOf(getClass()));
            AppStateManager.getInstance().initApp(this);
        }

        // 堆栈式管理
        MyScreenManager.getInstance().pushActivity(this);

        return true;
    }

    /**
     * Built on the first call with the app's status-bar color and reused afterwards.
     */
    public SystemBarTintManager getSystemBarTintManager() {
        if(mSystemBarTintManager == null) {
            mSystemBarTintManager = UIHelper.setStatusBarBackground(this, R.color.niu_status_bar_bg);
        }
        return mSystemBarTintManager;
    }

    /**
     * Tags requests with the full class name, the same string that onDestroy passes to
     * MyVolley.cancelAllRequest.
     */
    protected RequestTemplate newRequestTemplate() {
        String tag = getClass().getName();
        return new RequestTemplate(tag);
    }

    protected void setBackOnClickListener(View btnBack) {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 当app被杀死时，必须调用该方法来判断
     *
     * @return <li>true:app被杀死 <li>false:正常
     */
    protected boolean handleActivityWhenProcessKilled(Bundle savedInstanceState) {
        return handleActivityWhenProcessKilled(this, savedInstanceState);
    }

    /**
     * The do-while(false) only gives an early exit via break. When app state is uninitialized, the
     * activity is finished and true is returned; if there is saved state, it also asks
     * ActivityManager to kill the package's background processes. Otherwise false is returned and
     * nothing happens.
     */
    private boolean handleActivityWhenProcessKilled(Activity activity, Bundle savedInstanceState) {
        boolean killed = false;
        do {

            // 避免出现抛出异常的情况，应用重启时，在启动activity的前面加入此代码判断应用是否需要重启
            if (!AppStateManager.isInitialized()) {

                // 有保存的东西，app被回收掉了，重启应用
                if (savedInstanceState != null) {
                    // 这里重启进程会在下次回到应用是才会生效
                    // 因此需要在这里直接finish（），因为onSaveInstanceState时已经把当前的activity添加到了InstanceState中
                    // 在下次回到该应用才会恢复该activity
                    Logger.info(getClass().getSimpleName(), "handleActivityWhenProcessKilled call");
                    Logger.info(getClass().getSimpleName(), "kill process id = " + android.os.Process.myPid());

                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.killBackgroundProcesses("com.fentarex.niu");

                    activity.finish();
                } else {
                    Logger.info(getClass().getSimpleName(), "handleActivityWhenProcessKilled call finish");
                    activity.finish();
                }
                killed = true;
                break;
            }
        } while (false);
        return killed;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "界面是不是消失掉了：      onStart " + getClass().getSimpleName());
        // Paired with removeRunningActivity in onStop, so each start is matched by a removal.
        MyScreenManager.getInstance().pushRunningActivity(this);
        Logger.debug(TAG, "界面是不是消失掉了：      onStart " + getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "界面是不是消失掉了：      onStop " + getClass().getSimpleName());
        MyScreenManager.getInstance().removeRunningActivity(this);
        Logger.debug(TAG, "界面是不是消失掉了：      onStop " + getClass().getSimpleName());
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("TZLBASE","onResume: ");
        // Each resume hands this activity to PushOpener's two resume hooks.
        PushOpener.getInstance().openOnResume(this);
        PushOpener.getInstance().openErrorVibratorOnResume(this);

        Log.i("TalkingTest","onResume: " + childClassName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("TalkingTest","onPause: " + childClassName);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests before super.onDestroy, using the class-name tag shared with
        // newRequestTemplate, then lets MyScreenManager drop the activity.
        String tag = getClass().getName();
        MyVolley.cancelAllRequest(tag);

        MyScreenManager.getInstance().finishActivityOnDestroy(this);
        Logger.debug(tag, "onDestroy");

        super.onDestroy();
    }

    /**
     * Resets the configuration to defaults on every call and applies it to the Resources, so
     * system settings such as font scale are replaced by default values for all lookups, including
     * those in showToast(int, int).
     */
    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
