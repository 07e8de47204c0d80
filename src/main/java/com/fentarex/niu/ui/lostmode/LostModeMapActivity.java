/*
 * Shows a vehicle's last reported position on a Baidu map in lost mode, with actions for refresh,
 * navigation, trip history, locking and Bluetooth device finding. onCreate reads the "udid" extra,
 * loads the cached DeviceConfig, binds the views, builds a LostModePresenter, then renders the
 * device info and starts locating. The presenter reports back through the LostModeContract.View
 * methods. A broadcast receiver re-renders the screen when a user-started info fetch finishes. BLE
 * is told to stop on create and to start again on destroy, and the static IS_LOCK value, when not
 * -1, overrides the cached lock state in the lock icon.
 */
package com.fentarex.niu.ui.lostmode;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.PlanNode;
import com.jalrotor.map.location.CLocation;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.support.data.EbikeInfoFetchRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.ebicycle.EbicycleFootMapActivity;
import com.fentarex.niu.ui.ebicycle.MyStrokeFootMapActivity2;
import com.fentarex.niu.ui.lostmode.lostmodeble.LostModeFindDeviceActivity;
import com.fentarex.niu.ui.lostmode.navigationdialog.LocationDialog;
import com.fentarex.niu.ui.vehicle.safeCheck.GifView;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * The LE scanner used through LostModeDeviceCallback needs this API level; onDestroy still guards
 * its stopScan call with an SDK check.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LostModeMapActivity extends CommonActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener, BaiduMap.OnMapClickListener, LostModeContract.View {

    private BaiduMap baiduMap;
    private MapView mapView;
    private RelativeLayout whiteContentLayout;
    private TextView refreshTimeView;
    private View refreshLayoutView;
    private ImageView refreshIconView;
    private ImageView lockCarView;
    private ImageView navButton;
    private ImageView footButton;
    private ImageView myLocationButton;
    private ImageView carLocationButton;
    private TextView addressView;
    private TextView testTextView;
    private View blueContentView;
    private Dialog loadingDialog;
    private LostModeContract.Presenter presenter;
    private CommonDialog commonDialog;
    /**
     * The single receiver built in registerReceivers is registered once for each of these actions
     * and unregistered in onDestroy.
     */
    private static final String[] FINISH_ACTIONS = new String[] {
            "com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH",
    };
    /**
     * A value of -1 means no override. A value of 1 or 0 selects the same icon that a cached lock
     * value of 1 or 0 selects in updateLockIcon.
     */
    public static int IS_LOCK = -1;
    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes; used as the duration of the refresh spin.
     */
    private final long timeoutMillis = 1000 * 60 * 5;

    private double latitude;
    private double longitude;
    String udid;
    private DeviceConfig deviceConfig;
    private LocationClient locationClient = null;

    /**
     * The logo is loaded only on the first updateDeviceInfo call of this activity instance.
     */
    private boolean logoPending = true;
    /**
     * Cleared the first time setDistance sees 30 m or less, so that case runs once.
     */
    private boolean bleDistanceHint = true;
    /**
     * Blocks repeated refresh taps until updateDeviceInfo sets it back to true.
     */
    private boolean refreshEnabled = true;
    /**
     * Set by a refresh tap and cleared by the receiver, so only a user-started fetch re-renders
     * the screen.
     */
    private boolean refreshing = false;
    /**
     * Set before opening LostModeFindDeviceActivity and read by the scan callback in
     * LostModeDeviceCallback.
     */
    boolean findingDevice = false;
    /**
     * Moved from 1 to 2 by the no-find-car click when the device has no Bluetooth support; at step
     * 2 that click finishes the activity.
     */
    private int findCarStep = 1;

    private int findCarMode = 1;
    /**
     * When false, setDistance skips all of its distance-band handling.
     */
    private boolean distanceCheckEnabled = true;

    /**
     * Last walking distance from the presenter, in metres.
     */
    private int distance = 1000;
    private int minRadius = 10;
    private int maxRadius = 20;
    ImageView bleImageView;
    GifView bleGifView;

    public LostModeMapActivity() {
        super(LostModeMapActivity.class.getSimpleName(),
                R.string.lost_mode_map_title, true);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_mode_map_activty);
        super.setSlideFinishEnable(false);
        AppContext.getInstance().addActivity(this);
        // Paired with the ACTION_START_BLE broadcast sent in onDestroy.
        sendBroadcast(new Intent("ACTION_STOP_BLE"));
        // Resets any override left from earlier, so the lock icon starts from the cached lock
        // value.
        IS_LOCK = -1;
        // The receiver is registered before the early return below, and onDestroy unregisters it
        // whenever it is non-null.
        registerReceivers();
        initViews();
        // initViews has already called finish() when the device is not cached. Returning here
        // keeps updateDeviceInfo and initLocation from dereferencing the null config.
        if (null == deviceConfig) {
            return;
        }
        updateDeviceInfo();
        initLocation();
    }

    /**
     * Checks the permission for this app's own process and uid, and returns true only for
     * PERMISSION_GRANTED.
     */
    private boolean hasLocationPermission() {
        int result = PermissionChecker.checkPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.os.Process.myPid(), android.os.Process.myUid(), getPackageName());
        return result == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * With the permission granted, it only shows the loading dialog, which hideWhite or a cancel
     * closes. Without it, the presenter shows the car's location instead.
     */
    private void initLocation() {
        if(hasLocationPermission()) {
            Log.i("LostModeMapActivity", "openGPSSettings: ");
            showLoading();
        }else {
            presenter.showMyCarLocation();
        }
    }

    private BroadcastReceiver receiver = null;
    private void registerReceivers() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Logger.isDebugEnabled())
                    Logger.debug("LostModeMapActivity", "BroadcastReceiver, action = " + action);

                if ("com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH".equals(action)) {
                    // Fetch completions that this screen did not start are ignored. The
                    // isFinishing check keeps a closing activity from touching its views.
                    if (refreshing) {
                        refreshing = false;
                        Log.i("dssdfsddsf", "onReceive: 刷新设备位置结束");
                        if (!isFinishing()) {
                            updateDeviceInfo();
                        }
                    }

                }else if("com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH".equals(action) || "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH".equals(action)){
                    Log.i("dssdfsddsf", "onReceive: 地址反解析结束以及位置同步结束");
                    if(isFinishing()){
                    }

                }
            }
        };
        for (String act : FINISH_ACTIONS) {
            BroadcastManager.getInstance().registerReceiver(receiver, act);
        }
    }

    private void initViews() {
        // The udid keys both the cache lookup here and every later screen that this activity
        // opens.
        udid = getIntent().getStringExtra("udid");
        deviceConfig = UserMemoryCache.getInstance().getDevice(udid);
        // On a missing device the method toasts, finishes and returns with the views unbound, so
        // onCreate must stop before any other setup.
        if (null == deviceConfig) {
            Toast.makeText(this, "获取设备信息为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView titleTextView = (TextView) findViewById(R.id.common_header_tv_title);
        titleTextView.setText(deviceConfig.getName());


        ImageView backButton = (ImageView) findViewById(R.id.common_header_ib_back);
        backButton.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.lost_mode_map_view);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(this);
        baiduMap.setMyLocationEnabled(true);
        // The presenter needs the map, so it is created only after getMap and the map listeners
        // are set.
        presenter = new LostModePresenter(this, this,baiduMap,this,deviceConfig,udid);

        blueContentView = findViewById(R.id.tv_lost_mode_blue_content);
        blueContentView.setOnClickListener(this);
        lockCarView = (ImageView) findViewById(R.id.tv_lost_mode_lock_car);
        lockCarView.setOnClickListener(this);
        refreshIconView = (ImageView) findViewById(R.id.iv_lost_mode_refresh);
        refreshLayoutView = findViewById(R.id.fl_lost_mode_refresh);
        refreshLayoutView.clearAnimation();
        refreshLayoutView.setOnClickListener(this);
        bleGifView = (GifView) findViewById(R.id.iv_ble_gif_image);
        bleImageView = (ImageView) findViewById(R.id.iv_ble_image);

        navButton = (ImageView) findViewById(R.id.loc_map_ivNav);
        navButton.setOnClickListener(this);
        footButton = (ImageView) findViewById(R.id.loc_map_ivFoot);
        footButton.setOnClickListener(this);
        // Hide the map's built-in logo or zoom controls
        View child = mapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        testTextView = (TextView) findViewById(R.id.lost_mode_test);
        testTextView.setOnClickListener(this);


        // Only a Bluetooth support value of 0 hides the Bluetooth entry; any other value keeps it
        // visible.
        if(deviceConfig.getBluetooth_support() == 0)
            blueContentView.setVisibility(View.INVISIBLE);
        myLocationButton = (ImageView) findViewById(R.id.iv_my_location);
        myLocationButton.setOnClickListener(this);
        carLocationButton = (ImageView) findViewById(R.id.iv_car_location);
        carLocationButton.setOnClickListener(this);

        whiteContentLayout = (RelativeLayout) findViewById(R.id.v_white_content);


        addressView = (TextView) findViewById(R.id.tv_address);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressView.setSelected(true);
            }
        });
        refreshTimeView = (TextView) findViewById(R.id.tv_refresh_time);

        Button bleTestButton = (Button) findViewById(R.id.btn_ble_test);
        // Opens the same Bluetooth flow as the Bluetooth content view.
        bleTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBleFindDevice();
            }
        });
    }


    /**
     * Re-reads the device, re-enables refresh and stops the spin, asks the presenter to redraw the
     * route and locate again, then fills every info view from the fresh config.
     */
    private void updateDeviceInfo() {
        
        // Replacing the field means later click handlers, such as the trip and navigation clicks,
        // see the refreshed values.
        deviceConfig = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
        refreshEnabled = true;
        refreshIconView.clearAnimation();

        presenter.refreshRout();
        presenter.location();
        TextView landMarkView = (TextView) findViewById(R.id.loc_map_tvLandMark);
        landMarkView.setText(LocationHelper.formatLastLandmark(deviceConfig));

        // This local shadows the addressView field, which is set separately further down through
        // this.addressView.
        TextView addressView = (TextView) findViewById(R.id.loc_map_tvAddress);
        addressView.setText(LocationHelper.formatLastAddress(deviceConfig));
        if (LocationHelper.hasValidAddress(deviceConfig)) {
            addressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LostModeMapActivity.this,
                            EbicycleFootMapActivity.class);
                    intent.putExtra("udid", deviceConfig.getUdid());
                    startActivity(intent);
                }
            });
            // The remark is built from the accuracy text, plus a space if that text is non-blank,
            // plus the first formatted time. For example, "A" and "T" give "A T". If both are
            // blank the remark stays hidden, and a blank time alone leaves a trailing space.
            String dividerText = "";
            String accuracyAndTypeText = DeviceHelper.formatAccuracyText(this,
                    deviceConfig);
            dividerText = accuracyAndTypeText;

            if (!StringUtils.isBlank(dividerText)) {
                dividerText += " ";
            }

            String[] timeText = DeviceHelper.formatTimeOfLocation(
                    deviceConfig.getBegin(), deviceConfig.getTime());
            if (!StringUtils.isBlank(timeText[0])) {
                dividerText += timeText[0];
            }
            if (!StringUtils.isBlank(dividerText)) {
                TextView addressRemarkView = (TextView) findViewById(R.id.loc_map_tvAddressRemark);
                addressRemarkView.setVisibility(View.VISIBLE);
                addressRemarkView.setText(dividerText);
            }
        }

        TextView locTypeTextView = (TextView) findViewById(R.id.loc_map_tvLocationType);
        // A type of 0 shows the GPS icon and text; a null type or any other value shows the
        // base-station variant.
        if (null != deviceConfig.getType()
                && deviceConfig.getType().intValue() == 0) {
            locTypeTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.location_gps_icons, 0, 0);
            locTypeTextView.setText(R.string.location_gps);
        } else {
            locTypeTextView
                    .setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.location_base_station_icons, 0, 0);
            locTypeTextView.setText(R.string.location_gsm);
        }

        TextView stateView = (TextView) findViewById(R.id.loc_map_tvState);
        if (DeviceHelper.isShowBattery(deviceConfig)) {
            int battery = 0;
            // A missing battery value is shown as 0%, which also triggers the low-battery warning.
            if (null == deviceConfig.getBattery()) {
                battery = 0;
            } else {
                battery = deviceConfig.getBattery();
            }
            stateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.map_bettery_level, 0, 0);
            stateView.getCompoundDrawables()[1].setLevel(battery);
            stateView.setText(battery + "%");
            // The threshold is inclusive: 15 gets the warning colour and low-battery suffix, and
            // 16 is shown plainly.
            if (battery <= 15) {
                stateView.setTextColor(getResources().getColor(R.color.care_warn_color));
                stateView.append(" " + getString(R.string.device_low_battery));
            }

        }

        // An abnormal state replaces whatever the battery branch set, both icon and text. When
        // isShowBattery is false and there is no abnormal state, stateView is left unchanged.
        Integer resid = DeviceHelper.getAbnormalStateImageResId(deviceConfig);
        if (resid != null) {
            stateView.setTextColor(getResources().getColor(R.color.care_warn_color));
            String stateText = DeviceHelper.getStateText(deviceConfig);
            stateView.setCompoundDrawablesWithIntrinsicBounds(0, resid.intValue(), 0, 0);
            stateView.setText(stateText);
        }

        ImageView logoView = (ImageView) findViewById(R.id.loc_map_ivLogo);
        String logoUrl = DeviceBizHelper.getEbikeLogoImageUrl(deviceConfig);
        // With a blank URL the default logo is set directly; otherwise the same default serves as
        // the placeholder while the image loads.
        if (logoPending) {
            logoPending = false;
            if (!StringUtils.isBlank(logoUrl)) {
                MyUIL.displayImageWithPlaceHolder(
                        logoUrl, logoView,
                        R.drawable.vehicle_logo_default, null);
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setImageResource(R.drawable.vehicle_logo_default);
                logoView.setVisibility(View.VISIBLE);
            }
        }
        this.addressView.setText(deviceConfig.getAddress());
        // The time is formatted the same way as in the remark above, so the refresh-time label
        // shows the same first part.
        String[] timeText = DeviceHelper.formatTimeOfLocation(
                deviceConfig.getBegin(), deviceConfig.getTime());
        refreshTimeView.setText(timeText[0]);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.common_header_ib_back:
            finish();
            break;
        case R.id.iv_my_location:
            // Without the location permission the tap is silently ignored.
            if(hasLocationPermission()) {
                presenter.getMyCenter();
            }
            break;
        case R.id.iv_car_location:
            presenter.getCarCenter();
            break;

        case R.id.loc_map_ivNav:
            TCAgent.onEvent(this, getResources().getString(R.string.talking_data_event_21));
            LocationDialog dialog = new LocationDialog(this, this.deviceConfig);
            dialog.show();
            break;
        case R.id.loc_map_ivFoot:

            Integer time = deviceConfig.getEbike().getLastMileTime();
            // A missing or zero last-trip time shows a toast and opens nothing. Otherwise the same
            // value is passed on as "checkTime".
            if(time == null||time == 0) {
                Toast.makeText(this,"暂无行程数据",Toast.LENGTH_SHORT).show();
                break;
            }
            // The callback only logs each frame that the map draws.
            baiduMap.setOnMapDrawFrameCallback(new BaiduMap.OnMapDrawFrameCallback() {
                @Override
                public void onMapDrawFrame(GL10 gl, MapStatus mapStatus) {
                    Log.e("LostModeMapActivity", "这个地图是不是还在绘制来: ");
                }
            });
            TCAgent.onEvent(this, getResources().getString(R.string.talking_data_event_23));
            Intent intent = new Intent(this, MyStrokeFootMapActivity2.class);
            intent.putExtra("udid", udid);
            intent.putExtra("checkTime", deviceConfig.getEbike().getLastMileTime());
            startActivity(intent);
            break;
        case R.id.tv_no_find_car:

            // At step 1, devices without Bluetooth move to step 2 and mode 2, and devices with
            // Bluetooth support of 1 turn off distance checks instead; any other support value
            // changes nothing.
            if (findCarStep == 1){
                if (deviceConfig.getBluetooth_support() == 0){
                    findCarStep = 2;
                    findCarMode = 2;
                }else if(deviceConfig.getBluetooth_support() == 1){
                    distanceCheckEnabled = false;
                }
            }else if (findCarStep == 2){
                finish();
            }
            break;

        case R.id.fl_lost_mode_refresh:
            TCAgent.onEvent(this, getResources().getString(R.string.talking_data_event_22));
            Log.i("LostModeMapActivity", "startRefreshAnim: "+refreshEnabled);
            // The refresh is started only if no earlier refresh is still pending.
            if (refreshEnabled) {
                refreshEnabled = false;
                refreshing = true;
                startRefreshAnim();
            }
            break;
            case R.id.tv_lost_mode_lock_car:
                    presenter.checkLockRightAndOpen(deviceConfig);
                break;
            case R.id.tv_lost_mode_blue_content:
                openBleFindDevice();
                break;
        default:
            break;
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void openBleFindDevice() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
        } else {
            findingDevice = true;
            Intent intent = new Intent();
            intent.setClass(this, LostModeFindDeviceActivity.class);
            intent.putExtra("udid", udid);
            startActivity(intent);
        }
    }
    /**
     * Both are assigned by LostModeDeviceCallback when it starts a scan, and onDestroy uses them
     * to stop that scan.
     */
    BluetoothLeScanner bluetoothLeScanner;
    ScanCallback scanCallback;

    @Override
    public void setLatAndLng(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
        LatLng currentPoi = new LatLng(this.latitude, this.longitude);
        LatLng destNode = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());

        PlanNode enNode = PlanNode.withLocation(currentPoi);

        PlanNode stNode = PlanNode.withLocation(destNode);
        presenter.walkingSearch(enNode, stNode);
        if(null == LocationHelper.getLastPosition("baidu", UserMemoryCache.getInstance().getMyPhone())){
            CLocation centerPointLocation = new CLocation();
            centerPointLocation.setLatitude(this.latitude);
            centerPointLocation.setLongitude(this.longitude);
            UserMemoryCache.getInstance().updateMyPhoneLocation(centerPointLocation);
        }
    }


    @Override
    public void setDistance(int distance) {
        Log.i("LostModeMapActivity", "11setDistance: "+distance);
        this.distance = distance;
        // Kilometres are rounded to one decimal place, so 1549 gives "1.5". Locale.US keeps the
        // decimal point as '.' so that parseDouble accepts the string.
        if(distance >= 1000){
            DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
            double disDouble = distance/1000.0;
            disDouble = Double.parseDouble(decimalFormat.format(disDouble));
        }
        if(deviceConfig.getState()!=null) {
            if (deviceConfig.getState() == 4 && distanceCheckEnabled == true) {
                if (distance <= 30) {
                    if (deviceConfig.getBluetooth_support() == 1 && bleDistanceHint) {
                        bleDistanceHint = false;
                    }
                } else if (distance <= 200) {
                    if (deviceConfig.getTime() != null) {
                        Date date = DataFormat.toDate(deviceConfig.getTime());
                        CharSequence lastTimeDescp = DataFormat.formatLastLostModeTime(new Date(), date);
                        String str2 = String.format(getResources().getString(R.string.lost_mode_text16), lastTimeDescp);
                        str2 += getResources().getString(R.string.lost_mode_text12);
                    }
                } else {
                    String str2 = "";
                    if (deviceConfig.getTime() != null) {
                        Date date = DataFormat.toDate(deviceConfig.getTime());
                        CharSequence lastTimeDescp = DataFormat.formatLastLostModeTime(new Date(), date);
                        str2 = String.format(getResources().getString(R.string.lost_mode_text17), lastTimeDescp);
                    }

                    str2 += getResources().getString(R.string.lost_mode_text1);
                }
            } else {
                if (distanceCheckEnabled == true) {
                    if (distance <= 30) {
                        if (bleDistanceHint) {
                            bleDistanceHint = false;
                        }
                    } else if (distance <= 200) {
                        getResources().getString(R.string.lost_mode_text12);
                    } else {
                        getResources().getString(R.string.lost_mode_text1);
                    }
                }
            }
        }

    }

    @Override
    public void locationError() {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(this);
        }
        commonDialog.setMessage(getString(R.string.lost_mode_text44));
        commonDialog.setConfirmCancleButton(getString(R.string.lost_mode_text57),
                getString(R.string.lost_mode_text58), new CommonDialog.OnClickListener() {

                    @Override
                    public void onClick(View view, DialogInterface dialog) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            commonDialog.show();
    }

    @Override
    public void hideWhite() {
        // post queues the work onto the view's UI thread, so the presenter may call this from any
        // thread. It hides the white overlay and the loading dialog from initLocation.
        whiteContentLayout.post(new Runnable() {
            @Override
            public void run() {
                whiteContentLayout.setVisibility(View.GONE);
                hideLoading();
            }
        });
    }

    @Override
    public void firstInit() {
        // On first initialisation the map is centred on the car.
        presenter.getCarCenter();
        Logger.error("LostModeMapActivity", "到底是第几次进入了");
    }

    private void showLoading() {
        // The dialog is cancelable, and a cancel routes through onCancel to hideLoading.
        loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
        loadingDialog.setOnCancelListener(this);
    }

    private void hideLoading() {
        // The null check covers the case where initLocation never showed a dialog because the
        // permission was missing.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        hideLoading();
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
    public void setPresenter(LostModeContract.Presenter presenter) {
    }

    @Override
    protected void onPause() {
        // MapView must receive the activity's lifecycle calls, so pause and resume are forwarded
        // to it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        // Refreshing the icon on every resume picks up an IS_LOCK value that was set while another
        // screen was in front.
        updateLockIcon();
        super.onResume();
    }

    /**
     * IS_LOCK values 1 and 0 win over the cache. Otherwise the cached ebike lock decides, and a
     * null lock shows the same icon as 1. Any other IS_LOCK value falls through to the cache, and
     * any other lock value leaves the icon unchanged.
     */
    private void updateLockIcon() {
        if (IS_LOCK != -1) {
            if (IS_LOCK == 1) {
                lockCarView.setImageResource(R.drawable.device_location_map_301_1_image);
                return;
            }else if (IS_LOCK == 0) {
                lockCarView.setImageResource(R.drawable.device_location_map_301_2_image);
                return;
            }
        }
        Integer lock = deviceConfig.getEbike().getLock();
        if (lock != null) {
            if (lock == 1) {
                lockCarView.setImageResource(R.drawable.device_location_map_301_1_image);
            } else if (lock == 0) {
                lockCarView.setImageResource(R.drawable.device_location_map_301_2_image);

            }
        }else {
            lockCarView.setImageResource(R.drawable.device_location_map_301_1_image);

        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is null when initViews bailed out early, and in that case
        // mapView.onDestroy is skipped as well.
        if (this.presenter != null) {
            this.presenter.destroyLocationClient();
            mapView.onDestroy();
        }
        baiduMap = null;
        // The scanner is null unless LostModeDeviceCallback started a scan, so the stop call is
        // wrapped to absorb the resulting exception.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.bluetoothLeScanner.stopScan(this.scanCallback);
            }
        } catch (Exception e) {
        }
        if (receiver != null) {
            BroadcastManager.getInstance().unregisterReceiver(receiver);
        }
        sendBroadcast(new Intent("ACTION_START_BLE"));
        // Stops any info fetch still running from a refresh tap.
        EbikeInfoFetchRequest.getInstance().stop();
        super.onDestroy();
    }
    private void startRefreshAnim() {
        // When the fetch cannot start, there is no spin and only a log line is written.
        if (!EbikeInfoFetchRequest.getInstance().start(udid)) {
            Logger.debug("LostModeMapActivity", "无法刷新信息");
        } else {
            Log.i("LostModeMapActivity", "startRefreshAnim: ");
            // 360 * 300 degrees over 300000 ms is 300 turns in five minutes, one turn per second.
            // updateDeviceInfo clears the spin when the fetch finishes.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360 * 300,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setDuration(timeoutMillis);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            refreshIconView.startAnimation(rotateAnimation);
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("LostModeMapActivity", "onActivityResult: "+requestCode + "   "+ requestCode);
        // Request code 1 comes only from openBleFindDevice. The flow continues only if Bluetooth
        // is now on; a refusal leaves the screen as it was.
        if(requestCode == 1){
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter.isEnabled() == true) {
                findingDevice = true;
            Intent intent = new Intent();
            intent.setClass(this, LostModeFindDeviceActivity.class);
            intent.putExtra("udid", udid);
            startActivity(intent);
            }
        }

    }


}
