/*
 * Map screen that shows a device's position and helps the user walk to the bike. onCreate reads
 * the udid, looks the device up in UserMemoryCache, builds a LostModePresenterNew around the Baidu
 * map, binds BleService19 and starts the first location. The presenter does the map, route and
 * tracking work and reports back through the LostModeContractNew.View methods here, such as
 * setLatAndLng and setDistance. switchTab decides which widgets show and sets tab, which
 * setDistance then checks before it shows messages or starts BLE scans. Broadcasts refresh the
 * address and time, and a ten-minute Handler timeout ends a matched scan.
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

/**
 * 地图主界面
 */
@TargetApi(21)
public class LostModeMapActivityFind extends CommonActivity implements DialogInterface.OnCancelListener, View.OnClickListener,
        LostModeContractNew.View,BaiduMap.OnMapClickListener {

    /**
     * Passed to the base constructor and used for every log line here; the lifecycle logs print
     * the same name as literal text.
     */
    private static final String TAG = "LostModeMapActivityNew";


    /**
     * 地图控件
     */
    private BaiduMap baiduMap;
    private MapView mapView;

    public static int IS_LOCK = -1;
    /**
     * map切换
     */
    private ImageView btnMapFind;

    /**
     * 定位模式按钮，分别有个人和自行车
     */
    private ImageView personIconButton;
    private ImageView bikeIconButton;

    /**
     * 人车tab的切换按钮
     */
    private LinearLayout locationTab;
    private LinearLayout findTab;

    /**
     * 需要更新的UI地址内容，更新的时间，以及整个白色的布局，可控制其显示隐藏
     */
    private RelativeLayout addressLayout;
    private TextView addressText;
    private TextView refreshTimeText;

    /**
     * loading dialog，比如：界面正在加载中。
     */
    private Dialog loadingDialog;


    /**
     * 人车tab下方的地图切换按钮
     */
    private ImageView realTimeButton;
    private ImageView locusButton;
    private ImageView bluetoothButton;
    private ImageView naviButton;


    /**
     * 第二个tab中的下方文字提示
     */
    private LinearLayout mapMsgLayout;
    private TextView mapMsgView;
    private RelativeLayout addressContent;

    /**
     * 当前设备
     */
    private DeviceConfig device;

    /**
     * udid;
     */
    private String udid;

    /**
     * 标题
     */
    TextView titleView;

    /**
     * 当前tab
     */
    private int tab = 0;

    /**
     * 自行车/人模式
     * 自行车：1
     * 人：0
     */
    private int bikeMode = 0;

    /**
     * Package-visible so LostModeMapActivityFindBleConnection can hand it the bound service. It is
     * created in initViews, so it stays null when the device lookup fails.
     */
    LostModeContractNew.Presenter presenter;

    private LocationClient locationClient = null;

    /* 找车步骤 */
    private int findStep = 1;
    /**
     * Copy of findStep, written only when a click on tv_no_find_car moves a device without
     * Bluetooth support from step 1 to step 2.
     */
    private int findStepAlt = 1;


    public LostModeMapActivityFind() {
        super(TAG, R.string.lost_mode_map_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_mode_map_activty_new);
        super.setSlideFinishEnable(false);
        AppContext.getInstance().addActivity(this);
        // Receivers are registered before the device check, so they exist even when initViews
        // finishes the activity; onDestroy unregisters them whenever the field is non-null.
        registerReceivers();
        initViews();
        // initViews has already called finish() when no device was found. Returning here keeps the
        // null presenter unused and leaves the service unbound.
        if (device == null) {
            return;
        }
        // The connection keeps a back reference so onServiceConnected can give the service to the
        // presenter and start a scan in connect mode.
        LostModeMapActivityFindBleConnection connection = new LostModeMapActivityFindBleConnection();
        connection.activity = this;
        bleServiceConnection = connection;
        // Bound on the application context, which is why onDestroy unbinds through
        // getApplicationContext() as well.
        getApplicationContext().bindService(new Intent(this, BleService19.class), bleServiceConnection, Context.BIND_AUTO_CREATE);
        loadDeviceInfo();
        locateOnStart();
    }

    /**
     * Checks fine location for this process's own pid and uid; locateOnStart and locationPer need
     * it before they use the phone's position.
     */
    private boolean checkLocationPermission() {
        return PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                android.os.Process.myPid(), android.os.Process.myUid(), getPackageName()) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 判断是否有位置信息；
     */
    private void locateOnStart() {
        // With permission, a cancelable loading dialog stays up until hideWhite, a fetch-finish
        // broadcast or a cancel dismisses it. Without permission the presenter is asked to show
        // the car's location instead.
        if (checkLocationPermission()) {
            Log.i(TAG, "openGPSSettings: ");
            showLoadingDialog();
        } else {
            presenter.showMyCarLocation();
        }
    }

    private void initViews() {
        // A missing or unknown udid shows a toast and finishes the activity; onCreate checks
        // device for null right after this returns.
        udid = getIntent().getStringExtra("udid");
        device = UserMemoryCache.getInstance().getDevice(udid);
        if (device == null) {
            Toast.makeText(this, "获取设备信息为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        titleView = (TextView) findViewById(R.id.common_header_tv_title);
        // tab is still 0 at this point, so the device name is shown first; the switchTab(1) call
        // at the end of this method replaces it with the find title.
        if (tab == 1) {
            titleView.setText("寻找车辆");
        } else {
            titleView.setText(device.getName());
        }
        ImageView titleBack = (ImageView) findViewById(R.id.common_header_ib_back);
        titleBack.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.lost_mode_map_view);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(this);
        baiduMap.setMyLocationEnabled(true);


        // Must be built before switchTab runs at the end of this method, because both switchTab
        // branches call the presenter.
        presenter = new LostModePresenterNew(this, this, baiduMap, this, device, udid);
        btnMapFind = (ImageView) findViewById(R.id.loc_map_find);
        btnMapFind.setOnClickListener(this);
        // The MapView child at index 1 is hidden only when it is an ImageView or ZoomControls; any
        // other child type is left visible.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        testButton = (TextView) findViewById(R.id.lost_mode_test);
        testButton.setOnClickListener(this);
        if (device.getBluetooth_support() == 0) {
        }

        // =========================================变色的图标：

        // 1.人车tab切换
        personIconButton = (ImageView) findViewById(R.id.iv_my_location_per);
        personIconButton.setOnClickListener(this);
        bikeIconButton = (ImageView) findViewById(R.id.iv_my_location_bike);
        bikeIconButton.setOnClickListener(this);


        addressLayout = (RelativeLayout) findViewById(R.id.v_white_content);
        addressText = (TextView) findViewById(R.id.tv_address);
        // Marking the view selected is what lets a TextView scroll its text when the layout gives
        // it marquee ellipsizing.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressText.setSelected(true);
            }
        });
        refreshTimeText = (TextView) findViewById(R.id.tv_refresh_time);

        // 2.第二tab中的地图中的按钮切换
        realTimeButton = (ImageView) findViewById(R.id.iv_my_real_time);
        locusButton = (ImageView) findViewById(R.id.iv_my_locus);
        bluetoothButton = (ImageView) findViewById(R.id.iv_my_bluetooth);
        naviButton = (ImageView) findViewById(R.id.iv_my_navi);
        realTimeButton.setOnClickListener(this);
        locusButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        naviButton.setOnClickListener(this);

        // 3.tab切换控件
        locationTab = (LinearLayout) findViewById(R.id.ll_tab_location);
        findTab = (LinearLayout) findViewById(R.id.ll_tab_find);

        // 4.寻找车辆tab下方的提示控件
        mapMsgLayout = (LinearLayout) findViewById(R.id.ll_map_find);
        mapMsgView = (TextView) findViewById(R.id.tv_map_msg);
        addressContent = (RelativeLayout) findViewById(R.id.v_address_content);
        // The find-tab message bar stays hidden until setMapMsg makes it visible.
        mapMsgLayout.setVisibility(View.GONE);

        // 5.蓝牙图标动画
        bluetoothButton.setImageResource(R.drawable.anim_bluetooth_state);
        // The drawable is read back after the resource is set, so it is the AnimationDrawable
        // actually on the button. Non-one-shot means it loops until stopBluetoothAnim stops it;
        // switchTab(1) follows to open the find tab.
        bluetoothAnim = (AnimationDrawable) bluetoothButton.getDrawable();
        bluetoothAnim.setOneShot(false);
        // 6.切换tab的状态
        switchTab(1);
    }

    private void loadDeviceInfo() {
        // Reloads the device, falling back to the phone's own entry, so device can change after
        // initViews. deviceRefreshed is set, and then the route, the location and the address and
        // time text are refreshed.
        device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
        deviceRefreshed = true;
        presenter.refreshRout(true);
        presenter.location();
        updateAddressAndTime();
    }


    private void updateAddressAndTime() {
        addressText.setText(device.getAddress());
        // formatTimeOfLocation builds its text from the begin and time fields; only the first
        // entry of the returned array is shown.
        String[] timeText = DeviceHelper.formatTimeOfLocation(device.getBegin(), device.getTime());
        refreshTimeText.setText(timeText[0]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_ib_back:
                finish();
                break;
            case R.id.tv_no_find_car: {
                if (findStep == 1) {
                    // A device without Bluetooth support advances to step 2, so the next click
                    // finishes the screen. A Bluetooth device instead turns off showMessages,
                    // which silences the guarded map messages in setDistance and setMsgState.
                    if (device.getBluetooth_support() == 0) {
                        findStep = 2;
                        findStepAlt = findStep;
                    } else if (device.getBluetooth_support() == 1) {
                        showMessages = false;
                    }
                } else if (findStep == 2) {
                    finish();
                }
                break;
            }
            case R.id.lost_mode_test: {
                setWalkingSearch();
                break;
            }
            // 人车切换
            case R.id.iv_my_location_per: {
                locationPer();
                break;
            }
            // 人车切换
            case R.id.iv_my_location_bike: {
                locationBike();
                break;
            }
            // 第二个tab中的历史轨迹
            case R.id.iv_my_locus: {
                Log.i(TAG, "历史轨迹");
                startActivityStrokeFoot();
                break;
            }
            // 第二个tab中的实时轨迹
            case R.id.iv_my_real_time: {
                Log.i(TAG, "实时追踪");
                toggleRealTimeTrack();
                break;
            }
            // 第二个tab中的导航
            case R.id.iv_my_navi: {
                Log.i(TAG, "导航");
                startNavi();
                break;
            }
            // 第二个tab中的蓝牙
            case R.id.iv_my_bluetooth:
                Log.i(TAG, "蓝牙");
                startBluetoothFindBike();
                break;
            default:
                break;
        }
    }


    /*------------------------------------蓝牙找车--------------------------------------------*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBluetoothAndScan() {
        // When Bluetooth is off, the system enable prompt opens with request code 1, and
        // onActivityResult continues only if the adapter is on afterwards.
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            //如果没有打开蓝牙则请求打开。
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            openBleScanDevice();
        }
    }

    public void openBleScanDevice() {
        // Starts no scan itself; it goes straight to BluetoothFindBikeActivity through
        // bluetoothFindBike.
        bluetoothFindBike();
    }

    /**
     * Phone coordinates from the last setLatAndLng call.
     */
    private double latitude;
    private double longitude;

    /* 路线规划-步行路线规划*/
    @Override
    public void setLatAndLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Plans a walking route from the phone position just received to the device's stored
        // lat/lng.
        LatLng start = new LatLng(latitude, longitude);  //经纬度
        LatLng end = new LatLng(device.getLat(), device.getLng());
        PlanNode stNode = PlanNode.withLocation(start);
        PlanNode enNode = PlanNode.withLocation(end);
        presenter.walkingSearch(stNode, enNode);
        com.jalrotor.map.model.CLatLng myPhone = LocationHelper.getLastPosition("baidu", UserMemoryCache
                .getInstance().getMyPhone());
        // Only when no "baidu" position is cached for the phone is the received point stored as
        // the phone's location; an existing entry is left as it is.
        if (myPhone == null) {
            CLocation cLocation = new CLocation();
            cLocation.setLatitude(latitude);
            cLocation.setLongitude(longitude);
            UserMemoryCache.getInstance().updateMyPhoneLocation(cLocation);
        }
    }

    @Override
    public void firstInit() {
        // Bike mode makes the fetch-finish broadcast recentre the map on the bike.
        bikeMode = 1;
    }

    /*获取人车距离*/
    private int distance = 1000;

    @Override
    public void setDistance(int distanceInt) {
        Log.i(TAG, "人车距离: " + distanceInt + "米");
        // Kept so setMsgState can choose a message later. The initial 1000 is above the 100 m
        // limit, so until the first report the far message is used.
        this.distance = distanceInt;
        // Only the find tab reacts. State 4 shows message 3; other states show 1 within 100 m and
        // 2 beyond it (80 m gives 1, 150 m gives 2); a null state shows nothing.
        if (tab == 1) {
            if (device.getState() != null) {
                if (device.getState() == 4) {
                    if (showMessages) {
                        setMapMsg(3);
                    }
                } else if (showMessages) {
                    if (distanceInt <= 100) {
                        setMapMsg(1);
                    } else {
                        setMapMsg(2);
                    }
                }
            }
            // Within 100 m, or for that single fixed udid at any distance, an animation-mode scan
            // (mode 1) starts unless a match has already been found. Message 1 is then set even
            // when showMessages is false. In every other case the animation stops and bleFound
            // resets.
            if (distanceInt <= 100 || "924802048180".equals(udid)) {
                if (((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
                    Log.i(TAG, "如果蓝牙是打开的，就要连接蓝牙");
                    if (!bleFound) {
                        scanDevice(1);
                    }
                    setMapMsg(1);
                } else {
                    stopBluetoothAnim();
                }

            } else {
                stopBluetoothAnim();
            }

        }
    }

    public void stopBluetoothAnim() {
        // Clearing bleFound lets the next near setDistance start a new scan. The image is reset
        // only when the animation was running.
        bleFound = false;
        if (bluetoothAnim != null && bluetoothAnim.isRunning()) {
            bluetoothAnim.stop();
            bluetoothButton.setImageResource(R.drawable.anim_bluetooth_state);
        }
    }

    /**
     * Scanner and callback of the latest scan, kept so a new scan, the timeout or onDestroy can
     * stop it.
     */
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    /**
     * Set when a mode-1 scan matches, and blocks further scans from setDistance until
     * stopBluetoothAnim clears it.
     */
    private boolean bleFound = false;

    /* mode为0时找到设备后连接蓝牙，否则只开始动画和超时计时 */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void scanDevice(final int mode) {
        Log.i(TAG, "scanDevice: ");
        // Only API 21 and above scan. Older versions get the "not supported" toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showToast("设备不支持蓝牙");
        } else {
            final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (bluetoothAdapter.isEnabled()) {

                // The request is signed with the MD5 of the udid, the current Unix time in seconds
                // and a fixed suffix; for example, udid "abc" at second 1234 hashes "abc1234"
                // followed by the suffix.
                long currentTime = System.currentTimeMillis() / 1000;
                String md5String = new StringBuffer().append(udid).append(currentTime).append("YOUR_BLE_SIGN_SALT").toString();
                // BLETools reports the expected manufacturer value through onGetManufacturers; the
                // other three callbacks are left empty.
                BLETools.getInstance().getTestSpecificData(LostModeMapActivityFind.this, udid, MD5Util.getMD5String(md5String), new BLETools.DeviceCallback() {
                    @Override
                    public void onScanResult(ScanResult result) {
                    }

                    @Override
                    public void onGetManufacturers(final String manufacturer, String signal) {
                        Log.i(TAG, "onGetManufacturers: " + manufacturer);
                        // An empty value or a destroyed activity ends here without scanning, so a
                        // late reply cannot start a scan for a closed screen.
                        if (!TextUtils.isEmpty(manufacturer) && !LostModeMapActivityFind.this.isDestroyed()) {
                            // An empty filter list delivers every advertisement, and the match is
                            // done in the callback below.
                            ArrayList<ScanFilter> appsFilter = new ArrayList<>();
                            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                            // Any earlier scan is stopped first, so only one callback runs and
                            // scanCallback always names the active scan.
                            if (leScanner != null && scanCallback != null) {
                                leScanner.stopScan(scanCallback);
                            }
                            leScanner = bluetoothAdapter.getBluetoothLeScanner();
                            leScanner.startScan(appsFilter, settings, scanCallback = new ScanCallback() {
                                @Override
                                public void onScanResult(int callbackType, ScanResult result) {
                                    super.onScanResult(callbackType, result);
                                    if (result.getScanRecord() == null) {
                                        return;
                                    }
                                    // Advertisements without a scan record or manufacturer data
                                    // are skipped. Only the first manufacturer entry, valueAt(0),
                                    // is compared.
                                    final SparseArray<byte[]> manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData();
                                    if (manufacturerSpecificData == null || manufacturerSpecificData.size() == 0) {
                                        return;
                                    }
                                    Log.i(TAG, "onScanResult: " + manufacturer + "------" + MD5Util.bytesToHex(manufacturerSpecificData.valueAt(0)) + " - RSSI:" + result.getRssi());
                                    // The value minus its first 4 characters must equal
                                    // MD5Util.bytesToHex of that entry, ignoring case; a
                                    // 10-character value matches when its last 6 characters equal
                                    // that hex text.
                                    if (manufacturer.substring(4).equalsIgnoreCase(MD5Util.bytesToHex(manufacturerSpecificData.valueAt(0)))) {
                                        Logger.error(TAG, "找到了指定的设备，开始连接蓝牙");
                                        // The scan stops on the first match. Mode 0 gives the
                                        // device to the presenter to connect; any other mode sets
                                        // bleFound and starts the 10-minute timeout; both modes
                                        // start the icon animation.
                                        leScanner.stopScan(this);
                                        // 在这就可以开始连接了；
                                        if (mode == 0) {
                                            BluetoothDevice device = result.getDevice();
                                            presenter.connectBluetooth(device);
                                        } else {
                                            bleFound = true;
                                            setTimeOut();
                                        }
                                        if (bluetoothAnim != null) {
                                            bluetoothAnim.start();
                                        }
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void getWriteCmd(String subCmd) {
                    }

                    @Override
                    public void getTestData(String writeNotify) {
                    }
                });
            }
        }
    }

    @Override
    public void locationError() {
        // Replaces the shared dialog field. Confirming opens the system location settings and
        // dismisses the dialog; the dismiss listener does nothing.
        dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.lost_mode_text44));
        dialog.setConfirmCancleButton(getString(R.string.lost_mode_text57),
                getString(R.string.lost_mode_text58),
                new CommonDialog.OnClickListener() {

                    @Override
                    public void onClick(View view, DialogInterface dialog) {
                        // 跳转到手机的位置设置
                        Intent locationIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        LostModeMapActivityFind.this.startActivity(locationIntent);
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
        // Posted to the layout's message queue, so hiding the address panel and dismissing the
        // loading dialog run on the UI thread.
        addressLayout.post(new Runnable() {
            @Override
            public void run() {
                addressLayout.setVisibility(View.GONE);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void bluetoothFindBike() {
        // Reached from openBleScanDevice as well as from the presenter. It passes the udid and
        // bike name to BluetoothFindBikeActivity.
        dismissLoadingDialog();
        Logger.error(TAG, "连接上了蓝牙，开始找车");
        Intent intent = new Intent();
        intent.setClass(this, BluetoothFindBikeActivity.class);
        intent.putExtra("udid", udid);
        intent.putExtra("bikeName", device.getName());
        startActivity(intent);
    }

    @Override
    public void bluetoothConnectFail(String msg) {
        Logger.error(TAG, "蓝牙连接失败：" + msg);
    }

    // ================================本地方法===============================

    /*提示dialog*/
    private CommonDialog dialog;

    /*动画*/
    private AnimationDrawable bluetoothAnim;

    /*测试按钮*/
    private TextView testButton;

    /* 是否显示地图提示消息 */
    private boolean showMessages = true;

    @Override
    public void showMsg(String msg) {
        showToast(msg);
    }

    @Override
    public void setTrackSuccess(String platform, String isOnline) {
        // Logs only for platform "1" with isOnline "0"; every other pair is ignored.
        if ("1".equals(platform)) {
            if ("0".equals(isOnline)) {
                Logger.error(TAG, "打开实时追踪成功");
            }
        }
    }

    /*显示正在查找部分*/
    private void showLoadingDialog() {
        // Each call replaces loadingDialog, so later dismissals reach only the newest dialog. This
        // activity is the cancel listener, and onCancel dismisses it.
        loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
        loadingDialog.setOnCancelListener(this);
    }

    /*关闭加载框*/
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /*监听dialog*/
    @Override
    public void onCancel(DialogInterface dia) {
        Logger.info(TAG, "点击了取消dialog");
        dismissLoadingDialog();
    }

    // ================================= 地图方法

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes any open info window.
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    protected void onPause() {
        // The map view receives the activity's pause before the superclass call, matching its
        // resume handling below.
        mapView.onPause();
        super.onPause();
        Logger.error(TAG, "LostModeMapActivityNew onPause");
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        // Every return to the screen asks the presenter for a new location and redraws the route.
        showMiBikeState();
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "LostModeMapActivityNew onStop");
        // Cancels a pending BLE timeout so it cannot fire while the screen is hidden;
        // removeTimeOut also clears the handler, so setTimeOut will build a new one.
        removeTimeOut();
    }

    @Override
    protected void onDestroy() {
        Logger.error(TAG, "LostModeMapActivityNew onDestroy");
        if (presenter != null) {
            presenter.destroyLocationClient();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        baiduMap = null;
        // leScanner is null when no scan ever started; the resulting exception, like any other
        // from stopScan, is caught and ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
        }
        if (broadcastReceiver != null) {
            BroadcastManager.getInstance().unregisterReceiver(broadcastReceiver);
        }
        // Stops the info fetch that refreshBikeInfo may have started.
        EbikeInfoFetchRequest.getInstance().stop();
        if (bleServiceConnection != null) {
            // Only set when a device was found in onCreate, so the unbind matches the earlier
            // bind.
            getApplicationContext().unbindService(bleServiceConnection);
        }
        removeTimeOut();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + "   " + resultCode);
        // Request code 1 is the Bluetooth enable prompt. The adapter state is checked directly
        // instead of resultCode.
        if (requestCode == 1 && ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
            openBleScanDevice();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(LostModeContractNew.Presenter carNumberPresenter) {
    }

    public void setWalkingSearch() {
        // Wired to the lost_mode_test button. It plans a walking route between two fixed points
        // 0.1 degree of latitude apart, independent of the device and the phone.
        presenter.refreshRout(true);
        LatLng start = new LatLng(31.175993, 121.414253);  //经纬度
        LatLng end = new LatLng(31.275993, 121.414253);
        PlanNode stNode = PlanNode.withLocation(start);
        PlanNode enNode = PlanNode.withLocation(end);
        presenter.walkingSearch(stNode, enNode);
    }

    // 点击切换图标
    // 1.定位状态

    public void isIcon(ImageView iv) {
        Drawable person = ContextCompat.getDrawable(this, R.drawable.device_map_per);
        Drawable bike = ContextCompat.getDrawable(this, R.drawable.device_map_bike);
        // The button's current background is compared with the person and bike drawables by
        // constant state. Person switches to person mode; bike and any other image switch to bike
        // mode; the icons are then swapped.
        if (iv.getBackground().getCurrent().getConstantState().equals(person.getConstantState())) {
            locationPer();
            checkPerbikeIcon();
        } else if (iv.getBackground().getCurrent().getConstantState().equals(bike.getConstantState())) {
            locationBike();
            checkPerbikeIcon();
        } else {
            locationBike();
            checkPerbikeIcon();
        }
    }

    public void checkPerbikeIcon() {
        // 默认是人 ，图标显示 变为车
        if (bikeMode == 0) {
            bikeIconButton.setBackgroundResource(R.drawable.device_map_per);
            personIconButton.setBackgroundResource(R.drawable.device_map_bike);
        } else if (bikeMode == 1) {
            bikeIconButton.setBackgroundResource(R.drawable.device_map_bike);
            personIconButton.setBackgroundResource(R.drawable.device_map_per);
        }
    }

    // 2.两个定位状态
    public void locationPer() {
        // The log prints the previous mode. bikeMode becomes 0 even without location permission;
        // only the centring and the route refresh need it.
        Logger.info(TAG, "切换人车状态  人：" + bikeMode);
        bikeMode = 0;
        //显示人的位置
        if (checkLocationPermission()) {
            presenter.getMyCenter();
            presenter.refreshRout(true);
        }
    }

    public void locationBike() {
        bikeMode = 1;
        Logger.info(TAG, "切换人车状态  车：" + bikeMode);
        showBikeState();
    }

    // 显示自行车
    public void showBikeState() {
        // Centres on the car first, then redraws the route.
        presenter.getCarCenter();
        presenter.refreshRout(true);
    }


    // 显示手机状态
    public void showMiBikeState() {
        presenter.location();
        presenter.refreshRout(true);
    }

    // ======================================= 2. 人车tab切换部分
    public void switchTab(int position) {
        Logger.info(TAG, "TAB 切换：" + position);
        // Position 0 opens the location tab and position 1 the find tab; any other value only
        // updates tab. Both branches move the person icon, because its anchor widget differs per
        // tab.
        tab = position;
        if (position == 0) {
            locationTab.setVisibility(View.VISIBLE);
            findTab.setVisibility(View.INVISIBLE);
            presenter.refreshRout(true);
            btnMapFind.setSelected(false);

            /*地址区域显示隐藏*/
            addressContent.setVisibility(View.VISIBLE);
            mapMsgLayout.setVisibility(View.GONE);
            btnMapFind.setVisibility(View.VISIBLE);
            // The person icon sits above the map switch button here, with right and bottom margins
            // taken from the dimens that both tabs share.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.loc_map_find);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.map_location_icon_right),
                    getResources().getDimensionPixelSize(R.dimen.map_location_icon_bottom));
            personIconButton.setLayoutParams(layoutParams);
            titleView.setText(device.getName());
            // The BLE animation belongs to the find tab, so it stops and bleFound resets on
            // leaving it.
            stopBluetoothAnim();

        } else if ((position == 1)) {
            findTab.setVisibility(View.VISIBLE);
            locationTab.setVisibility(View.INVISIBLE);
            btnMapFind.setSelected(true);

            /* 寻找车辆tab */
            addressContent.setVisibility(View.INVISIBLE);

            mapMsgLayout.setVisibility(View.GONE);
            // Entering the find tab always turns real-time tracking off through deviceTrack("0")
            // before the route and message are refreshed.
            setClearRealTimeBikeLocation();
            Logger.info(TAG, "TAB 切换 人车状态 改变线路" + bikeMode);
            presenter.refreshRout(true);
            setMsgState();
            btnMapFind.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The map switch button is gone on this tab, so the icon is anchored above the address
            // content instead.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.v_address_content);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.map_location_icon_right),
                    getResources().getDimensionPixelSize(R.dimen.map_location_icon_bottom));
            personIconButton.setLayoutParams(layoutParams);
            titleView.setText("寻找车辆");
        }
    }

    public void setMsgState() {
        // Same rule as setDistance, but uses the stored distance, so switching tabs shows a
        // message without waiting for a new report.
        if (device.getState() != null) {
            if (device.getState() == 4) {
                if (showMessages) {
                    setMapMsg(3);
                }
            } else if (showMessages) {

                if (distance <= 100) {
                    setMapMsg(1);
                } else {
                    setMapMsg(2);
                }
            }
        }
    }

    // 开启蓝牙找车
    public void startBluetoothFindBike() {
        // Needs bluetooth_support == 1 and BLETools.judgmentVersion() to be true; each failed
        // check shows its own toast.
        if (device.getBluetooth_support() == 1) {
            if (BLETools.getInstance().judgmentVersion()) {
                checkBluetoothAndScan();
            } else {
                // 蓝牙不支持；
                showToast("系统不支持蓝牙找车功能");
            }
        } else {
            showToast("不是管理员不能操作蓝牙找车");
        }

    }

    // 开始导航

    public void startNavi() {
        new LocationDialog(this, device).show();
    }

    // 开始行程

    public void startActivityStrokeFoot() {
        Integer lastMileTime = device.getEbike().getLastMileTime();
        // A null or zero last mile time means no trip data. Otherwise tracking is cleared and that
        // time is passed as checkTime.
        if (lastMileTime != null && lastMileTime != 0) {
            setClearRealTimeBikeLocation();
            Intent intent = new Intent(LostModeMapActivityFind.this,
                    MyStrokeFootMapActivity2.class);
            intent.putExtra("udid", udid);
            intent.putExtra("checkTime", device.getEbike().getLastMileTime());
            startActivity(intent);
            // Cancels the BLE timeout because the user is leaving for the trip screen.
            removeTimeOut();
        } else {
            Toast.makeText(this, "暂无行程数据", Toast.LENGTH_SHORT).show();
        }
    }

    // 开启或者关闭实时追踪

    private void toggleRealTimeTrack() {
        // A true tracking state gives "0" (turn off) and false gives "1" (turn on). Both branches
        // act only after the user confirms in a dialog.
        String open = presenter.getRealTimeState() ? "0" : "1";
        if ("1".equals(open)) {
            Logger.info(TAG, "打开实时追踪");
            // 弹框提示
            dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.eb_real_time_msg));
            dialog.setConfirmCancleButton(
                    getString(R.string.eb_real_time_sure),
                    getString(R.string.eb_real_time_error),
                    new CommonDialog.OnClickListener() {

                        @Override
                        public void onClick(View view, DialogInterface dialog) {
                            dialog.dismiss();
                            // Sends the turn-on request, switches the icon to its active image and
                            // starts real-time bike location updates.
                            presenter.deviceTrack("1");
                            realTimeButton
                                    .setBackgroundResource(R.drawable.device_map_real_time_in);
                            presenter.realTimeBikeLocation();
                        }
                    });
            dialog.show();
        } else {
            Logger.info(TAG, "取消实时追踪");
            // 弹框提示
            dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.eb_real_time_cal_msg));
            dialog.setConfirmCancleButton(
                    getString(R.string.eb_real_time_cal),
                    getString(R.string.eb_real_time_error),
                    new CommonDialog.OnClickListener() {

                        @Override
                        public void onClick(View view, DialogInterface dialog) {
                            dialog.dismiss();
                            setClearRealTimeBikeLocation();
                        }
                    });
            dialog.show();
        }
    }

    // 清除实时追踪

    public void setClearRealTimeBikeLocation() {
        // Always sends "0", restores the idle icon and clears the presenter's real-time bike
        // location.
        String open = "0";
        presenter.deviceTrack(open);
        realTimeButton.setBackgroundResource(R.drawable.device_map_real_time);
        presenter.clearRealTimeBikeLocation();
    }

    private boolean clientReady = true;
    private boolean mapReady = true;
    private boolean deviceRefreshed = true;
    /**
     * True only while a fetch started by refreshBikeInfo is pending; the fetch-finish broadcast is
     * acted on only then.
     */
    private boolean refreshingInfo = false;
    private boolean trackingFlag = false;

    // 刷新自行车最近位置信息
    public void refreshBikeInfo() {
        // Set before start, so a finish broadcast that arrives at once is still accepted; it is
        // cleared again when start returns false.
        refreshingInfo = true;
        if (!EbikeInfoFetchRequest.getInstance().start(udid)) {
            Logger.debug(TAG, "无法刷新信息");
            refreshingInfo = false;
        }
    }

    /*广播更新地图信息*/
    private static final String[] broadcastActions = {
            "com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH"};
    private BroadcastReceiver broadcastReceiver = null;

    private void registerReceivers() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "BroadcastReceiver, action = " + action);
                }
                // Fetches this screen did not start are ignored. Bike mode 1 recentres on the
                // bike, -1 re-locates the phone, and mode 0 only updates the address and time.
                if ("com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH".equals(action)
                        && refreshingInfo) {
                    refreshingInfo = false;
                    Log.i(TAG, "onReceive: 刷新设备位置结束");
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                        Log.i(TAG, "现在人车的状态：" + bikeMode);
                        if (bikeMode == 1) {
                            showBikeState();
                        } else if (bikeMode == -1) {
                            showMiBikeState();
                        }
                        updateAddressAndTime();
                    }
                } else if ("com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH".equals(action)
                        || "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH".equals(action)) {
                    Log.i(TAG, "onReceive: 地址反解析结束以及位置同步结束");
                    if (!isFinishing()) {
                        updateAddressAndTime();
                    }
                }
            }
        };
        for (String action : broadcastActions) {
            // One receiver instance is registered for all three actions and tells them apart in
            // onReceive.
            BroadcastManager.getInstance().registerReceiver(broadcastReceiver, action);
        }
    }

    private ServiceConnection bleServiceConnection;

    /*设置车辆动画以及蓝牙找车的超时时间提示内容*/
    private Handler timeOutHandler;
    private Runnable timeOutRunnable;

    /**
     * Reuses an existing handler and runnable and removes any pending post first, so at most one
     * timeout is queued at a time.
     */
    public void setTimeOut() {
        if (timeOutHandler == null) {
            this.timeOutHandler = new Handler();
        } else {
            if (timeOutRunnable != null) {
                timeOutHandler.removeCallbacks(timeOutRunnable);
            }
        }
        if (timeOutRunnable == null) {
            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    // When it fires, it dismisses the loading dialog, stops the matched scan and
                    // stops the animation, which also clears bleFound.
                    Log.i(TAG, "已经超时了");
                    dismissLoadingDialog();
                    leScanner.stopScan(scanCallback);
                    stopBluetoothAnim();
                }
            };
        }
        // 600000 ms is 10 minutes.
        timeOutHandler.postDelayed(timeOutRunnable, 600000L);
    }

    /**
     * Nulls both fields so the next setTimeOut builds fresh ones; with nothing pending, it only
     * logs.
     */
    public void removeTimeOut() {
        Log.e(TAG, "结束掉超时线程");
        if (timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
    }

    /**
     * Always shows the message bar. Case 1 and case 2 use fixed strings; case 3 fills
     * eb_map_msg_03 with DataFormat.formatLastLostModeTime of now and the device time; any other
     * value leaves the old text.
     */
    public void setMapMsg(int position) {
        StringBuilder msg = new StringBuilder();
        mapMsgLayout.setVisibility(View.VISIBLE);
        Date begin = new Date();
        Date lastlostModeTime = DataFormat.toDate(device.getTime());
        switch (position) {
            case 1:
                mapMsgView.setText(getResources().getString(
                        R.string.eb_map_msg_01));
                break;
            case 2:
                mapMsgView.setText(getResources().getString(
                        R.string.eb_map_msg_02));
                break;
            case 3:
                msg.append(String.format(getResources().getString(
                        R.string.eb_map_msg_03), DataFormat.formatLastLostModeTime(begin, lastlostModeTime)));
                mapMsgView.setText(msg.toString());
                break;
        }
    }
}
