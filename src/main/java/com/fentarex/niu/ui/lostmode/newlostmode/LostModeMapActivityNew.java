/*
 * Shows an electric bike and the phone's user on a Baidu map, with a location tab and a find tab;
 * map centring, route planning and tracking are handed to a LostModePresenterNew built in
 * initViews. onCreate registers broadcast receivers and builds the views, then, only if the device
 * is in UserMemoryCache, binds BleService19, whose connection gives the service to the presenter
 * and starts a BLE scan. The presenter reports back through the View methods (setLatAndLng,
 * setDistance, hideWhite, firstInit), and broadcasts for bike info fetch, reverse geocoding and
 * location sync refresh the address text. The fields locationMode, currentTab and
 * distanceMsgEnabled are shared by click handlers, presenter callbacks and the receiver, and they
 * decide which map state is redrawn. A BLE scan match either connects through the presenter or
 * starts the bluetooth animation under a timeout, which onStop and onDestroy cancel.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.PlanNode;
import com.jalrotor.map.location.CLocation;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.EbikeInfoFetchRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.ebicycle.MyStrokeFootMapActivity2;
import com.fentarex.niu.ui.lostmode.navigationdialog.LocationDialog;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MD5Util;
import com.fentarex.niu.util.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TargetApi(21)
public class LostModeMapActivityNew extends CommonActivity implements DialogInterface.OnCancelListener,View.OnClickListener, BaiduMap.OnMapClickListener, LostModeContractNew.View {
    /**
     * All three actions go to the same receiver, and onReceive branches on these exact strings, so
     * a new action also needs a branch there.
     */
    private static final String[] broadcastActions = {
            "com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH",
    };
    public static int IS_LOCK = -1;
    LostModeContractNew.Presenter presenter;
    TextView headerTitle;
    int currentTab = 0;
    /**
     * locationPer sets 0, and locationBike and firstInit set 1. The fetch receiver redraws the map
     * only for 1 or -1, and checkPerbikeIcon swaps icons only for 0 or 1.
     */
    int locationMode = 0;//    是否是人车模式 -1 开始导航 0人 1是车
    /**
     * Set when a tag-1 scan finds the bike and cleared by stopBluetoothAnim; while it is true,
     * setDistance starts no new scan on each distance update.
     */
    boolean bluetoothConnecting = false;

    private String udid;
    private DeviceConfig device;
    private final long timeOutMillis = 5 * 60 * 1000L;
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView testButton;

    private ImageView bikeIconButton;
    private ImageView personIconButton;
    private RelativeLayout addressLayout;
    private Dialog loadingDialog;
    private TextView addressText;
    private TextView refreshTimeText;
    private ImageView realTimeButton, locusButton, bluetoothButton, naviButton;
    private LinearLayout locationTab;
    private LinearLayout findTab;
    private ScanCallback scanCallback;//蓝牙扫描回调
    private BluetoothLeScanner bleScanner;
    private ImageView locMapFindButton;
    private double searchLatitude;//人的纬度
    private double searchLongitude;//人的经度
    private AnimationDrawable bluetoothAnimation;
    private CommonDialog dialog;
    private Handler timeOutHandler;
    private Runnable timeOutRunnable;
    private LinearLayout mapFindLayout;
    private TextView mapMsgText;
    private RelativeLayout addressContent;
    private LocationClient locationClient = null;
    private ServiceConnection serviceConnection;
    private boolean locationInitialized = true;
    private boolean firstLoad = true;
    //是否正在刷新位置信息
    private boolean refreshPending = true;
    /**
     * True only while a fetch started by refreshBikeInfo is pending, so the receiver ignores
     * fetch-finish broadcasts from fetches started elsewhere.
     */
    private boolean refreshingBikeInfo;
    private boolean bikeInfoRequested = false;
    //标识哪个观察界面
    private int bluetoothFindStage = 1;
    private int findStage = 1;
    /**
     * When false, setDistance and setMsgState show no distance message; a tap on tv_no_find_car
     * clears it for bluetooth-capable bikes.
     */
    private boolean distanceMsgEnabled = true;//距离提示
    /**
     * Starts at 1000 so that setMsgState shows the far message (2) before any real distance
     * arrives, because 1000 > 100.
     */
    private int distanceMeters = 1000;
    private int nearDistanceMeters = 10;//近的距离
    private int farDistanceMeters = 20;//远的距离
    private BroadcastReceiver broadcastReceiver = null;

    public LostModeMapActivityNew() {
        super("LostModeMapActivityNew", R.string.lost_mode_map_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_mode_map_activty_new);
        // 禁止滑动返回
        super.setSlideFinishEnable(false);
        AppContext.getInstance().addActivity(this);
        registerReceivers();
        initViews();
        // initViews finishes and returns before the presenter is created when the device is
        // missing, so stopping here keeps the binding and presenter calls below from running.
        if (device == null) {
            return;
        }
        // The connection keeps a reference back to this activity so onServiceConnected can reach
        // the presenter and scanBleDevice.
        LostModeServiceConnection connection = new LostModeServiceConnection();
        connection.activity = this;
        serviceConnection = connection;
        // Bound on the application context; onDestroy unbinds the same serviceConnection object
        // from that context.
        getApplicationContext().bindService(new Intent(this, BleService19.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // Both calls need the presenter that initViews created above.
        loadDeviceLocation();
        initLocation();
    }

    /*
    * 权限获取
    * */
    private boolean checkLocationPermission() {
        // Checks fine location for this app's own pid and uid.
        int permission = PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid(), getPackageName());
        return permission == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * With the permission it shows a loading dialog, which hideWhite, bluetoothFindBike, the fetch
     * receiver, the scan timeout or a cancel later dismisses; without it, the map only centres on
     * the bike.
     */
    private void initLocation() {
        boolean permsition_status = checkLocationPermission();
        if (permsition_status) {
            Log.i("LostModeMapActivityNew", "openGPSSettings: ");
            showLoadingDialog();
        } else {
            presenter.showMyCarLocation();
        }
    }

    private void initViews() {
        udid = getIntent().getStringExtra("udid");
        device = UserMemoryCache.getInstance().getDevice(udid);
        if (device == null) {
            Toast.makeText(this, "获取设备信息为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        headerTitle = (TextView) findViewById(R.id.common_header_tv_title);
        // currentTab is still 0 on the first call, so the device name is used; switchTab(0) at the
        // end sets the title again.
        if (currentTab == 1) {
            headerTitle.setText("寻找车辆");
        } else {
            headerTitle.setText(device.getName());
        }

        ImageView backButton = (ImageView) findViewById(R.id.common_header_ib_back);
        backButton.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.lost_mode_map_view);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(this);

        baiduMap.setMyLocationEnabled(true);

        // switchTab at the end of this method and loadDeviceLocation both call the presenter, so
        // it must be assigned here first.
        presenter = new LostModePresenterNew(this, this, baiduMap, this, device, udid);

        locMapFindButton = (ImageView) findViewById(R.id.loc_map_find);
        locMapFindButton.setOnClickListener(this);

        // Hides the map's child at index 1 only when it is an ImageView or ZoomControls; the scale
        // and zoom controls are turned off below.
        View overLookView = mapView.getChildAt(1);
        if (overLookView != null
                && (overLookView instanceof ImageView || overLookView instanceof ZoomControls)) {
            overLookView.setVisibility(View.INVISIBLE);
        }

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
            /*
            测试按钮
             */
        testButton = (TextView) findViewById(R.id.lost_mode_test);
        testButton.setOnClickListener(this);
        if (device.getBluetooth_support() == 0) {
        }
        personIconButton = (ImageView) findViewById(R.id.iv_my_location_per);
        personIconButton.setOnClickListener(this);
        bikeIconButton = (ImageView) findViewById(R.id.iv_my_location_bike);
        bikeIconButton.setOnClickListener(this);

        addressLayout = (RelativeLayout) findViewById(R.id.v_white_content);
        addressText = (TextView) findViewById(R.id.tv_address);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressText.setSelected(true);
            }
        });
        refreshTimeText = (TextView) findViewById(R.id.tv_refresh_time);

        realTimeButton = (ImageView) findViewById(R.id.iv_my_real_time);//实时追踪
        locusButton = (ImageView) findViewById(R.id.iv_my_locus);   //历史轨迹
        bluetoothButton = (ImageView) findViewById(R.id.iv_my_bluetooth);//蓝牙
        naviButton = (ImageView) findViewById(R.id.iv_my_navi);//导航

        realTimeButton.setOnClickListener(this);
        locusButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        naviButton.setOnClickListener(this);

        locationTab = (LinearLayout) findViewById(R.id.ll_tab_location);
        findTab = (LinearLayout) findViewById(R.id.ll_tab_find);

        mapFindLayout = (LinearLayout) findViewById(R.id.ll_map_find);
        mapMsgText = (TextView) findViewById(R.id.tv_map_msg);

        addressContent = (RelativeLayout) findViewById(R.id.v_address_content);
        mapFindLayout.setVisibility(View.GONE);

        // The button drawable becomes an animation list; setOneShot(false) makes it loop until
        // stopBluetoothAnim stops it.
        bluetoothButton.setImageResource(R.drawable.anim_bluetooth_state);
        bluetoothAnimation = (AnimationDrawable) bluetoothButton.getDrawable();
        bluetoothAnimation.setOneShot(false);

        switchTab(0);
    }

    /*
     * 初始化设备位置信息
     */
    private void loadDeviceLocation() {
        // Re-reads the device with getDeviceOrMyPhone; every later use of the field in this
        // activity sees this result.
        device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
        refreshPending = true;

        // refreshRout(true) is used only by setWalkingSearch, by showMiBikeState on the find tab,
        // and by switchTab for tab 1 in mode -1; everywhere else it gets false.
        presenter.refreshRout(false);
        presenter.location();
        refreshAddressView();
    }
    private void refreshAddressView() {
        addressText.setText(device.getAddress());
        // formatTimeOfLocation returns an array, and only its first element is shown.
        String[] carTime = DeviceHelper.formatTimeOfLocation(device.getBegin(), device.getTime());
        refreshTimeText.setText(carTime[0]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_ib_back:
                finish();
                break;
            //寻找车辆模式
            case R.id.tv_no_find_car:
                // Example: with bluetooth_support 0, the first tap moves both stages to 2 and a
                // second tap closes the activity; with support 1, a tap only turns off distance
                // messages and the stage stays 1.
                if (bluetoothFindStage == 1) {
                    if (device.getBluetooth_support() == 0) {
                        bluetoothFindStage = 2;
                        findStage = 2;
                    } else if (device.getBluetooth_support() == 1) {
                        distanceMsgEnabled = false;
                    }
                } else if (bluetoothFindStage == 2) {
                    finish();
                }
                break;
            case R.id.lost_mode_test:
                setWalkingSearch();
                break;
            case R.id.loc_map_find:
                Intent mapFind = new Intent();
                mapFind.setClass(this, LostModeMapActivityFind.class);
                mapFind.putExtra("udid", device.getUdid());
                startActivity(mapFind);
                // Turns real-time tracking off on the way to the find screen, which sends
                // deviceTrack("0").
                setClearRealTimeBikeLocation();
                break;
            case R.id.iv_my_location_per:
                locationPer();
                break;
            case R.id.iv_my_location_bike:
                locationBike();
                break;
            case R.id.iv_my_locus:
                Log.i("LostModeMapActivityNew", "历史轨迹");
                startActivityStrokeFoot();
                break;
            case R.id.iv_my_real_time:
                Log.i("LostModeMapActivityNew", "实时追踪");
                toggleRealTimeTrack();
                break;
            case R.id.iv_my_navi:
                Log.i("LostModeMapActivityNew", "导航");
                startNavi();
                break;
            case R.id.iv_my_bluetooth:
                Log.i("LostModeMapActivityNew", "蓝牙");
                startBluetoothFindBike();
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBluetoothEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Asks the system to enable bluetooth with request code 1; onActivityResult matches that
        // code and goes on only if the adapter is now enabled.
        if (!bluetoothAdapter.isEnabled()) {
            /**
             * 使用Android系统提供的方法启动认证窗口
             */
            Intent enableBleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBleIntent, 1);
        } else {
            openBleScanDevice();
        }
    }

    /**
     * Goes straight to the bluetooth find screen through bluetoothFindBike; it starts no scan of
     * its own.
     */
    public void openBleScanDevice() {
        bluetoothFindBike();
    }

    @Override
    public void setLatAndLng(double lat, double lng) {
        this.searchLatitude = lat;
        this.searchLongitude = lng;
        LatLng latLng1 = new LatLng(searchLatitude, searchLongitude);
        LatLng latLng2 = new LatLng(device.getLat(), device.getLng());
        PlanNode start = PlanNode.withLocation(latLng1);
        PlanNode end = PlanNode.withLocation(latLng2);
        presenter.walkingSearch(start, end);
        //手机还没有位置信息时，用当前定位更新
        if (LocationHelper.getLastPosition("baidu", UserMemoryCache.getInstance().getMyPhone()) == null) {
            CLocation location = new CLocation();
            location.setLatitude(searchLatitude);
            location.setLongitude(searchLongitude);
            UserMemoryCache.getInstance().updateMyPhoneLocation(location);
        }
    }

    @Override
    public void setDistance(int distance) {
        Log.i("LostModeMapActivityNew", "人车距离: " + distance + "米");
        this.distanceMeters = distance;
        if (currentTab == 1) {
            if (device.getState() != null) {
                if (device.getState().intValue() == 4) {
                    if (distanceMsgEnabled) {
                        setMapMsg(3);
                    }
                } else {
                    if (distanceMsgEnabled) {
                        if (distance <= 100) {
                            setMapMsg(1);
                        } else {
                            setMapMsg(2);
                        }
                    }
                }
            }
            // The one udid compared here takes the bluetooth branch at any distance.
            if (distance > 100 && !"924802048180".equals(udid)) {
                stopBluetoothAnim();
            } else {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (!bluetoothAdapter.isEnabled()) {
                    stopBluetoothAnim();
                } else {//如果蓝牙是打开的，就要连接蓝牙
                    Log.i("LostModeMapActivityNew", "如果蓝牙是打开的，就要连接蓝牙");
                    if (!bluetoothConnecting) {
                        scanBleDevice(1);
                    }
                    // Message 1 is shown here even when distanceMsgEnabled is false.
                    setMapMsg(1);
                }
            }
        }
    }

    /**
     * Always clears bluetoothConnecting so setDistance may scan again; it stops the animation and
     * resets the button image only when the animation is running.
     */
    public void stopBluetoothAnim() {
        bluetoothConnecting = false;
        if (bluetoothAnimation != null && bluetoothAnimation.isRunning()) {
            bluetoothAnimation.stop();
            bluetoothButton.setImageResource(R.drawable.anim_bluetooth_state);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void scanBleDevice(final int tag) {
        Log.i("LostModeMapActivityNew", "scanDevice: ");
        if (Build.VERSION.SDK_INT < 21) {
            showToast("设备不支持蓝牙");
            return;
        }
        final BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With bluetooth off nothing happens and no message is shown.
        if (adapter.isEnabled()) {
            final long time1 = System.currentTimeMillis();
            // Whole seconds, for example 12345678 ms becomes 12345, so the token only changes once
            // per second.
            long time = time1 / 1000;
            final String token = MD5Util.getMD5String(udid + time
                    + "YOUR_BLE_TOKEN_SALT");
            //通过token 的值，获取到服务器返回的特征串
            BLETools.getInstance().getTestSpecificData(this, udid, token, new BLETools.DeviceCallback() {
                @Override
                public void onScanResult(ScanResult result) {

                }

                @Override
                public void onGetManufacturers(final String manufacturer, String watchId) {
                    Log.i("LostModeMapActivityNew", "onGetManufacturers: " + manufacturer);
                    // The manufacturer arrives asynchronously, so the activity may already be
                    // destroyed; an empty string starts no scan.
                    if (!TextUtils.isEmpty(manufacturer) && !LostModeMapActivityNew.this.isDestroyed()) {
                        // An empty filter list lets every advertisement reach the callback;
                        // matching is done by hand below.
                        List<ScanFilter> filters = new ArrayList<>();//蓝牙设备过滤器
                        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                        // Stops the previous scan so only one callback is active; scanCallback
                        // then holds the new one, which is the one that onDestroy and the timeout
                        // stop.
                        if (bleScanner != null && scanCallback != null) {
                            bleScanner.stopScan(scanCallback);
                        }
                        bleScanner = adapter.getBluetoothLeScanner();
                        bleScanner.startScan(filters, scanSettings, scanCallback = new ScanCallback() {
                            @Override
                            public void onScanResult(int callbackType, ScanResult result) {
                                super.onScanResult(callbackType, result);
                                if (result.getScanRecord() == null) {
                                    return;
                                }
                                // A record without manufacturer-specific data cannot match and is
                                // skipped.
                                SparseArray<byte[]> data = result.getScanRecord().getManufacturerSpecificData();
                                if (data == null || data.size() == 0) {
                                    return;
                                }
                                Log.i("LostModeMapActivityNew", "onScanResult: " + manufacturer + "------" + MD5Util.bytesToHex(data.valueAt(0)) + " - RSSI:" + result.getRssi());
                                // Compares the hex of the first manufacturer data entry with the
                                // manufacturer string minus its first four characters, ignoring
                                // case; for example "XXXX0a0b" matches bytes 0x0A 0x0B.
                                if (manufacturer.substring(4).equalsIgnoreCase(MD5Util.bytesToHex(data.valueAt(0)))) {
                                    Logger.error("LostModeMapActivityNew", "找到了指定的设备，开始连接蓝牙");
                                    // Stops this scan on the first match so repeated
                                    // advertisements do not trigger a second connect.
                                    bleScanner.stopScan(this);
                                    if (tag == 0) {
                                        BluetoothDevice btDevice = result.getDevice();
                                        presenter.connectBluetooth(btDevice);//连接蓝牙
                                    } else {
                                        bluetoothConnecting = true;
                                        setTimeOut();
                                    }
                                    if (bluetoothAnimation != null)
                                        bluetoothAnimation.start();
                                }
                            }
                        });
                    }
                }

                @Override
                public void getWriteCmd(String writeCmd) {
                }

                @Override
                public void getTestData(String testData) {

                }
            });
        }
    }

    @Override
    public void locationError() {
        dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.lost_mode_text44));
        dialog.setConfirmCancleButton(getString(R.string.lost_mode_text57), getString(R.string.lost_mode_text58), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    @Override
    public void hideWhite() {
        // post queues the change on the UI thread, so it does not matter which thread the
        // presenter calls from.
        addressLayout.post(new Runnable() {
            @Override
            public void run() {
                addressLayout.setVisibility(View.GONE);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void firstInit() {
        locationMode = 1;
        presenter.getCarCenter();

        Logger.error("LostModeMapActivityNew", "到底是第几次进入了");
    }

    @Override
    public void bluetoothFindBike() {
        dismissLoadingDialog();
        Logger.error("LostModeMapActivityNew", "连接上了蓝牙，开始找车");
        Intent findIntent = new Intent();
        findIntent.setClass(this, BluetoothFindBikeActivity.class);
        findIntent.putExtra("udid", udid);
        findIntent.putExtra("bikeName", device.getName());
        startActivity(findIntent);
    }

    @Override
    public void bluetoothConnectFail(String errorCode) {
        Logger.error("LostModeMapActivityNew", "蓝牙连接失败：" + errorCode);
    }

    @Override
    public void showMsg(String message) {
        showToast(message);
    }

    @Override
    public void setTrackSuccess(String data, String udid) {
        if ("1".equals(data) && "0".equals(udid)) {
            Logger.error("LostModeMapActivityNew", "打开实时追踪成功");
        }
    }

    private void showLoadingDialog() {
        // The dialog is cancelable, with this activity as its cancel listener, so onCancel
        // dismisses it.
        loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
        loadingDialog.setOnCancelListener(this);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    protected void onPause() {
        // The Baidu MapView needs the activity's pause, resume and destroy passed on to it.
        mapView.onPause();
        super.onPause();
        Logger.error("LostModeMapActivityNew", "LostModeMapActivityNew onPause");
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("LostModeMapActivityNew", "LostModeMapActivityNew onStop");
        // Leaving the screen cancels the pending scan timeout and drops its handler; setTimeOut
        // builds a new one next time.
        removeTimeOut();
    }

    @Override
    protected void onDestroy() {
        Logger.error("LostModeMapActivityNew", "LostModeMapActivityNew onDestroy");
        // The presenter is null only when initViews stopped early, and in that case the map
        // teardown is skipped too.
        if (presenter != null) {
            presenter.destroyLocationClient();
            mapView.onDestroy();
        }
        baiduMap = null;
        // Any exception from stopScan is swallowed, including a NullPointerException when no scan
        // was ever started and bleScanner is null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bleScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
        }

        if (broadcastReceiver != null) {
            BroadcastManager.getInstance().unregisterReceiver(broadcastReceiver);
        }
        EbikeInfoFetchRequest.getInstance().stop();
        if (serviceConnection != null) {
            // Unbinds with the same connection object that onCreate bound.
            getApplicationContext().unbindService(serviceConnection);
        }
        removeTimeOut();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("LostModeMapActivityNew", "onActivityResult: " + requestCode + "   " + requestCode);
        // Request code 1 is the enable-bluetooth request from checkBluetoothEnabled.
        if (requestCode == 1) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter.isEnabled()) {
                openBleScanDevice();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.info("LostModeMapActivityNew", "点击了取消dialog");
        dismissLoadingDialog();
    }

    @Override
    public void setPresenter(LostModeContractNew.Presenter presenter) {

    }
    /**
     * Reached from the lost_mode_test view; it turns on route drawing and plans a walking route
     * between two fixed points.
     */
    public void setWalkingSearch() {
        presenter.refreshRout(true);

        LatLng startPt = new LatLng(31.175993, 121.414253);
        LatLng endPt = new LatLng(31.275993, 121.414253);
        PlanNode start = PlanNode.withLocation(startPt);
        PlanNode end = PlanNode.withLocation(endPt);
        presenter.walkingSearch(start, end);
    }
    //人、车状态切换
    public void isIcon(ImageView imageView) {
        if (imageView.getBackground().getCurrent().getConstantState().equals(ContextCompat.getDrawable(this, R.drawable.device_map_per).getConstantState())) {
            locationPer();
            checkPerbikeIcon();
        } else if (imageView.getBackground().getCurrent().getConstantState().equals(ContextCompat.getDrawable(this, R.drawable.device_map_bike).getConstantState())) {
            locationBike();
            checkPerbikeIcon();
        } else {
            locationBike();
            checkPerbikeIcon();
        }
    }
    //人车状态切换
    public void checkPerbikeIcon() {
        if (locationMode == 0) {
            bikeIconButton.setBackgroundResource(R.drawable.device_map_per);//背景已经改变为人
            personIconButton.setBackgroundResource(R.drawable.device_map_bike);
        } else if (locationMode == 1) {
            bikeIconButton.setBackgroundResource(R.drawable.device_map_bike);
            personIconButton.setBackgroundResource(R.drawable.device_map_per);
        }
    }
    /**
     * The mode switches to 0 even without permission, but the map recentres on the person only
     * with it.
     */
    public void locationPer() {
        Logger.info("LostModeMapActivityNew", "切换人车状态  人：" + locationMode);
        locationMode = 0;
        boolean permsition_status = checkLocationPermission();
        if (permsition_status) {
            presenter.getMyCenter();
            presenter.refreshRout(false);
        }
    }
    /**
     * The map centres at once using cached data; when the fetch-finish broadcast arrives, the
     * receiver calls showBikeState again because the mode is 1.
     */
    public void locationBike() {
        locationMode = 1;
        Logger.info("LostModeMapActivityNew", "切换人车状态  车：" + locationMode);
        refreshBikeInfo();//刷新位置信息

        showBikeState();
    }
    public void showBikeState() {
        presenter.getCarCenter();
        presenter.refreshRout(false);
    }
    /**
     * Used for mode -1: locates again and draws the route only on the find tab.
     */
    public void showMiBikeState() {
        presenter.location();
        if (currentTab == 1) {
            presenter.refreshRout(true);
        } else {
            presenter.refreshRout(false);
        }
    }
    /**
     * 0 is the location tab and 1 the find tab; any other value only changes currentTab. In both
     * tabs the person button is re-anchored with the same margins, above the find button in tab 0,
     * or above the address content in tab 1, where the find button is hidden.
     */
    public void switchTab(int position) {
        Logger.info("LostModeMapActivityNew", "TAB 切换：" + position);
        currentTab = position;
        if (position == 0) {//定位界面
            locationTab.setVisibility(View.VISIBLE);
            findTab.setVisibility(View.INVISIBLE);
            presenter.refreshRout(false);
            locMapFindButton.setSelected(false);
            addressContent.setVisibility(View.VISIBLE);
            mapFindLayout.setVisibility(View.GONE);
            locMapFindButton.setVisibility(View.VISIBLE);//开启寻车

            RelativeLayout.LayoutParams findParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            findParams.addRule(RelativeLayout.ABOVE, R.id.loc_map_find);
            findParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            findParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.map_location_icon_right), getResources().getDimensionPixelSize(R.dimen.map_location_icon_bottom));
            personIconButton.setLayoutParams(findParams);

            headerTitle.setText(device.getName());

            // Returning to the location tab stops the bluetooth animation and clears
            // bluetoothConnecting.
            stopBluetoothAnim();
        } else if (position == 1) {//寻车界面
            findTab.setVisibility(View.VISIBLE);
            locationTab.setVisibility(View.INVISIBLE);
            locMapFindButton.setSelected(true);
            addressContent.setVisibility(View.INVISIBLE);
            mapFindLayout.setVisibility(View.GONE);
            // Entering the find tab turns real-time tracking off.
            setClearRealTimeBikeLocation();
            Logger.info("LostModeMapActivityNew", "TAB 切换 人车状态 改变线路" + locationMode);
            if (locationMode == -1) {
                presenter.refreshRout(true);
            } else {
                presenter.refreshRout(false);
            }
            setMsgState();
            locMapFindButton.setVisibility(View.GONE);//关闭寻车

            RelativeLayout.LayoutParams findParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            findParams.addRule(RelativeLayout.ABOVE, R.id.v_address_content);
            findParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            findParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.map_location_icon_right), getResources().getDimensionPixelSize(R.dimen.map_location_icon_bottom));
            personIconButton.setLayoutParams(findParams);

            headerTitle.setText("寻找车辆");
        }
    }
    //设置状态信息
    public void setMsgState() {
        // Same message choice as setDistance, but from the last stored distanceMeters.
        if (device.getState().intValue() == 4) {
            if (distanceMsgEnabled) {
                setMapMsg(3);
            }
        } else {
            if (distanceMsgEnabled) {
                if (distanceMeters <= 100) {
                    setMapMsg(1);
                } else {
                    setMapMsg(2);
                }
            }
        }
    }
    //开始寻车
    public void startBluetoothFindBike() {
        // Needs bluetooth_support 1 and a system that passes judgmentVersion; otherwise only a
        // toast is shown.
        if (device.getBluetooth_support() == 1) {
            if (BLETools.getInstance().judgmentVersion()) {
                checkBluetoothEnabled();
            } else {
                showToast("系统不支持蓝牙找车功能");
            }
        } else {
            showToast("不是管理员不能操作蓝牙找车");
        }
    }
    // 导航
    public void startNavi() {
        new LocationDialog(this,device).show();
    }
    //行程弹出页面
    public void startActivityStrokeFoot() {
        // A null or 0 last trip time means there is no trip; otherwise tracking is cleared and the
        // trip map opens with that time as "checkTime".
        if (device.getEbike().getLastMileTime() == null || device.getEbike().getLastMileTime() == 0) {
            Toast.makeText(this, "暂无行程数据", Toast.LENGTH_SHORT).show();
        } else {
            setClearRealTimeBikeLocation();
            Intent myStrokeFootIntent = new Intent(this, MyStrokeFootMapActivity2.class);
            myStrokeFootIntent.putExtra("udid", udid);
            myStrokeFootIntent.putExtra("checkTime", device.getEbike().getLastMileTime());
            startActivity(myStrokeFootIntent);
            removeTimeOut();

        }
    }

    /**
     * The presenter's tracking state picks the dialog. Confirming "on" sends deviceTrack("1"),
     * changes the button icon and starts live bike updates; confirming "off" runs
     * setClearRealTimeBikeLocation.
     */
    private void toggleRealTimeTrack() {
        boolean isRealTime = presenter.getRealTimeState();
        if (!isRealTime) {
            Logger.info("LostModeMapActivityNew", "打开实时追踪");
            dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.eb_real_time_msg));
            dialog.setConfirmCancleButton(getString(R.string.eb_real_time_sure), getString(R.string.eb_real_time_error), new CommonDialog.OnClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialog) {
                    dialog.dismiss();
                    presenter.deviceTrack("1");
                    realTimeButton.setBackgroundResource(R.drawable.device_map_real_time_in);
                    presenter.realTimeBikeLocation();
                }
            });
            dialog.show();
        }else {
            Logger.info("LostModeMapActivityNew", "取消实时追踪");
            dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.eb_real_time_cal_msg));
            dialog.setConfirmCancleButton(getString(R.string.eb_real_time_cal), getString(R.string.eb_real_time_error), new CommonDialog.OnClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialog) {
                    dialog.dismiss();
                    setClearRealTimeBikeLocation();
                }
            });
            dialog.show();
        }
    }

    public void setClearRealTimeBikeLocation() {
        // Sends "0" on every call, including tab switches and trip views, whether or not tracking
        // was on.
        presenter.deviceTrack("0");
        realTimeButton.setBackgroundResource(R.drawable.device_map_real_time);
        presenter.clearRealTimeBikeLocation();//实时数据清空此时的状态
    }

    public void refreshBikeInfo() {
        // Set before the fetch starts so its finish broadcast is recognised; if start returns
        // false no broadcast is handled and the flag is cleared.
        refreshingBikeInfo = true;
        if (!EbikeInfoFetchRequest.getInstance().start(udid)) {
            Logger.debug("LostModeMapActivityNew", "无法刷新信息");
            refreshingBikeInfo = false;
        }
    }
    //注册广播接收
    private void registerReceivers() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Logger.isDebugEnabled()) {
                    Logger.debug("LostModeMapActivityNew", "BroadcastReceiver, action = " + action);
                }
                if ("com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH".equals(action)) {
                    if (refreshingBikeInfo) {
                        refreshingBikeInfo = false;
                        Log.i("LostModeMapActivityNew", "onReceive: 刷新设备位置结束");
                        if (!isFinishing()) {
                            dismissLoadingDialog();
                            Log.i("LostModeMapActivityNew", "现在人车的状态：" + locationMode);
                            // Mode 1 redraws the bike state and -1 the route state; mode 0 only
                            // refreshes the address.
                            if (locationMode == 1) {
                                showBikeState();
                            } else if (locationMode == -1) {
                                showMiBikeState();
                            }
                            refreshAddressView();
                        }
                    }
                } else if ("com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH".equals(action) || "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH".equals(action)) {
                    Log.i("LostModeMapActivityNew", "onReceive: 地址反解析结束以及位置同步结束");
                    // isFinishing guards against updating views of a closing activity.
                    if (!isFinishing()) {
                        refreshAddressView();
                    }
                }
            }
        };

        // Registered through BroadcastManager; onDestroy unregisters the same receiver.
        for (String action : broadcastActions) {
            BroadcastManager.getInstance().registerReceiver(broadcastReceiver, action);
        }
    }

    /**
     * Keeps a single pending timeout: a second match removes the earlier runnable and reposts it,
     * so the scan stops 600000 ms (10 minutes) after the latest match.
     */
    public void setTimeOut() {//扫描超时后停止扫描和动画
        if (timeOutHandler == null) {
            timeOutHandler = new Handler();
        } else if (timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
        }
        if (timeOutRunnable == null) {
            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("LostModeMapActivityNew", "已经超时了");
                    dismissLoadingDialog();
                    // Stops whatever callback scanCallback holds when the timeout fires.
                    bleScanner.stopScan(scanCallback);
                    stopBluetoothAnim();
                }
            };
        }
        timeOutHandler.postDelayed(timeOutRunnable, 600000);
    }

    public void removeTimeOut() {
        Log.e("LostModeMapActivityNew", "结束掉超时线程");
        // Nulling both makes the next setTimeOut create a fresh handler and runnable.
        if (timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
    }
    //提示信息--距离远近
    public void setMapMsg(int msgState) {
        mapFindLayout.setVisibility(View.VISIBLE);
        Date deviceTime = DataFormat.toDate(device.getTime());//设备的最后位置时间
        switch (msgState) {
            case 1:
                mapMsgText.setText(getResources().getString(R.string.eb_map_msg_01));
                break;
            case 2:
                mapMsgText.setText(getResources().getString(R.string.eb_map_msg_02));
                break;
            case 3:
                mapMsgText.setText(String.format(getResources().getString((R.string.eb_map_msg_03)), DataFormat.formatLastLostModeTime(new Date(), deviceTime)));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
