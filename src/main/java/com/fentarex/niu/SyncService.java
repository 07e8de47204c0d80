/*
 * Runs the sync work on a repeating timer on a Handler. Every start command syncs at once and
 * schedules the next run, each run reschedules itself, and a tracing-change broadcast restarts the
 * timer. Step detection runs from onCreate to onDestroy. With no logged-in user the service stops
 * itself, which ends the chain. START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package com.fentarex.niu;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.StepDetect;
import com.fentarex.niu.support.StepUpload;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.SyncDataRequest;
import com.fentarex.niu.util.Logger;

/**
 * 后台数据同步服务：启动时同步一次，之后按设备汇报间隔定时同步，并负责计步和计步数据上传
 */
public class SyncService extends Service {
    private final static String TAG = SyncService.class.getSimpleName();

    private final static String ACTION_DEVICE_TRACING_CHANGED = "com.fentarex.niu.intent.action.DEVICE_TRACING_CHANGED";

    private Handler handler;

    /**
     * Calls doSync, which posts this task again; this forms the repeating chain.
     */
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            doSync();
        }
    };

    /** 追踪状态变化后同步链已中断，按新的间隔重启定时时钟 */
    private BroadcastReceiver tracingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "追踪状态变化，重启定时时钟");
            // Only reschedules with the new interval; it does not sync right away.
            scheduleNextSync();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        // Created in onCreate on the main thread, so all sync timing runs on the main looper.
        handler = new Handler();
        // Registered here and removed in onDestroy, so the receiver is active only while the
        // service exists.
        BroadcastManager.getInstance().registerReceiver(tracingReceiver, ACTION_DEVICE_TRACING_CHANGED);
        StepDetect.getInstance().start();
    }

    /**
     * MyServiceManager.startSyncService在设备频率变化时会再次调用，此时立即同步并按新的间隔重新计时
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        // Every start, including repeated ones, syncs now and restarts the timer.
        doSync();
        return START_STICKY;
    }

    private void doSync() {
        // Any pending run is dropped first, so an early sync never leaves two timers running.
        handler.removeCallbacks(syncTask);
        if (UserMemoryCache.getInstance().getUser() == null) {
            Logger.debug(TAG, "没有用户数据，停止同步服务");
            // Stops without scheduling, which ends the chain; onDestroy then stops the sync and
            // step detection.
            stopSelf();
            return;
        }

        SyncDataRequest.getInstance().startSync();
        StepUpload.getInstance().upload();
        scheduleNextSync();
    }

    private void scheduleNextSync() {
        // Clearing first keeps at most one run pending when the timer and the broadcast both
        // reschedule.
        handler.removeCallbacks(syncTask);
        long interval = getSyncInterval();
        Logger.debug(TAG, "下次同步在" + interval + "毫秒后");
        handler.postDelayed(syncTask, interval);
    }

    /**
     * 有设备处于追踪模式时为SYNC_TRACE_INTERVAL_MILLIS；否则取设备最短的汇报间隔（秒），
     * 限制在SYNC_MIN_INTERVAL_MILLIS和SYNC_MAX_INTERVAL_MILLIS之间
     */
    private long getSyncInterval() {
        long interval = Constants.SYNC_MAX_INTERVAL_MILLIS;
        for (DeviceConfig device : UserMemoryCache.getInstance().getDevices()) {
            // Any device with mode 1 returns the trace interval at once, ignoring the other
            // devices' rates.
            if (device.getMode() != null && device.getMode() == 1) {
                return Constants.SYNC_TRACE_INTERVAL_MILLIS;
            }
            // The rate is in seconds; multiplying by 1000L gives long milliseconds, e.g. rate 60
            // gives 60000. The smallest rate below the maximum wins.
            if (device.getRate() != null && device.getRate() * 1000L < interval) {
                interval = device.getRate() * 1000L;
            }
        }
        // Raised to the minimum if shorter; with no devices the maximum is used.
        return Math.max(interval, Constants.SYNC_MIN_INTERVAL_MILLIS);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        handler.removeCallbacks(syncTask);
        BroadcastManager.getInstance().unregisterReceiver(tracingReceiver);
        SyncDataRequest.getInstance().stopSync();
        StepDetect.getInstance().stop();
        super.onDestroy();
    }
}
