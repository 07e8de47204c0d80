/*
 * Once Android connects BleService19 for the find-bike activity, hands the service to that
 * activity's presenter and starts RSSI reading.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fentarex.niu.util.Logger;

class BluetoothFindBikeServiceConnection implements ServiceConnection{

    /**
     * Must be set before bindService, since onServiceConnected reads it.
     */
    BluetoothFindBikeActivity activity;
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info(BluetoothFindBikeActivity.logTag,"找车 蓝牙服务创建成功");
        BleService19.LocalBinder binder = (BleService19.LocalBinder)service;
        BleService19  bleService = binder.getService();
        activity.presenter.setBleService(bleService);
        activity.presenter.readRssi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service connection is lost; the presenter is not told.
        Logger.info(BluetoothFindBikeActivity.logTag,"找车 蓝牙服务创建失败");
    }
}
