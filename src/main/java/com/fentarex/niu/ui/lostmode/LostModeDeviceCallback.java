/*
 * Starts a Bluetooth LE scan once a manufacturer string arrives. When an advertisement's first
 * manufacturer-specific data entry matches that string, it opens LostModeBLEFindCarActivity and
 * closes the owning LostModeMapActivity. The scanner and its callback are stored on the activity
 * so that the activity's onDestroy can stop the scan. The activity's findingDevice flag decides
 * whether a scan result is acted on or the scan is stopped.
 */
package com.fentarex.niu.ui.lostmode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.lostmode.lostmodeble.LostModeBLEFindCarActivity;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity and adapter fields must be assigned before onGetManufacturers runs, because it
 * dereferences both without a null check.
 */
class LostModeDeviceCallback implements BLETools.DeviceCallback {

    LostModeMapActivity activity;
    BluetoothAdapter adapter;

    @Override
    public void onScanResult(ScanResult scanResult) {

    }

    @Override
    public void onGetManufacturers(final String manufacturer, final String s1) {
        Log.i("LostModeMapActivity", "onGetManufacturers: "+manufacturer);
        // A null or empty manufacturer string starts no scan at all.
        if (!TextUtils.isEmpty(manufacturer)){
            // The filter list is left empty, so every nearby advertisement reaches onScanResult
            // and is compared by hand below.
            List<ScanFilter> scanFilters = new ArrayList<>();
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(2).build();
            activity.bluetoothLeScanner = adapter.getBluetoothLeScanner();
            activity.bluetoothLeScanner.startScan(scanFilters, scanSettings, activity.scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    SparseArray<byte[]> manufacturerSpecificData = result.getScanRecord() == null
                            ? null : result.getScanRecord().getManufacturerSpecificData();
                    Log.i("LostModeMapActivity", "onScanResult: "+manufacturer + "------"+ manufacturerSpecificData);
                    // The first four characters are dropped, and the remainder is compared,
                    // ignoring case, with the hex form of the first manufacturer data value.
                    String manGet = manufacturer.substring(4);
                    // While the activity is already in its own find-device flow, the scan is
                    // stopped on the first result it delivers.
                    if (activity.findingDevice) {
                        activity.bluetoothLeScanner.stopScan(this);
                    }
                    if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0
                            && manGet.equalsIgnoreCase(
                            MD5Util.bytesToHex(manufacturerSpecificData.valueAt(0)))) {
                        // A match hands off only when no find-device flow is running. Stopping the
                        // scan after the UI change keeps later results from launching the screen
                        // again.
                        if (!activity.findingDevice) {
                            Intent intent = new Intent();
                            intent.setClass(activity, LostModeBLEFindCarActivity.class);
                            intent.putExtra("udid", activity.udid);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.bleGifView.setVisibility(View.GONE);
                            activity.bleImageView.setImageResource(R.drawable.lost_mode_blue_success_btn_image);
                            activity.bluetoothLeScanner.stopScan(this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void getWriteCmd(String s) {

    }

    @Override
    public void getTestData(String s) {

    }
}
