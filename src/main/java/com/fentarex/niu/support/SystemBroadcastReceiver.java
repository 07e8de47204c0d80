/*
 * Uses any system broadcast to keep syncing alive for a logged-in user. It does nothing without
 * cached user data, starts SyncService if it is not running, and otherwise triggers a data sync
 * when the device is unlocked.
 */
package com.fentarex.niu.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentarex.niu.SyncService;
import com.fentarex.niu.support.data.SyncDataRequest;
import com.fentarex.niu.util.Logger;

/**
 * 接收系统广播
 * 
 */
public class SystemBroadcastReceiver extends BroadcastReceiver {
	private final static String	TAG	= SystemBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug(TAG, "onReceive, action = " + action);
		
		UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
		if (userMemoryCache == null || userMemoryCache.getUser() == null) {
			Logger.debug(TAG, "没有用户数据，不执行操作");
			return;
		}
		
		// The service is started through the application context, which outlives this receiver's
		// short onReceive call.
		if (!MyServiceManager.isServiceRunning(context.getApplicationContext(),
				SyncService.class.getName())) {
			Logger.debug(TAG, "SyncService未启动");
			Intent syncService = new Intent(context.getApplicationContext(), SyncService.class);
			context.getApplicationContext().startService(syncService);
		} else {
			Logger.debug(TAG, "SyncService已启动");
			// ACTION_USER_PRESENT arrives when the user unlocks the device; other actions only
			// confirm that the service is running.
			if(Intent.ACTION_USER_PRESENT.equals(action)){
				SyncDataRequest.getInstance().startSync();
			}
		}
	}
}
