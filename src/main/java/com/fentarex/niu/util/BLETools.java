/*
 * Lets the vehicle screens reach a scooter over Bluetooth LE. It asks the server for the vehicle's
 * manufacturer identifier and for encrypted switch commands, and scans nearby devices for matching
 * manufacturer data. Results come back through one DeviceCallback, and each request calls only its
 * own methods. One shared instance holds the current scanner and scan callback, so at most one
 * scan runs at a time and startScan stops any earlier one.
 */
package com.fentarex.niu.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BleCodeResponse;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆蓝牙工具：向服务器取车辆蓝牙的厂商标识（getBtId）和加密指令（getBtEncode），
 * 按厂商数据扫描车辆。厂商标识前4位是厂商前缀，后面是车辆广播的厂商数据的十六进制。
 */
public class BLETools {

    private static final String TAG = "BLETools";
    /**
     * Created in getInstance; synchronized there keeps two threads from making two instances.
     */
    private static BLETools instance;

    /**
     * scanner and scanCallback are set together by startScan and cleared together by stopScan,
     * which needs both to stop the system scan.
     */
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public interface DeviceCallback {
        /** 扫描到与厂商标识匹配的车辆 */
        void onScanResult(ScanResult scanResult);

        /** 服务器返回的厂商标识（btId）和设备号 */
        void onGetManufacturers(String manufacturer, String udid);

        /** 服务器返回的加密指令（十六进制） */
        void getWriteCmd(String cmd);

        /** 服务器返回的原始数据串 */
        void getTestData(String data);
    }

    public static synchronized BLETools getInstance() {
        if (instance == null) {
            instance = new BLETools();
        }
        return instance;
    }

    /**
     * 系统是否支持蓝牙找车／蓝牙启动（Android 5.0 以上且有 BLE）
     */
    public boolean judgmentVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Context context = com.fentarex.niu.AppContext.getInstance();
        // When no application context is available it returns true without checking the BLE
        // feature.
        return context == null || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 取车辆的厂商标识。sign = MD5(udid + 当前秒数 + 盐)，时间戳取同一秒。
     */
    public void getTestSpecificData(Context context, final String udid, String sign, final DeviceCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Seconds since the epoch; the sign argument is sent exactly as the caller computed it.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", sign);
        params.put("udid", udid);
        params.put("uid", UserMemoryCache.getInstance().getUid());
        params.put("token", UserMemoryCache.getInstance().getToken());
        new RequestTemplate(TAG).getForObject(HttpConstants.URL_BLE_MANUFACTURERS, BleCodeResponse.class,
                new DefaultHttpListener<BleCodeResponse>() {
                    @Override
                    protected void onResponseNormal(BleCodeResponse response) {
                        // On success the raw string arrives first, then the identifier and device
                        // number from the response.
                        callback.getTestData(response.getStr());
                        callback.onGetManufacturers(response.getBtId(), response.getUdid());
                    }

                    @Override
                    protected void onResponseUnnormal(BleCodeResponse response) {
                        // A server-side failure reports a null identifier together with the
                        // requested udid.
                        callback.onGetManufacturers(null, udid);
                    }
                }, params);
    }

    /**
     * 取一条加密的车辆指令：cmd 1 启动电门，2 关闭电门；snum 为指令序号
     */
    public void getWriteCmd(Context context, String udid, int cmd, int snum, final DeviceCallback callback) {
        // Example: udid "U1", time 1000, cmd 1 and snum 3 are joined into "U1100013" before
        // hashing. The same time goes into timestamp, so the server can rebuild the sign.
        long time = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("timestamp", String.valueOf(time));
        params.put("sign", MD5Util.getMD5String(udid + time + cmd + snum));
        params.put("cmd", String.valueOf(cmd));
        params.put("snum", String.valueOf(snum));
        params.put("udid", udid);
        params.put("uid", UserMemoryCache.getInstance().getUid());
        params.put("token", UserMemoryCache.getInstance().getToken());
        new RequestTemplate(TAG).getForObject(HttpConstants.URL_BLE_PROTOCOL, BleCodeResponse.class,
                new DefaultHttpListener<BleCodeResponse>(context, false) {
                    @Override
                    protected void onResponseNormal(BleCodeResponse response) {
                        // Every path ends in getWriteCmd: the hex command on success, and null on
                        // a server failure or a network error.
                        callback.getWriteCmd(response.getBtencode());
                    }

                    @Override
                    protected void onResponseUnnormal(BleCodeResponse response) {
                        super.onResponseUnnormal(response);
                        callback.getWriteCmd(null);
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        super.onErrorResponse(error);
                        callback.getWriteCmd(null);
                    }
                }, params);
    }

    /**
     * 扫描广播厂商数据与 manufacturer（去掉前4位）相同的车辆，找到后停止扫描并回调 onScanResult
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean startScan(final String manufacturer, final DeviceCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Needs a present, enabled adapter and an identifier of at least 4 characters, since the
        // first 4 are stripped below.
        if (adapter == null || !adapter.isEnabled() || manufacturer == null || manufacturer.length() < 4) {
            return false;
        }
        // Stopping first keeps the old callback from firing alongside the new scan.
        stopScan();
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        // Example: the identifier "ABCD01ff" leaves "01ff", which is compared case-insensitively
        // with MD5Util.bytesToHex of each device's manufacturer data.
        final String data = manufacturer.substring(4);
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // The empty filter list reports every advertising device, so matching happens in the
        // callback; low-latency mode gives the fastest results.
        scanner.startScan(new ArrayList<ScanFilter>(), settings, scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result.getScanRecord() == null) {
                    return;
                }
                SparseArray<byte[]> specific = result.getScanRecord().getManufacturerSpecificData();
                if (specific == null || specific.size() == 0) {
                    return;
                }
                // Only the first manufacturer-specific entry is compared, and its company id key
                // is ignored.
                if (data.equalsIgnoreCase(MD5Util.bytesToHex(specific.valueAt(0)))) {
                    Logger.debug(TAG, "找到车辆蓝牙 " + result.getDevice().getAddress() + " rssi " + result.getRssi());
                    // The scan stops before the callback runs, so the callback can start
                    // connecting without this scan still running.
                    stopScan();
                    callback.onScanResult(result);
                }
            }
        });
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopScan() {
        // Both fields are cleared even when nothing was running or stopping failed, so the next
        // startScan begins with no scanner held.
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "stopScan: " + e);
            }
        }
        scanCallback = null;
        scanner = null;
    }
}
