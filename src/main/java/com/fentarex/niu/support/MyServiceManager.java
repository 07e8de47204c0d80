/*
 * Process-wide singleton that starts and stops SyncService through the Context passed to init. It
 * also checks through ActivityManager whether that service is listed as running. init must be
 * called first, otherwise getInstance logs a warning and returns null. The restart counter and
 * SYNC_SERVICE_RESTART_MAX are only stored here; nothing in this class compares them.
 */
package com.fentarex.niu.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.fentarex.niu.SyncService;
import com.fentarex.niu.util.Logger;

import java.util.List;

public class MyServiceManager {
    private static final String tag = MyServiceManager.class.getSimpleName();

    public static final int SYNC_SERVICE_RESTART_MAX = 3;

    private static MyServiceManager instance = null;

    private Context context = null;
    private int syncServiceRestartAmount = 0;
    /**
     * Set true by startSyncService and never reset in this class, so stopping the service leaves
     * it true.
     */
    private boolean syncServiceStarted = false;


    private MyServiceManager() {
    }

    /**
     * Only the first call takes effect; later calls with another Context are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new MyServiceManager();
            instance.context = context;
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }


    public static MyServiceManager getInstance() {
        if (instance == null) {
            Logger.warn(tag, "MyServiceManager is null");
        }
        return instance;
    }

    public boolean isSyncServiceRunning() {
        return isServiceRunning(context, SyncService.class.getName());
    }

    public boolean isSyncServiceHasStarted() {
        return syncServiceStarted;
    }

    public void restartSyncService() {
        // Stop then start; with no cached user the service ends up stopped.
        stopSyncService();
        startSyncService();
    }

    public void startSyncService() {
        // Without a user in UserMemoryCache nothing is started and syncServiceStarted keeps its
        // value.
        if (UserMemoryCache.getInstance().getUser() == null) {
            return;
        }
        Intent syncIntent = new Intent(context, SyncService.class);
        context.startService(syncIntent);
        syncServiceStarted = true;
    }

    public void stopSyncService() {
        Intent syncIntent = new Intent(context, SyncService.class);
        context.stopService(syncIntent);
    }


    public void setSyncServiceRestartAmount(int amount) {
        syncServiceRestartAmount = amount;
    }

    public int getSyncServiceRestartAmount() {
        return syncServiceRestartAmount;
    }


    public static boolean isServiceRunning(Context context,String serviceClassName){
        ActivityManager myManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are scanned, matched by fully qualified class name; a
        // service beyond those 30 reports false.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        if (runningService.size()>0){
            for (int i=0;i<runningService.size();i++){
                if (runningService.get(i).service.getClassName().equals(serviceClassName)){
                    return true;
                }
            }
        }
        return false;
    }
}
