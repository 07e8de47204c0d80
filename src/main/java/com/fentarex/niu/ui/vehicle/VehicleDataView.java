/*
 * Binds the car data area of a vehicle screen to the device list held in UserMemoryCache.
 * setDefault() and set() pick a car, record it as the selected one and fill the text views.
 * switchToPrev() and switchToNext() only return a neighbour from the cached list, and the caller
 * passes it to set(). It also binds BleService, asks for Bluetooth to be turned on, and starts a
 * scan for the current car that updates the Bluetooth status text. Two teardown calls exist:
 * destroy() stops the scan and onDestory() unbinds the service.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.VehicleInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.BleService;
import com.fentarex.niu.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版车辆页的数据区：车名、电量、上次行程、剩余里程、锁车状态、消息图标和蓝牙状态；
 * 在车辆之间前后切换，扫描当前车辆的蓝牙。第一次有车时通知界面显示引导。
 */
public class VehicleDataView {

    private final Activity activity;
    private final View root;
    /**
     * Receives the one-time calls to start the guide and show the insurance dialog made in
     * setDefault().
     */
    private final DataViewInterface callback;
    private DeviceConfig device;
    private BleService bleService;
    private ServiceConnection connection;
    /**
     * Makes setDefault() call the guide and dialog callbacks only once per instance, on the first
     * call that finds at least one car.
     */
    private boolean guideStarted;
    /** 切换车辆过程中为 true，界面选中新车后清除 */
    public boolean mSwitchFlag;

    public VehicleDataView(Activity activity, View root, DataViewInterface callback) {
        this.activity = activity;
        this.root = root;
        this.callback = callback;
    }

    /** 当前缓存的车辆列表（车辆图片翻页用） */
    public static List<DeviceConfig> getDevicesWithAdd() {
        // Returns a new list, so the caller can keep or change it without touching the cache's own
        // list.
        return new ArrayList<DeviceConfig>(UserMemoryCache.getInstance().getDevices());
    }

    /**
     * 显示选中的车辆（没有选中时第一辆）；没有车时返回 null。第一次有车时开始引导
     */
    public DeviceConfig setDefault() {
        List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
        // With no cars the current device becomes null and the guide is not started;
        // startBleScanDevice() then returns at once.
        if (devices == null || devices.isEmpty()) {
            device = null;
            return null;
        }
        DeviceConfig selected = UserMemoryCache.getInstance().getSelectedDevice();
        set(selected != null && getIndex(selected) >= 0 ? selected : devices.get(0));
        if (!guideStarted) {
            guideStarted = true;
            callback.dataGuideView();
            callback.showInsuranceDialog();
        }
        return device;
    }

    /**
     * The device must not be null; every field shown is read from it without a null check. Missing
     * battery, mileage or lock values appear as "0" or as the unlocked text.
     */
    public void set(DeviceConfig device) {
        this.device = device;
        // Set on every call, including the first one from setDefault(); the screen clears it once
        // it has selected the new car.
        mSwitchFlag = true;
        UserMemoryCache.getInstance().setSelectedDevice(device);
        ((TextView) root.findViewById(R.id.vehicle_tvName)).setText(device.getName());
        boolean hasBattery = device.getBattery() != null;
        root.findViewById(R.id.vehicle_remainWrapper).setVisibility(hasBattery ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.vehicle_remainNoneWrapper).setVisibility(hasBattery ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(R.id.vehicle_tvBattery)).setText(hasBattery ? device.getBattery().toString() : "0");
        VehicleInfo ebike = device.getEbike();
        ((TextView) root.findViewById(R.id.vehicle_tvLastMile)).setText(ebike == null || ebike.getLastMile() == null ? "0" : ebike.getLastMile().toString());
        ((TextView) root.findViewById(R.id.vehicle_tvMile)).setText(ebike == null || ebike.getMileage() == null ? "0" : ebike.getMileage().toString());
        ((TextView) root.findViewById(R.id.vehicle_tvLock)).setText(ebike != null && ebike.getLock() != null && ebike.getLock() == 10 ? "远程锁车" : "远程解锁");
        ((TextView) root.findViewById(R.id.vehicle_tvAddress)).setText(device.getAddress());
        setMessage();
    }

    public int getIndex(DeviceConfig config) {
        return UserMemoryCache.getInstance().getDeviceIndex(config);
    }

    public DeviceConfig switchToPrev(DeviceConfig current) {
        List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
        int index = getIndex(current);
        // Returns null when the current car is first in the list, or is not in the list (index
        // -1).
        return index > 0 ? devices.get(index - 1) : null;
    }

    public DeviceConfig switchToNext(DeviceConfig current) {
        List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
        int index = getIndex(current);
        // Returns null when the current car is last or is not in the list. For example, with three
        // cars and index 2, 2 < 2 is false, so the result is null.
        return index >= 0 && index < devices.size() - 1 ? devices.get(index + 1) : null;
    }

    public void setMessage() {
        ImageView message = (ImageView) root.findViewById(R.id.vehicle_ivMessage);
        message.setImageResource(UserMemoryCache.getInstance().getUnreadMessageAmount() > 0
                ? R.drawable.home_message_new_icon : R.drawable.home_message_defult_icon);
    }

    /** 0 未连接 1 扫描中 2 找到车辆 */
    public void setBleStatus(int status) {
        TextView text = (TextView) root.findViewById(R.id.vehicle_tvBle);
        if (status == 2) {
            text.setText("蓝牙已连接");
        } else if (status == 1) {
            text.setText("蓝牙搜索中");
        } else {
            text.setText("蓝牙未连接");
        }
    }

    public boolean bleIsEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** 蓝牙未打开时请求打开（结果由界面 onActivityResult 的请求码1处理） */
    public void bleScanDevice() {
        // The request is made only when the version check passes, the device has a Bluetooth
        // adapter and Bluetooth is off; the answer arrives in the activity's onActivityResult with
        // request code 1.
        if (BLETools.getInstance().judgmentVersion() && BluetoothAdapter.getDefaultAdapter() != null && !bleIsEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    }

    public void bindBleService() {
        // A non-null connection means a binding is already in progress or active, so repeated
        // calls bind only once. onDestory() clears it so the service can be bound again.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service is usable only after this callback runs; until then, and after a
                // disconnect, bleService is null.
                bleService = ((BleService.LocalBinder) service).getService();
                bleService.initialize();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bleService = null;
            }
        };
        activity.bindService(new Intent(activity, BleService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** 扫描当前车辆的蓝牙广播 */
    public void startBleScanDevice() {
        // The scan runs only for a car with bluetooth_support equal to 1, with Bluetooth on and
        // the version check passed; in every other case the status text is left as it is.
        if (device == null || device.getBluetooth_support() != 1 || !bleIsEnabled() || !BLETools.getInstance().judgmentVersion()) {
            return;
        }
        // The udid is captured here so later callbacks can tell whether the scanned car is still
        // the current one.
        final String udid = device.getUdid();
        setBleStatus(1);
        // The sign is the MD5 of the udid, the current time in whole seconds and a fixed suffix
        // string, so it changes each second.
        String sign = MD5Util.getMD5String(udid + System.currentTimeMillis() / 1000 + "YOUR_BLE_SIGN_SALT");
        BLETools.getInstance().getTestSpecificData(activity, udid, sign, new BLETools.DeviceCallback() {
            @Override
            public void onScanResult(ScanResult scanResult) {
                // A late result for a car that has since been switched away from is ignored, so
                // the status does not show a connection to the wrong car.
                if (device != null && udid.equals(device.getUdid())) {
                    setBleStatus(2);
                }
            }

            @Override
            public void onGetManufacturers(String manufacturer, String deviceUdid) {
                // The same callback object is passed on to startScan, so onScanResult above also
                // handles the results of that scan. If the scan cannot start, the status goes back
                // to not connected.
                if (!BLETools.getInstance().startScan(manufacturer, this)) {
                    setBleStatus(0);
                }
            }

            @Override
            public void getWriteCmd(String cmd) {
            }

            @Override
            public void getTestData(String data) {
            }
        });
    }

    /** 界面销毁时停止扫描 */
    public void destroy() {
        BLETools.getInstance().stopScan();
    }

    /** 解除蓝牙服务的绑定 */
    public void onDestory() {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
    }
}
