/*
 * Passes the bound BleService19 on to the activity: on connection it casts the binder to
 * LocalBinder, gives the service to the activity's presenter and starts a tag-0 scan, so a
 * matching bike is connected through the presenter. The activity field must be set before binding;
 * disconnection is only logged.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fentarex.niu.util.Logger;

class LostModeServiceConnection implements ServiceConnection{
    LostModeMapActivityNew activity;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info("LostModeMapActivityNew", "蓝牙服务创建成功");
        BleService19.LocalBinder localBinder = (BleService19.LocalBinder) service;
        BleService19 bluetoothService = localBinder.getService();
        activity.presenter.setBluetoothService(bluetoothService);
        activity.scanBleDevice(0);//搜寻蓝牙设备
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("LostModeMapActivityNew", "蓝牙服务创建失败");
    }
}
