/*
 * ServiceConnection that LostModeMapActivityFind binds to BleService19. On connect it hands the
 * service to the activity's presenter and starts a scan in connect mode (0). On disconnect it only
 * logs.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fentarex.niu.util.Logger;

class LostModeMapActivityFindBleConnection implements ServiceConnection {

    LostModeMapActivityFind activity;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.info("LostModeMapActivityNew", "蓝牙服务创建成功");
        BleService19 bleService19 = ((BleService19.LocalBinder) iBinder).getService();
        activity.presenter.setBluetoothService(bleService19);
        activity.scanDevice(0);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.info("LostModeMapActivityNew", "蓝牙服务创建失败");
    }
}
