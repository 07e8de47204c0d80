/*
 * Shows one vehicle's last known position on a map, as a marker built from its photo and name with
 * an optional accuracy circle, beside a panel of location type, battery or fault state, address,
 * logo and shortcut buttons. onCreate reads the "udid" extra and fills the panel through
 * bindDevice, then builds the map view. When the map is ready, initMap and registerReceivers run,
 * and when its tiles finish loading the marker is drawn and one fix of the phone's own location is
 * requested. Fetch, reverse-geocode and sync broadcasts, and every resume after the first, go
 * through refreshDevice, which rebinds the panel and redraws the marker from UserMemoryCache. Each
 * lifecycle callback forwards to the map view.
 */
package com.fentarex.niu.ui.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCircle;
import com.jalrotor.map.model.CCircleOptions;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.ImageLoadAsyncTask;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.MapSwitchManager;
import com.fentarex.niu.support.MyLocationManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.support.data.EbikeInfoFetchRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.ebicycle.EbicycleFootMapActivity;
import com.fentarex.niu.ui.ebicycle.MyStrokeFootMapActivity;
import com.fentarex.niu.ui.lostmode.lostmodeprompt.LostModePromptActivity;
import com.fentarex.niu.ui.vehicle.GuideCustomView;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

/**
 * 设备定位地图界面
 */
public class DeviceLocationMapActivity extends CommonActivity {
    public static final String TAG = DeviceLocationMapActivity.class.getSimpleName();

    /**
     * Set once when the class loads and reset in each onCreate; drawDeviceMarker uses its own
     * local zoom derived from the device accuracy, not this field.
     */
    private static float zoom = MapApi.getParams().getDeviceLocationZoom();

    /**
     * registerReceivers subscribes to each of these actions, and onReceive matches the same
     * literals, so an action added here also needs its own branch there.
     */
    private static final String[] broadcastActions = new String[] {
            "com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH",
            "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH" };

    GuideCustomView guideView;

    // 刷新动画总时长
    private final long refreshDuration = 300000L;

    private CMapView mapView = null;
    private CMap map = null;
    private CMarker deviceMarker = null;
    private CCircle accuracyCircle = null;
    private String udid = null;
    private DeviceConfig device = null;
    private View refreshButton = null;
    private ImageView refreshIcon;

    /**
     * onCreate already binds the panel and the map-loaded listener draws the marker, so only
     * resumes after the first one call refreshDevice.
     */
    private boolean firstResume = true;//第一次 首次进入界面，不执行Onresume刷新；其他onresume 都执行
    private CLatLng myLatLng = null;
    private BitmapDescriptor myLocationIcon;
    private MyLocationManager locationManager;

    private BroadcastReceiver actionReceiver = null;

    /**
     * bindDevice replaces this only with a positive value, so a later null or zero keeps the
     * earlier value; the trip button reads it to decide between a toast and opening the trip map.
     */
    private Integer lastMileTime;
    private View lostModeView;

    /**
     * One-shot flags: bindDevice runs again on every refresh, but the guide overlay and the logo
     * are set up only on its first call per instance.
     */
    boolean guideShown = true;
    boolean logoLoaded = true;

    public DeviceLocationMapActivity() {
        super(TAG, R.string.device_location, true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The static initializer ran only once, at class load; reading the zoom again here gives
        // each new screen the current map parameters.
        zoom = MapApi.getParams().getDeviceLocationZoom();
        setContentView(R.layout.device_location_map_activity);
        super.setSlideFinishEnable(false);

        udid = getIntent().getStringExtra("udid");
        // This field is read with getDevice, while bindDevice reads getDeviceOrMyPhone and calls
        // finish() when that lookup is null; onCreate goes on building the map even after finish()
        // is called.
        device = UserMemoryCache.getInstance().getDevice(udid);

        // The panel is bound before the map exists; drawing the marker waits for the map-loaded
        // callback.
        bindDevice(udid);
        CMapOptions options = new CMapOptions();
        options.setScaleControlEnabled(false);
        options.setZoomControlsEnabled(false);

        // MapApi builds the view for whichever map service is currently selected, so the rest of
        // this class only talks to the CMap and CMapView wrappers.
        mapView = MapApi.getInstance().createMapView(this, options);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout layout = (FrameLayout) findViewById(R.id.dlm_layoutMap);
        mapView.addTo(layout, params);

        // Receivers are registered only once a map exists, because a broadcast leads to
        // updateMarker, and drawing a marker calls this.map.
        mapView.getMapAsync(new OnCMapReadyCallback() {
            @Override
            public void onMapReady(CMap aMap) {
                initMap(aMap);
                registerReceivers();
            }
        });

        // The saved state is handed to the map view so it can restore itself; onSaveInstanceState
        // at the bottom writes that state.
        mapView.onCreate(savedInstanceState);

        //实例化自定义的位置标志
        myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.my_location_index_image);

        // 在国外用百度地图、在国内用谷歌地图时，提示切换地图服务
        MapSwitchManager mapSwitchManager = new MapSwitchManager(this);
        mapSwitchManager.setSwitchListener(new MapSwitchManager.SwitchListener() {
            @Override
            public void onSwitch(CLocation currentLocation) {
                // 提示框由MapSwitchManager显示，这里无需处理
            }

            @Override
            public void switchTo(String targetMapService) {
                // 保存新的地图服务，经切换界面回到主界面，旧地图服务的界面全部关闭
                MapApi.switchTo(targetMapService, DeviceLocationMapActivity.this);
                startActivity(new Intent(DeviceLocationMapActivity.this, DeviceSwitchMapActivity.class));
                MyScreenManager.getInstance().finishAllActivities();
            }

            @Override
            public void showSwitchButton(boolean show) {
                // 本界面没有切换地图的按钮
            }
        });
        mapSwitchManager.start();
    }

    private void initMap(final CMap map) {
        this.map = map;
        // The device is read again here, with the phone as a possible match, and the phone's own
        // location is requested only after the map has loaded.
        this.map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.i(TAG, "onMapLoaded: ");
                DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
                updateMarker(device);
                startLocating();
            }
        });
        // Tapping the marker opens device settings for the same udid; the listener returns false,
        // so the click is not reported as consumed.
        this.map.setOnMarkerClickListener(new CMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(CMarker marker) {
                Intent intent = new Intent(DeviceLocationMapActivity.this, DeviceSettingActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * The old marker and circle are removed first, so a device with no valid position leaves the
     * map empty. A blank photo URL, or one already in the disk cache, draws at once. Otherwise the
     * photo is downloaded and the marker is drawn only from onSuccess, so a failed download draws
     * nothing.
     */
    private void updateMarker(final DeviceConfig device) {
        removeDeviceMarker();
        if (device == null || !DeviceHelper.isPositionValid(device)) {
            return;
        }
        final String url = DeviceBizHelper.getPhotoUrlWithDefaultAndLocal(device, false);
        if (StringUtils.isBlank(url)) {
            drawDeviceMarker(device);
        } else if (MyUIL.existPhotoInDiskCache(url)) {
            drawDeviceMarker(device);
        } else {
            new ImageLoadAsyncTask(this, false) {
                @Override
                protected void onSuccess(Object result) {
                    onPhotoCached((BaseResponse) result);
                }

                protected void onPhotoCached(BaseResponse result) {
                    Logger.debug(TAG, "cachePhoto success");
                    drawDeviceMarker(device);
                }
            }.execute(url);
        }
    }

    /**
     * The circle goes with the marker, so an earlier circle does not stay when the new accuracy is
     * below the 10 that drawDeviceMarker needs to draw one.
     */
    private void removeDeviceMarker() {
        if (this.deviceMarker != null) {
            this.deviceMarker.destroy();
        }
        if (this.accuracyCircle != null) {
            this.accuracyCircle.remove();
        }
    }

    private void registerReceivers() {
        this.actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "BroadcastReceiver, action = " + action);
                }
                // A finished fetch goes through result checks, while the reverse-geocode and sync
                // broadcasts refresh this screen whatever device they concern.
                if ("com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH".equals(action)) {
                    handleFetchResult(intent);
                } else if ("com.fentarex.niu.intent.action.LOCATION_REVERSE_FINISH".equals(action)
                        || "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH".equals(action)) {
                    refreshDevice();
                }
            }
        };

        for (String action : broadcastActions) {
            BroadcastManager.getInstance().registerReceiver(this.actionReceiver, action);
        }
    }

    /**
     * Results for devices missing from the cache are dropped. The spinner stops only when the
     * result's udid is the one shown. A failure message is toasted for any cached device, and a
     * refresh happens only when the fetch for this device succeeded. For example, a failed fetch
     * with a message for another vehicle shows its toast, but the spinner here keeps turning.
     */
    private void handleFetchResult(Intent intent) {
        EbikeInfoFetchRequest.Result result = EbikeInfoFetchRequest.extractResult(intent);
        if (result != null && UserMemoryCache.getInstance().getDevice(result.getUdid()) != null) {
            boolean refresh = false;
            if (this.udid.equals(result.getUdid())) {
                refresh = true;
                refreshIcon.clearAnimation();
            }

            if (!result.isSuccess() && !StringUtils.isBlank(result.getMessage())) {
                ToastCompat.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (result.isSuccess() && refresh) {
                refreshDevice();
            }
        }
    }

    /**
     * Markers take a bitmap, so the marker layout is inflated, filled with the photo and the
     * formatted name, and rendered by ImageUtils into a bitmap. The image view's content at the
     * moment of that snapshot is what the marker shows.
     */
    private void drawDeviceMarker(final DeviceConfig device) {
        if (device == null) {
            Logger.warn(TAG, "can't find device " + device.getUdid());
        } else if (!DeviceHelper.isPositionValid(device)) {
            showToast(R.string.device_location_no, Toast.LENGTH_SHORT);
            Logger.warn(TAG, "can't location device " + device.getUdid());
        } else {
            // a redraw waiting for the photo may end after a later one: the marker drawn last replaces the earlier
            removeDeviceMarker();
            View view = getLayoutInflater().inflate(R.layout.device_map_marker, null);
            ImageView photo = (ImageView) view.findViewById(R.id.ivPhoto);
            String mainImageUrl = DeviceBizHelper.getEbikeMainImageUrl(device);
            MyUIL.displayImageWithPlaceHolder(mainImageUrl, photo, R.drawable.defult_car_icon, null);
            TextView name = (TextView) view.findViewById(R.id.device_map_marker_tvName);
            name.setText(DeviceHelper.formatName(device));

            Bitmap bitmap = ImageUtils.getBitmapFromViewWithMeasure(view);

            CLatLng latLng = LocationHelper.getLastPosition(device);
            CMarkerOptions options = new CMarkerOptions();
            options.position(latLng);
            options.icon(CBitmapDescriptor.fromBitmap(bitmap));

            // A null accuracy counts as 0. The circle is drawn only from 10 up: an accuracy of 35
            // gives a circle of radius 35 centred on the marker, while 8 gives none.
            float accuracy = (device.getAccuracy() == null ? 0 : device.getAccuracy());
            if (accuracy >= 10) {
                CCircleOptions circleOptions = new CCircleOptions();
                int colorId = ContextCompat.getColor(this, R.color.accuracy_circle_bg);
                // The stroke colour has zero alpha, so only the fill is visible; zIndex 1 sets
                // where the circle is stacked among map overlays.
                circleOptions.center(latLng).fillColor(colorId).radius(accuracy)
                        .strokeColor(0x00FFFFFF).strokeWidth(2f).zIndex(1);
                this.accuracyCircle = this.map.addCircle(circleOptions);
            }

            this.deviceMarker = this.map.addMarker(options);
            // The zoom comes from the device accuracy, so each accuracy can frame the camera
            // differently.
            float zoom = MapApi.getParams().getDeviceLocationZoom(device.getAccuracy());
            try {
                this.map.getCameraUpdater().toLatLngZoom(latLng, zoom);
            } catch (NullPointerException e) {
                // 忽略移动地图视角时的空指针异常
            }
        }
    }

    /**
     * bindDevice runs first, so the panel is rebuilt (or the screen finished) before the device is
     * reloaded and the marker redrawn.
     */
    private void refreshDevice() {
        bindDevice(this.udid);
        this.device = UserMemoryCache.getInstance().getDeviceOrMyPhone(this.udid);
        updateMarker(this.device);
    }

    /**
     * Called from onCreate and from every refresh. Each call rebinds every click listener, and the
     * listeners capture the device looked up in this call, so they act on the data as it was at
     * the last refresh.
     */
    private void bindDevice(final String udid) {
        final DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
        if (device == null) {
            Logger.warn(TAG, "can't find device " + udid);
            finish();
            return;
        }

        // Requires the device to carry an ebike object. Only a positive trip time replaces the
        // stored one.
        Integer lastMileTime = device.getEbike().getLastMileTime();
        if (lastMileTime != null && lastMileTime > 0) {
            this.lastMileTime = lastMileTime;
        }

        String name = DeviceHelper.formatName(device);
        if (!StringUtils.isBlank(name)) {
            super.setTitle(name);
        }

        ImageView ivModify = (ImageView) findViewById(R.id.common_header_iv_right);
        ivModify.setVisibility(View.VISIBLE);
        ivModify.setImageResource(R.drawable.location_setting_icons);
        ivModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceLocationMapActivity.this, DeviceSettingActivity.class);
                intent.putExtra("udid", DeviceLocationMapActivity.this.udid);
                startActivity(intent);
            }
        });

        this.refreshButton = findViewById(R.id.loc_map_ivRefresh);
        this.refreshIcon = (ImageView) findViewById(R.id.iv_lost_mode_refresh);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(DeviceLocationMapActivity.this, getResources().getString(R.string.talking_data_event_22));
                DeviceLocationMapActivity.this.fetchEbikeInfo(DeviceLocationMapActivity.this.udid);
            }
        });

        // The fetch request tracks its own running state, so a fetch started before this rebind,
        // or on an earlier screen, still shows the spinning icon.
        if (EbikeInfoFetchRequest.getInstance().isOnFetching(this.udid)) {
            startRefreshAnimation();
        } else {
            this.refreshIcon.clearAnimation();
        }

        ImageView ivNav = (ImageView) findViewById(R.id.loc_map_ivNav);
        ivNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(DeviceLocationMapActivity.this, getResources().getString(R.string.talking_data_event_21));
                // A non-blank tip means navigation is refused and the tip is shown; only a blank
                // tip starts navigation.
                String tip = LocationHelper.formatAccessNavDeniedTip(device);
                if (!StringUtils.isBlank(tip)) {
                    ToastCompat.makeText(DeviceLocationMapActivity.this, tip, Toast.LENGTH_LONG).show();
                } else {
                    DeviceActionHelper.nav(DeviceLocationMapActivity.this, device, null, null);
                }
            }
        });

        //跳转
        ImageView ivFoot = (ImageView) findViewById(R.id.loc_map_ivFoot);
        ivFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v8) {
                Integer lastMileTime = DeviceLocationMapActivity.this.lastMileTime;
                // Null or zero means no trip has been recorded, so a toast appears instead of the
                // trip map.
                if (lastMileTime == null || lastMileTime == 0) {
                    Toast.makeText(DeviceLocationMapActivity.this, ("暂无行程数据"), Toast.LENGTH_SHORT).show();
                } else {
                    TCAgent.onEvent(DeviceLocationMapActivity.this, getResources().getString(R.string.talking_data_event_23));
                    Intent intent = new Intent(DeviceLocationMapActivity.this, MyStrokeFootMapActivity.class);
                    intent.putExtra("udid", DeviceLocationMapActivity.this.udid);
                    intent.putExtra("checkTime", device.getEbike().getLastMileTime());
                    startActivity(intent);
                }
            }
        });

        // These wrap-content parameters belong to the guide's image, which the guide overlay
        // places above the trip button.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageView guideCustomView1 = new ImageView(this);
        guideCustomView1.setImageResource(R.drawable.map_newbieguide_1_icon);
        guideCustomView1.setLayoutParams(params);

        TextView tvLocationType = (TextView) findViewById(R.id.loc_map_tvLocationType);
        // Only type 0 shows GPS; null and every other value show base-station location.
        if (device.getType() != null && device.getType() == 0) {
            tvLocationType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.location_gps_icons, 0, 0);
            tvLocationType.setText(R.string.location_gps);
        } else {
            tvLocationType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.location_base_station_icons, 0, 0);
            tvLocationType.setText(R.string.location_gsm);
        }

        // The wrapper appears only when there is an arrearage tip; its click listener is set
        // either way and opens recharge for this device.
        View tipWrapper = findViewById(R.id.loc_map_arrearageTipWrapper);
        String arrearageTip = DeviceHelper.getArrearageTip(device);
        if (StringUtils.isBlank(arrearageTip)) {
            tipWrapper.setVisibility(View.GONE);
        } else {
            TextView tvArrearageTip = (TextView) findViewById(R.id.loc_map_tvArrearageTip);
            tvArrearageTip.setText(arrearageTip);
            tipWrapper.setVisibility(View.VISIBLE);
        }
        tipWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceLocationMapActivity.this, RechargeActivity.class);
                intent.putExtra("udid", device.getUdid());
                startActivity(intent);
            }
        });

        TextView state = (TextView) findViewById(R.id.loc_map_tvState);
        // A null battery counts as 0. The value is passed straight to the drawable's level and
        // shown as a percentage; at 15 or below the text turns to the warning colour and gets the
        // low-battery label, so 12 reads "12%" followed by that label.
        if (DeviceHelper.isShowBattery(device)) {
            int battery = device.getBattery() == null ? 0 : device.getBattery();
            state.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.map_bettery_level, 0, 0);
            //动态电池电量
            Drawable drawable = state.getCompoundDrawables()[1];
            drawable.setLevel(battery);
            state.setText(battery + "%");

            if (battery <= 15) {
                state.setTextColor(getResources().getColor(R.color.care_warn_color));
                state.append(" " + getString(R.string.device_low_battery));
            }
        }

        // An abnormal state runs after the battery block and replaces both its icon and its text,
        // in the warning colour.
        Integer stateImageResId = DeviceHelper.getAbnormalStateImageResId(device);
        if (stateImageResId != null) {
            state.setTextColor(getResources().getColor(R.color.care_warn_color));

            String stateText = DeviceHelper.getStateText(device);
            state.setCompoundDrawablesWithIntrinsicBounds(0, stateImageResId, 0, 0);
            state.setText(stateText);
        }

        TextView landmark = (TextView) findViewById(R.id.loc_map_tvLandMark);
        landmark.setText(LocationHelper.formatLastLandmark(device));

        TextView address = (TextView) findViewById(R.id.loc_map_tvAddress);
        address.setText(LocationHelper.formatLastAddress(device));

        // Only a valid address opens the footprint map and shows the remark. The remark joins the
        // accuracy text and a space with the first time string; when the accuracy text is blank,
        // the time string is added without the space.
        if (LocationHelper.hasValidAddress(device)) {

            address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DeviceLocationMapActivity.this, EbicycleFootMapActivity.class);
                    intent.putExtra("udid", device.getUdid());
                    DeviceLocationMapActivity.this.startActivity(intent);
                }
            });

            String accuracy = DeviceHelper.formatAccuracyText(this, device);
            if (!StringUtils.isBlank(accuracy)) {
                accuracy += " ";
            }

            String[] times = DeviceHelper.formatTimeOfLocation(device.getBegin(), device.getTime());
            if (!StringUtils.isBlank(times[0])) {
                accuracy += times[0];
            }

            if (!StringUtils.isBlank(accuracy)) {
                TextView remark = (TextView) findViewById(R.id.loc_map_tvAddressRemark);
                remark.setVisibility(View.VISIBLE);
                remark.setText(accuracy);
            }
        }

        ImageView logo = (ImageView) findViewById(R.id.loc_map_ivLogo);
        String logoUrl = DeviceBizHelper.getEbikeLogoImageUrl(device);
        // The logo is set only on the first bind; a blank URL shows the default logo.
        if (logoLoaded) {
            logoLoaded = false;
            if (!StringUtils.isBlank(logoUrl)) {
                MyUIL.displayImageWithPlaceHolder(logoUrl, logo, R.drawable.vehicle_logo_default, null);
                logo.setVisibility(View.VISIBLE);
            } else {
                logo.setImageResource(R.drawable.vehicle_logo_default);
                logo.setVisibility(View.VISIBLE);
            }
        }

        // The guide overlay points at the trip button and shows on the first bind of each screen
        // instance; a click on it hides it and calls showOnce.
        if (guideShown) {
            guideShown = false;

            this.guideView = GuideCustomView.Builder.newInstance(this)
                    .setTargetView(ivFoot)
                    .setCustomGuideView(guideCustomView1)
                    .setDirction(GuideCustomView.Direction.TOP)
                    .setShape(GuideCustomView.MyShape.CIRCULAR)
                    .setBgColor(getResources().getColor(R.color.color_cc222222))
                    .setOnclickListener(new GuideCustomView.OnClickCallback() {
                        @Override
                        public void onClickedGuideView() {
                            guideView.hide();
                            guideView.showOnce();
                        }
                    })
                    .build();
            this.guideView.show();
        }

        //------begin 丢失模式
        lostModeView = findViewById(R.id.v_open_lost_mode);
        lostModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceLocationMapActivity.this, LostModePromptActivity.class);
                intent.putExtra("udid", DeviceLocationMapActivity.this.udid);
                startActivity(intent);
            }
        });

        //------end 丢失模式

    }

    /**
     * start returns false when the fetch cannot begin; only then is no spinner started, and only a
     * debug line is logged.
     */
    private void fetchEbikeInfo(String udid) {
        if (!EbikeInfoFetchRequest.getInstance().start(udid)) {
            Logger.debug(TAG, "无法刷新信息");
        } else {
            startRefreshAnimation();
        }
    }

    private void startRefreshAnimation() {
        // 300 full turns over refreshDuration (300000 ms) at a linear pace give one turn per
        // second. handleFetchResult or bindDevice clears it; if neither does, it stops after five
        // minutes and, since fill-after is off, does not keep the end state.
        RotateAnimation refreshing = new RotateAnimation(0, 360f * 300, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshing.setFillAfter(false);
        refreshing.setRepeatCount(0);
        refreshing.setDuration(refreshDuration);
        refreshing.setInterpolator(new LinearInterpolator());
        refreshing.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        this.refreshIcon.startAnimation(refreshing);
    }

    /**
     * The manager is created once and reused. The listener saves the phone's fix in
     * UserMemoryCache and in myLatLng, then destroys the manager, so each call yields a single
     * fix. onPause stops location updates.
     */
    private void startLocating() {
        if (locationManager == null) {
            locationManager = new MyLocationManager(this);
        }

        locationManager.addMyLocationListener(new MyLocationManager.MyLocationListener() {

            @Override
            public void onReceiveLocation(CLocation aLocation) {
                UserMemoryCache.getInstance().updateMyPhoneLocation(aLocation);
                Log.i(TAG, "onReceiveLocation: location= location.getLatitude()=" + aLocation.getLatitude() + "  location.getLongitude()=" + aLocation.getLongitude());
                myLatLng = new CLatLng(aLocation.getLatitude(), aLocation.getLongitude());
                if (myLatLng != null) {
                    locationManager.destroy();
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(CLocation aLocation, CReverseGeoCodeResult result) {

            }
        });

        locationManager.startLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state is written after the activity's own, into the same bundle that onCreate
        // passes back to the map view.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause");
        // Location updates are stopped while paused; a manager already destroyed after its first
        // fix is stopped as well.
        mapView.onPause();
        if(locationManager != null){
            locationManager.stopLocation();
        }
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.DeviceLocationMapActivity_text));
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        mapView.onResume();
        // The first resume follows onCreate, which has already bound everything, so only later
        // resumes, such as returning from the settings screen, reload the device.
        if (!firstResume) {
            Logger.debug(TAG, "非首次onResume");
            refreshDevice();
        }
        firstResume = false;

        super.onResume();
        TCAgent.onPageStart(this, getResources().getString(R.string.DeviceLocationMapActivity_text));
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // The map, the location manager and the receiver are released only if they were created;
        // the receiver exists only after the map became ready. The map view is cleared last, so no
        // callback after this can reach it.
        if (map != null) {
            map.destroy();
        }
        if (locationManager != null) {
            locationManager.destroy();
        }
        if (actionReceiver != null) {
            BroadcastManager.getInstance().unregisterReceiver(actionReceiver);
        }
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

}
