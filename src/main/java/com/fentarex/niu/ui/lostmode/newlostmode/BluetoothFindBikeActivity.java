/*
 * Guides the user to a lost bike by signal strength. On creation it binds BleService19, whose
 * connection gives the service to the presenter and starts RSSI reading. In parallel it asks
 * BLETools for the bike's manufacturer id, signed with an MD5 of udid, timestamp and a key. When
 * the id arrives, a low-latency BLE scan matches adverts by their manufacturer data. The first
 * match is shown at once; later matches are batched in sixes, trimmed and averaged, then shown as
 * a percentage and a strength label. Closing or destroying the activity disconnects, stops RSSI
 * reading and stops the scan.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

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
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MD5Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BluetoothFindBikeActivity extends CommonActivity implements BleBikeContract.View {
    /**
     * Package-visible so BluetoothFindBikeServiceConnection can log under the same tag.
     */
    static final String logTag = BluetoothFindBikeActivity.class.getSimpleName();
    /**
     * Package-visible because the service connection hands the bound service to it and starts RSSI
     * reading through it.
     */
    BleBikeContract.Presenter presenter;
    public CircleProgressBar circleProgressBar;//圆环控件

    private TextView titleView;
    private TextView statusView;
    private Button findButton;

    private String deviceUdid;
    private DeviceConfig deviceConfig;
    private String bikeName,manufacturer;
    private ServiceConnection serviceConnection;//bindService的回调函数
    /**
     * Both this and scanCallback stay null until the manufacturer lookup succeeds and a scan
     * starts; stopScan relies on that to skip stopping.
     */
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private List<Integer> rssiList; //存放rssi值的集合
    /**
     * True from onCreate until the first matching advert is reported; after that, readings are
     * buffered in rssiList and reported as trimmed averages.
     */
    private boolean isok = false;

    public BluetoothFindBikeActivity() {
        super(logTag, R.string.ble_find_bike_title, true);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_find_bike_activity);
        presenter = new BleBikePersenter(this, this);
        isok = true;
        initViews();
        BluetoothFindBikeServiceConnection connection = new BluetoothFindBikeServiceConnection();
        // Set before binding because onServiceConnected reads the activity field.
        connection.activity = this;
        serviceConnection = connection;
        // Bound on the application context, so onDestroy must unbind on that same context.
        getApplicationContext().bindService(new Intent(this, BleService19.class), serviceConnection, BIND_AUTO_CREATE);
        // Runs alongside the binding; the scan path does not wait for the service to connect.
        startScan();
    }

    private void initViews() {
        //获取传递的数据并刷新界面
        Intent intent = getIntent();
        deviceUdid = intent.getStringExtra("udid");
        bikeName = intent.getStringExtra("bikeName");
        // The udid extra keys the in-memory device cache; without a cached device the user is told
        // and the activity is closed.
        deviceConfig = UserMemoryCache.getInstance().getDevice(deviceUdid);
        if (deviceConfig == null) {
            Toast.makeText(this, "获取设备信息为空", Toast.LENGTH_SHORT).show();
            finish();
        }
        circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar);
        circleProgressBar.setArcWidth(30);
        circleProgressBar.setCircleWidth(1);
        // Starts the ring at zero progress with a -99 signal, before any reading arrives.
        circleProgressBar.setProgress(0, -99, 3);
        findButton = (Button) findViewById(R.id.btn_find);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.error("bluetooth", "是不是这里断开了蓝牙读取 6 ");
                presenter.disconnectBle();
                presenter.removeReadRssi();
                stopScan();
                // finish leads to onDestroy, which repeats this cleanup and also unbinds the
                // service.
                BluetoothFindBikeActivity.this.finish();
            }
        });
        titleView = (TextView)findViewById(R.id.tv_find_bike_01);
        statusView = (TextView)findViewById(R.id.tv_find_bike_02);
        // bikeName fills the placeholder in the title string.
        String text = String.format(getResources().getString(R.string.eb_find_bike_01),bikeName);
        titleView.setText(text);
        statusView.setText(getResources().getString(R.string.eb_find_bike_02_l));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            this.getApplicationContext().unbindService(serviceConnection);
        }
        Logger.error("bluetooth", "是不是这里断开了蓝牙读取 7 ");
        presenter.disconnectBle();
        presenter.removeReadRssi();
        stopScan();
    }

    @Override
    public void setPresenter(BleBikeContract.Presenter presenter) {
    }

    /**
     * 设置显示百分比，和信号= 值强度
     */
    @Override
    public void setRssiValue(final int progress, final int rssi) {
        Logger.info(logTag, "设置显示百分比：" + progress + " -信号值强度：" + rssi);

        // Views may be changed only on the UI thread, so the update is posted there whatever
        // thread called in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int setRssiScreng = setRssiStreng(rssi);
                // progress is the clamped percentage, while the raw rssi is shown and also picks
                // the strength level.
                circleProgressBar.setProgress(progress, rssi,setRssiScreng);
            }
        });
    }

    /**
     * Sets the status text and returns a level: 0 for -90 or lower, 1 for -89 to -81, 2 for -80
     * and above; for example -85 gives 1.
     */
    public int setRssiStreng(int rssi) {
        if (rssi <= -90) {
            statusView.setText(getResources().getString(R.string.eb_find_bike_02_l));
            return 0;
        } else if (rssi < -80 && rssi > -90) {
            statusView.setText(getResources().getString(R.string.eb_find_bike_02_m));
            return 1;
        } else if (rssi >= -80) {
            statusView.setText(getResources().getString(R.string.eb_find_bike_02_s));
            return 2;
        } else {
            statusView.setText(getResources().getString(R.string.eb_find_bike_02_l));
            return 0;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopScan() {
        if (leScanner != null && scanCallback != null) {
            leScanner.stopScan(scanCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startScan() {
        Log.i(logTag, "scanDevice: ");
        // Below API 21 there is no BLE scanner.
        if (Build.VERSION.SDK_INT < 21) {
            showToast("设备不支持蓝牙");
            return;
        }
        rssiList = new ArrayList<>();
        final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Service.BLUETOOTH_SERVICE)).getAdapter();
        // With Bluetooth off it returns without asking for the manufacturer id or scanning, and
        // nothing is shown to the user.
        if (!bluetoothAdapter.isEnabled()) {
            return;
        } else {
            //用udid、时间戳和签名密钥生成MD5，请求设备的厂商数据
            String json = "";
            // Seconds since the epoch, placed between the udid and the key before hashing, so the
            // signature changes every second.
            long time = System.currentTimeMillis() / 1000;
            StringBuffer nextJson = new StringBuffer();
            nextJson.append(deviceUdid);
            nextJson.append(time);
            nextJson.append("YOUR_SIGN_SECRET");
             String str = nextJson.toString();
            json = MD5Util.getMD5String(str);
            Log.i(logTag, "你他吗有没有请求接口");
            // Only onGetManufacturers acts here; the other callbacks are left empty.
            BLETools.getInstance().getTestSpecificData(this, deviceUdid, json, new BLETools.DeviceCallback() {
                @Override
                public void getTestData(String data) {
                }

                @Override
                public void onScanResult(ScanResult scanResult) {

                }

                @Override
                public void getWriteCmd(String cmd) {

                }

                @Override
                public void onGetManufacturers(final String socketName, String deviceName) {
                    Log.i(logTag, "onGetManufacturers: " + socketName);
                    // An empty id leaves nothing to match, and the result may arrive after the
                    // activity is destroyed; in either case no scan starts.
                    if(TextUtils.isEmpty(socketName) || BluetoothFindBikeActivity.this.isDestroyed()){
                        return;
                    }
                    manufacturer = socketName;

                    // An empty filter list delivers every advert, so matching is done in
                    // onScanResult.
                    List<ScanFilter> filters = new ArrayList<>();
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                    leScanner.startScan(filters, settings, scanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);
                            //没有广播数据的设备跳过
                            if (result.getScanRecord() == null) {
                                return;
                            }
                            SparseArray sparseArray = result.getScanRecord().getManufacturerSpecificData();
                            //没有厂商数据的设备跳过
                            if (sparseArray == null || sparseArray.size() == 0) {
                                return;
                            }

                            // Only the first manufacturer-data entry is compared, as hex; a match
                            // needs socketName without its first four characters to equal it,
                            // ignoring case.
                            String msg = MD5Util.bytesToHex((byte[]) sparseArray.valueAt(0));
                            if (socketName.substring(4).equalsIgnoreCase(msg)) {
                                Logger.error(logTag, "找到了指定的设备，开始连接蓝牙 " + " - RSSI:" + result.getRssi());
                                if(isok){
                                    int readProgressRssi = result.getRssi();
                                    // Signals stronger than -70 are clamped for the percentage so
                                    // it never exceeds 100, while the raw value is still shown.
                                    if (result.getRssi() > -70) {
                                        readProgressRssi = -70;
                                    }
                                    setRssiValue(getProgressRssi(readProgressRssi), result.getRssi());
                                    isok = false;
                                }else {
                                    // The size check comes before the add, so a batch is averaged
                                    // on the seventh match after the first and the current reading
                                    // starts the next batch. Example: buffered -88, -80, -75, -90,
                                    // -82, -78 sort to -90 through -75; indices 1 to 4 keep -88,
                                    // -82, -80, -78, total -328, average -82, shown as 59 percent
                                    // and level 1.
                                    if (rssiList.size() >= 6) {
                                        Collections.sort(rssiList);
                                        // Copied into a new list because subList is a view of the
                                        // old one; of the six sorted readings, the weakest and the
                                        // strongest are dropped.
                                        rssiList = new ArrayList<>(rssiList.subList(1, 5));
                                        int rssiTotal = 0;
                                        for (int i = 0; i < rssiList.size(); i++) {
                                            rssiTotal += rssiList.get(i);
                                        }
                                        // Integer division truncates toward zero, so a total of
                                        // -329 gives -82.
                                        int readProgressRssi = rssiTotal / 4;
                                        if (rssiTotal / 4 > -70) {
                                            readProgressRssi = -70;
                                        }
                                        setRssiValue(getProgressRssi(readProgressRssi), rssiTotal / 4);
                                        rssiList.clear();
                                    }
                                    rssiList.add(result.getRssi());
                                }
                            }
                        }
                    });
                }

            });
        }
    }

    //将获取的到的rssi值计算百分比
    public int getProgressRssi(int rssi) {
        // Maps -70 to 100 and -99 to 0 over 29 dB: the offset from -70 is divided by 29 to two
        // decimals, and its absolute value is taken from 1 and scaled to percent. Example: -85
        // gives -15/29 = -0.52, so 1 - 0.52 = 0.48, or 48. Inputs below -99 come out negative,
        // such as -3 for -100.
        BigDecimal bigDecimal = div(rssi + 70, 29);
        float result = bigDecimal.floatValue();
        result = Math.abs(result);
        result = 1.0f - result;
        result = result * 100f;
        // Rounding first keeps float error in a product such as 0.48 * 100 from being truncated by
        // the int cast.
        result = Math.round(result);
        return (int) result;
    }

    /**
     * Builds the BigDecimals from the ints' strings so they are exact, and keeps two decimal
     * places with half-up rounding; a zero j throws ArithmeticException.
     */
    public BigDecimal div(int i, int j) {
        BigDecimal iBig = new BigDecimal(Integer.toString(i));
        BigDecimal jBig = new BigDecimal(Integer.toString(j));
        return iBig.divide(jBig, 2, BigDecimal.ROUND_HALF_UP);
    }

}
