/*
 * Receives broadcasts and logs each action together with how many times the sync service has been
 * restarted.
 */
package com.fentarex.niu.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentarex.niu.util.Logger;

import java.util.TimerTask;

public class SyncServiceReceiver extends BroadcastReceiver {
	private final static String	TAG			= SyncServiceReceiver.class.getSimpleName();

	/**
	 * When run, restarts the sync service only if it is not running, then increments the restart
	 * counter kept by MyServiceManager, so the logged count grows with each restart.
	 */
	private TimerTask	restartTask	= new TimerTask() {

										@Override
										public void run() {
											if (!MyServiceManager.getInstance()
													.isSyncServiceRunning()) {
												Logger.debug(
														TAG,
														"同步服务停止，准备重新开启...");
												MyServiceManager serviceManager = MyServiceManager
														.getInstance();
												serviceManager.startSyncService();
												serviceManager.setSyncServiceRestartAmount(serviceManager.getSyncServiceRestartAmount() + 1);
											}
										}

									};

	@Override
	public void onReceive(Context context, Intent intent) {
		MyServiceManager serviceManager = MyServiceManager.getInstance();
		// Read only for the log line; no behaviour depends on it.
		int count = serviceManager.getSyncServiceRestartAmount();

		String action = intent.getAction();

		Logger.debug(TAG, "onReceive,action = " + action + ",service restart count =" + count);
	}
}
