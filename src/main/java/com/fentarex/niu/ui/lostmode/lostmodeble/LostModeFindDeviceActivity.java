/*
 * Searches for the lost bike over Bluetooth LE. Through BLETools it first asks the server for the
 * bike's advertisement data, then scans at low latency until an advertisement's first manufacturer
 * data matches. On a match it opens LostModeBLEFindCarActivity for the same udid and finishes.
 * startScan runs once from onCreate, but the scan itself starts later, from the asynchronous
 * onGetManufacturers callback. leScanner and scanCallback hold the running scan, so the stop
 * button, onDestroy and a match can all end it through stopScan.
 */
package com.fentarex.niu.ui.lostmode.lostmodeble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 丢失模式下用蓝牙搜索车辆：向服务器取车辆的蓝牙厂商数据，扫描周围的广播，
 * 找到这辆车后进入蓝牙找车界面（LostModeBLEFindCarActivity）。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LostModeFindDeviceActivity extends CommonActivity {
    static final String TAG = LostModeFindDeviceActivity.class.getSimpleName();

    private String udid;
    private TextView msgView;
    private BluetoothLeScanner leScanner;
    /**
     * Set only while a scan started by this instance runs; stopScan clears it, so a second stop
     * does nothing.
     */
    private ScanCallback scanCallback;

    public LostModeFindDeviceActivity() {
        super(TAG, R.string.ble_find_bike_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_mode_find_device_activity);
        udid = getIntent().getStringExtra("udid");
        msgView = (TextView) findViewById(R.id.tv_find_device_msg);
        Button stopButton = (Button) findViewById(R.id.btn_find_device_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScan();
                finish();
            }
        });
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
    }

    private void stopScan() {
        // Both are set only after the server has answered, so a stop before then has no scan to
        // end.
        if (leScanner != null && scanCallback != null) {
            leScanner.stopScan(scanCallback);
            scanCallback = null;
        }
    }

    private void startScan() {
        final BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Service.BLUETOOTH_SERVICE)).getAdapter();
        // With Bluetooth off, no request is sent and only the off message shows; turning Bluetooth
        // on later does not restart the search.
        if (!adapter.isEnabled()) {
            msgView.setText(R.string.lost_mode_find_device_off);
            return;
        }
        msgView.setText(R.string.lost_mode_find_device_searching);
        // The sign is the MD5 of the udid, the current Unix time in seconds and a fixed suffix, so
        // it changes every second.
        long time = System.currentTimeMillis() / 1000;
        String sign = MD5Util.getMD5String(udid + time + "YOUR_SIGN_SECRET");
        BLETools.getInstance().getTestSpecificData(this, udid, sign, new BLETools.DeviceCallback() {
            @Override
            public void onScanResult(ScanResult scanResult) {
            }

            @Override
            public void onGetManufacturers(final String manufacturer, String second) {
                // The answer can arrive after this instance is destroyed, for example after a
                // rotation recreated it. A scan started then would be left running with nothing to
                // stop it, so a destroyed instance ignores the answer.
                if (TextUtils.isEmpty(manufacturer) || isDestroyed()) {
                    return;
                }
                // An empty filter list lets every advertisement through; matching is done in
                // onScanResult.
                List<ScanFilter> filters = new ArrayList<>();
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                leScanner = adapter.getBluetoothLeScanner();
                // The callback is stored as it is passed, so stopScan stops exactly this scan.
                leScanner.startScan(filters, settings, scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        // Results without a scan record or manufacturer data cannot be compared
                        // and are skipped.
                        if (result.getScanRecord() == null) {
                            return;
                        }
                        SparseArray<byte[]> data = result.getScanRecord().getManufacturerSpecificData();
                        if (data == null || data.size() == 0) {
                            return;
                        }
                        // The first four characters of the server's value are dropped, and the
                        // rest is compared, ignoring case, with the hex of the first
                        // manufacturer-specific entry. The test server answers "ffff" plus the
                        // car's data, so only the data is compared.
                        if (manufacturer.substring(4).equalsIgnoreCase(MD5Util.bytesToHex(data.valueAt(0)))) {
                            Logger.info(TAG, "找到了指定的设备 - RSSI:" + result.getRssi());
                            // Stopping before the next screen starts prevents later matching
                            // results from opening it a second time.
                            stopScan();
                            Intent intent = new Intent(LostModeFindDeviceActivity.this, LostModeBLEFindCarActivity.class);
                            intent.putExtra("udid", udid);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void getWriteCmd(String cmd) {
            }

            @Override
            public void getTestData(String data) {
            }
        });
    }
}
