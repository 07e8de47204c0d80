/*
 * Opens the Bluetooth find-bike screen when only a udid is given. If the intent has no "bikeName"
 * extra, the name of the cached device with that udid is written into it.
 */
package com.fentarex.niu.ui.lostmode.lostmodeble;

import android.os.Bundle;

import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.lostmode.newlostmode.BluetoothFindBikeActivity;

/**
 * 丢失模式下找到车辆蓝牙后的找车界面：与 BluetoothFindBikeActivity 相同的信号强度圆环，
 * 只需要 udid，车名从缓存的设备中取。
 */
public class LostModeBLEFindCarActivity extends BluetoothFindBikeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("bikeName") == null) {
            DeviceConfig device = UserMemoryCache.getInstance().getDevice(getIntent().getStringExtra("udid"));
            if (device != null) {
                getIntent().putExtra("bikeName", device.getName());
            }
        }
        // The extra is added before the base onCreate runs, so it is already in the intent
        // whenever the base class reads it; an unknown udid leaves it unset.
        super.onCreate(savedInstanceState);
    }
}
