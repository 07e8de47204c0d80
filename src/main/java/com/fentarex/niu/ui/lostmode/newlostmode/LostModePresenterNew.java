/*
 * Runs the lost-vehicle map screen. It follows the phone's position through the Baidu location
 * client, draws phone and vehicle markers with small circles on a BaiduMap, and reports distance
 * and state back to the view. The vehicle's coordinates live in deviceConfig. They are refreshed
 * by a polling scheduler every five seconds, and every redraw reads them from there.
 * bikeDisplayMode decides what each phone fix redraws. Route requests go through RoutePlanSearch
 * and come back to the walking or driving callbacks, which draw the first route line. Separate
 * HTTP requests read signal strength, lock status and tracking results, and an attached Bluetooth
 * service can connect to the vehicle.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.EbikeSignalResponse;
import com.fentarex.niu.entity.HomePosition;
import com.fentarex.niu.entity.NewLockResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;
import com.fentarex.niu.ui.lostmode.DrivingRouteOverlay;
import com.fentarex.niu.ui.lostmode.MyOrientationListener;
import com.fentarex.niu.ui.lostmode.OverlayManager;
import com.fentarex.niu.ui.lostmode.WalkingRouteOverlay;
import com.fentarex.niu.ui.vehicle.VehicleHealthDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements both the screen contract and the route result listener, so the instance registered
 * with routePlanSearch in the constructor receives every walking and driving result.
 */
public class LostModePresenterNew implements OnGetRoutePlanResultListener, LostModeContractNew.Presenter {
    private static final String TAG = "LostModeMapActivityNew/";
    /**
     * Each request appends a path with {name} placeholders to this base, and the params map passed
     * with it carries a value under each placeholder name.
     */
    private static final String BASE_URL = "https://api.ebike-cloud.example/";

    private LostModeContractNew.View view;
    private Context context;
    private Activity activity;
    BaiduMap baiduMap;
    private LocationClient locationClient;
    private MapStatus mapStatus;
    private float orientation;
    private MyLocationListener locationListener;
    /**
     * Last successful phone fix. It is null until the first fix that is not a failure type, and
     * the draw methods skip the person marker while it is null.
     */
    private LatLng phoneLatLng;
    /**
     * True until the first fix after location() has been handled. It gates the one-time framing of
     * phone and vehicle and limits locationError reports to that first fix.
     */
    private boolean firstIn = true;
    private boolean firstInitPending = true;// 首次定位成功后是否需要调用 firstInit
    /**
     * Set by refreshRout(true) and cleared by the route callbacks, so one enable normally leads to
     * one drawn route.
     */
    private boolean routeEnabled = false;
    /**
     * Set from the location type of each fix. While it is true, fixes leave phoneLatLng unchanged
     * and getMyCenter reports an error instead of drawing.
     */
    private boolean locationFailed = false;
    /**
     * Signal bars on a 0..12 scale produced by toSignalNums. They start at 12 until
     * loadEbikeSignal answers.
     */
    private int gsmSignalLevel = 12;
    private int gpsSignalLevel = 12;
    /**
     * locationState and signalState start at -1. The first fix and the signal response each set
     * their own flag to 1 only if the other flag is not already 1, so only the event that
     * completes first marks itself.
     */
    private int locationState = -1;
    private int signalState = -1;
    private RoutePlanSearch routePlanSearch = null;
    private DeviceConfig deviceConfig;
    private WalkingRouteOverlay walkingRouteOverlay;
    private String udid;
    private MyOrientationListener orientationListener;
    Marker personMarker;// 人定位点
    Overlay personCircle;
    Marker bikeMarker; // 电动车定位点
    Overlay bikeCircle;
    private BitmapDescriptor personIcon;
    private BitmapDescriptor bikeIcon;

    //是否点击了寻车，是否显示自行车图标。  0，不画；1，画自行车；2，同时画2个
    private int bikeDisplayMode;

    // 蓝牙服务
    BleService19 mBluetoothLeService;

    /**
     * Non-null exactly while polling is active. getRealTimeState answers from this alone.
     */
    private ScheduledExecutorService realTimeScheduler;

    /**
     * Creates the route search bound to this instance and starts the signal request at once, so
     * that response may arrive before location() is ever called.
     */
    public LostModePresenterNew(Context context, LostModeContractNew.View view, BaiduMap baiduMap, Activity activity, DeviceConfig deviceConfig, String udid) {
        this.context = context;
        this.view = view;
        this.baiduMap = baiduMap;
        this.activity = activity;
        this.deviceConfig = deviceConfig;
        this.udid = udid;
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        // 开始加载信号
        loadEbikeSignal();
        // 屏蔽 marker 的点击处理
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        // firstInitPending is set back to true nowhere else, so view.firstInit runs at most once
        // per presenter, even when location() restarts tracking.
        firstInitPending = true;
        locationFailed = false;
        //开始时同时画人和车
        bikeDisplayMode = 2;
        // Both icons are decoded once here and reused for every marker redraw below.
        personIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_location_per_icon);
        bikeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_location_bike_icon);

    }

    @Override
    public void start() {

    }

    @Override
    public void location() {

        // Clearing the map drops every overlay. Resetting firstIn makes the next fix redraw the
        // vehicle and reframe the map as on first entry.
        baiduMap.clear();

        firstIn = true;
        Log.i(TAG, "location: ");
        // 初始化定位组件
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setOpenGps(true); // 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备(Gps)模式
        option.setScanSpan(4500);// 设置发起定位请求的间隔时长为4.5s
        // 如有旧的定位客户端先停止，再重新创建
        if (locationClient != null) {
            // Any earlier client and heading sensor are stopped first, so only one listener keeps
            // delivering fixes after a repeated call.
            locationClient.stop();
            locationClient = null;
        }
        if (orientationListener != null) {
            orientationListener.stop();
            orientationListener = null;
        }
        locationClient = new LocationClient(context.getApplicationContext());
        // 必须在start之前调用
        locationClient.setLocOption(option);

        // 声明定位SDK提供的定位结果监听器
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);

        locationClient.start();
        // Asks the started client for a fix right away, on top of the 4.5 s periodic updates set
        // in the options.
        locationClient.requestLocation();

        // 开启方向传感器
        orientationListener = new MyOrientationListener(context);
        orientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float xx) {
                Log.i(TAG, "onOrientationChanged: " + xx);
                orientation = xx;
            }
        });
        orientationListener.start();

    }

    @Override
    public void checkLockRightAndOpen(DeviceConfig deviceConfig) {
        // When the cached user's phone equals this fixed value, the server status call is skipped
        // and the lock-status lookup runs directly.
        if (UserMemoryCache.getInstance().getUser().getPhone().equals("13800000000")){
            openLockActivity(deviceConfig);
        } else {
            final UserSession user = UserMemoryCache.getInstance().getUser();
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "lock");
            params.put("udid", deviceConfig.getUdid());
            params.put("uid", user.getUid());
            params.put("token", user.getToken());
            new RequestTemplate(this.getClass().getName()).getForObject(BASE_URL + "ebike/status?uid={uid}&token={token}&udid={udid}&method={method}", BaseResponse.class, new DefaultHttpListener(context){
                @Override
                protected void onResponseNormal(Object result) {
                    handleLockResponse((BaseResponse) result);
                }

                // The response body is not examined: any response routed to onResponseNormal goes
                // straight on to openLockActivity.
                protected void handleLockResponse(BaseResponse baseResponse) {
                    openLockActivity(deviceConfig);
                }

            }, params);

        }
    }

    @Override
    public void destroyLocationClient() {
        if (locationClient != null) {
            Log.i(TAG, "destroyLocationClient: ");
            // The listener is unregistered before the client stops, so no further fixes reach
            // MyLocationListener.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }
        if (orientationListener != null) {
            orientationListener.stop();
            orientationListener = null;
        }
        // routePlanSearch is created only in the constructor, so after this call no further
        // walking or driving searches should be made through this presenter.
        routePlanSearch.destroy();
    }

    @Override
    public void setIsFirstIn(boolean isFirstIn) {
        // Lets the view force the first-fix behaviour (framing both points, reporting a failure)
        // to run again on the next fix.
        this.firstIn = isFirstIn;
    }

    @Override
    public void refreshRout(boolean enabled) {
        this.routeEnabled = enabled;
        // Disabling only takes down the walking overlay and its click listener. The driving
        // overlay is held in routeOverlayManager and is replaced only when the next driving result
        // arrives.
        if (!enabled) {
            if (walkingRouteOverlay != null) {
                walkingRouteOverlay.removeFromMap();
                baiduMap.removeMarkerClickListener(walkingRouteOverlay);
                walkingRouteOverlay = null;
            }

        }

    }

    @Override
    public void walkingSearch(PlanNode from, PlanNode to) {
        // A finishing activity gets no new search, so no result arrives later to draw on a closing
        // screen.
        if (activity.isFinishing()) {
            return;
        }
        if (routeEnabled) {
            // Without a phone fix there is no distance to measure, so nothing is requested.
            // routeEnabled stays set, so a later call can still search.
            if (phoneLatLng != null) {
                LatLng start = phoneLatLng;
                LatLng end = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());
                double distance = DistanceUtil.getDistance(start, end);
                Log.i(TAG, " 规划人车路线 先计算人车距离：" + (int) distance);
                // The distance is measured from the phone fix to deviceConfig, but the search
                // itself uses the from/to nodes passed in. For example, 5,000 m leads to a walking
                // search and 25,000 m to a driving search, with 20,000 m as the cutoff.
                if (distance < 20 * 1000) {
                    WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption();
                    walkingRoutePlanOption.from(from).to(to);
                    routePlanSearch.walkingSearch(walkingRoutePlanOption);
                } else {
                    DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
                    drivingRoutePlanOption.from(from).to(to);
                    routePlanSearch.drivingSearch(drivingRoutePlanOption);
                }
            }
        }
    }

    @Override
    public void getMyCenter() {
        Log.i(TAG, " getMyCenter  显示人的位置");
        // A failed last fix is reported to the view instead of drawing anything.
        if (locationFailed) {
            view.locationError();
        } else {
            // Mode 0 makes later phone fixes redraw only the person marker and circle, while the
            // vehicle marker drawn here stays in place.
            showPreBike(0);
            if (bikeMarker != null) {
                bikeMarker.remove();
            }
            LatLng eLatLng = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());
            OverlayOptions bikeMarkerO = new MarkerOptions().position(eLatLng).icon(bikeIcon).zIndex(10).anchor(0.5f, 0.68f);
            bikeMarker = (Marker) (baiduMap.addOverlay(bikeMarkerO));

            // 人的
            if (phoneLatLng == null) {// 尚未取得人的位置
                // With no phone fix the vehicle marker stays drawn, but the camera is not moved.
                return;
            }
            if (personMarker != null) {
                personMarker.remove();
            }
            OverlayOptions personMarkerO = new MarkerOptions().position(phoneLatLng).icon(personIcon).zIndex(10).anchor(0.5f, 0.68f);
            personMarker = (Marker) (baiduMap.addOverlay(personMarkerO));

            // Centers the camera on the phone at zoom 18.
            mapStatus = new MapStatus.Builder().target(phoneLatLng).zoom(18).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            baiduMap.setMapStatus(mapStatusUpdate);
        }
    }

    @Override
    public void getCarCenter() {
        Log.i(TAG, " getCarCenter  显示车的位置");
        LatLng eLatLng = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());
        // Mode 1 still redraws both points on each later phone fix. This call also moves the
        // camera onto the vehicle.
        showPreBike(1);

        if (personMarker != null) {
            personMarker.remove();
        }

        if (phoneLatLng != null) {// 定位失败时没有人的位置
            OverlayOptions personMarkerO = new MarkerOptions().position(phoneLatLng).icon(personIcon).zIndex(10).anchor(0.5f, 0.68f);
            personMarker = (Marker) (baiduMap.addOverlay(personMarkerO));
        }

        // 车的
        if (bikeMarker != null) {
            bikeMarker.remove();
        }

        OverlayOptions bikeMarkerO = new MarkerOptions().position(eLatLng).icon(bikeIcon).zIndex(10).anchor(0.5f, 0.68f);
        bikeMarker = (Marker) (baiduMap.addOverlay(bikeMarkerO));
        mapStatus = new MapStatus.Builder().target(eLatLng).zoom(18).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    @Override
    public void getMiCarCenter() {

    }

    @Override
    public void showMyCarLocation() {
        Log.i(TAG, "onReceiveLocation: showMyCarLocation no location ");

        // Used when there is no phone position: it wipes all overlays and shows only a pin at the
        // stored vehicle coordinates.
        baiduMap.clear();

        LatLng latLng = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());
        mapStatus = new MapStatus.Builder().target(latLng).zoom(18).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);

        baiduMap.setMapStatus(mapStatusUpdate);

        // This pin is not stored in bikeMarker, so later marker removals leave it. Only a map
        // clear removes it.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_new_pinss_end);// Marker图片
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap).zIndex(10).anchor(0.5F, 0.5F);
        // 在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
        view.hideWhite();
    }

    @Override
    public void connectBluetooth(BluetoothDevice bluetoothDevice) {
        // setBluetoothService must be called first. Without a service this only logs and the view
        // is not told.
        if (mBluetoothLeService != null) {
            // 蓝牙服务可用时
            if (!mBluetoothLeService.initialize()) {
                view.bluetoothConnectFail("蓝牙创建失败");
            } else {
                // Connects by MAC address. Only the services-discovered callback reaches the view,
                // and the other callbacks just log.
                final String address = bluetoothDevice.getAddress();
                mBluetoothLeService.connect(address, new MyInterfaceCallback() {
                    @Override
                    public void bleStateConnected(String s) {
                        Log.i(TAG, "蓝牙连接 bleStateConnected 成功");
                    }

                    @Override
                    public void bleStateDisconnected(String s) {
                        Log.i(TAG, "蓝牙连接 bleStateDisconnected 失败");
                    }

                    @Override
                    public void bleServicesDiscovered(String s, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                        Log.i(TAG, "蓝牙连接 bleServicesDiscovered 连接成功");
                        view.bluetoothFindBike();
                    }

                    @Override
                    public void bleServicesDiscoveredCharacteristic(String deviceMacAddress, List<BluetoothGattCharacteristic> servicesCharacteristic) {
                    }

                    @Override
                    public void bleServiceReadError(String s) {
                        Log.i(TAG, "蓝牙连接 bleServiceReadError 错误");
                    }

                    @Override
                    public void bleServiceRed(String s, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
                        Log.i(TAG, "蓝牙连接 bleServiceRed ");
                    }
                });
            }
        } else {
            Log.i(TAG, "蓝牙服务为空");
        }
    }

    @Override
    public void setBluetoothService(BleService19 binder) {
        // The service object is owned by the caller. The presenter only keeps the reference for
        // connectBluetooth and getBluetoothService.
        mBluetoothLeService = binder;
    }

    @Override
    public BleService19 getBluetoothService() {
        return mBluetoothLeService;
    }

    @Override
    public void realTimeBikeLocation() {
        // 开启定时器，实时获取车辆信息
        Log.i(TAG, "进入 实时获取设备位置信息");
        // Switches the display mode before polling starts, so phone fixes that arrive between
        // polls keep drawing both points.
        showPreBike(1);
        realTimeScheduler = Executors.newSingleThreadScheduledExecutor();
        // The first poll runs after 100 ms, then one every 5,000 ms on the scheduler's single
        // thread. Each poll sends one home/position request.
        realTimeScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                getHttpHomePosition();
            }
        }, 100, 1000 * 5, TimeUnit.MILLISECONDS);
    }

    @Override
    public void clearRealTimeBikeLocation() {
        Log.i(TAG, "退出 实时获取设备位置信息");
        if (realTimeScheduler != null) {
            // shutdown lets a run already in progress finish but starts no new ones. Nulling the
            // field makes getRealTimeState return false.
            realTimeScheduler.shutdown();
            realTimeScheduler = null;
        }
    }

    @Override
    public boolean getRealTimeState() {
        if (realTimeScheduler != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void deviceTrack(final String mode) {
        // Thin wrapper that exposes the private tracking request through the contract.
        trackDevice(mode);
    }

    @Override
    public void showPreBike(int isWhat) {
        // 0 draws only the person on each fix, 1 and 2 draw both. getMyCenter, getCarCenter,
        // realTimeBikeLocation and the constructor set it.
        bikeDisplayMode = isWhat;
    }

    /**
     * Redraw triggered by each successful poll. It centers on the freshly stored vehicle
     * coordinates at zoom 18.
     */
    public void getRealTimeCarCenter() {
        LatLng eLatLng = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());
        // Clearing also drops any route overlay and the showMyCarLocation pin, so after a poll
        // only the two points and their circles remain.
        baiduMap.clear();
        if (personMarker != null) {
            personMarker.remove();
        }
        if (personCircle != null) {
            personCircle.remove();
        }

        // A single CircleOptions serves both circles. It is centered on the phone and added first,
        // then centered again on the vehicle for the second circle.
        CircleOptions circleOptions =  new CircleOptions();
        if (phoneLatLng != null) {// 定位失败时没有人的位置
            circleOptions.center(phoneLatLng)
                    .radius(15)
                    .fillColor(context.getResources().getColor(R.color.color_2aa3ff));
            personCircle = baiduMap.addOverlay(circleOptions);

            OverlayOptions personMarkerO = new MarkerOptions().position(phoneLatLng).icon(personIcon).zIndex(10).anchor(0.5f, 0.68f);
            personMarker = (Marker) (baiduMap.addOverlay(personMarkerO));
        }

        // 车的
        if (bikeMarker != null) {
            bikeMarker.remove();
        }
        if (bikeCircle != null) {
            bikeCircle.remove();
        }

        circleOptions.center(eLatLng)
                .radius(15)
                .fillColor(context.getResources().getColor(R.color.color_2aa3ff));
        bikeCircle = baiduMap.addOverlay(circleOptions);

        OverlayOptions bikeMarkerO = new MarkerOptions().position(eLatLng).icon(bikeIcon).zIndex(10).anchor(0.5f, 0.68f);
        bikeMarker = (Marker) (baiduMap.addOverlay(bikeMarkerO));

        mapStatus = new MapStatus.Builder().target(eLatLng).zoom(18).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * One polling step. A successful response writes the vehicle position into deviceConfig, which
     * every later redraw and distance figure reads.
     */
    public void getHttpHomePosition() {
        final UserSession user = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", deviceConfig.getUdid());
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        new RequestTemplate(this.getClass().getName()).getForObject(BASE_URL + "home/position?udid={udid}&uid={uid}&token={token}", HomePosition.class, new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object result) {
                handleHomePosition((HomePosition) result);
            }

            @Override
            protected void onResponseUnnormal(Object result) {
                handleHomePositionError((HomePosition) result);
            }

            @Override
            public boolean onPreRequest() {
                return super.onPreRequest();
            }

            protected void handleHomePosition(HomePosition homePosition) {
                Log.i(TAG, "获取到的设备位置信息 : code :" + homePosition.getCode());
                // Only an OK code moves the stored vehicle position. Any other code, or an
                // abnormal response, is just logged and the map stays as it was.
                if (homePosition.getCode() == HttpCodes.OK) {
                    Log.i(TAG, "获取到的设备位置信息 : lat:" + homePosition.getLat() + " - lng:" + homePosition.getLng());
                    deviceConfig.setLat(homePosition.getLat());
                    deviceConfig.setLng(homePosition.getLng());
                    getRealTimeCarCenter();

                }
            }

            protected void handleHomePositionError(HomePosition homePosition) {
                Log.i(TAG, "获取到的设备位置信息 : errer :" + homePosition.getMsg());
            }
        }, params);
    }

    /**
     * Looks up the current lock status before opening the lock screen, so that screen starts with
     * the server's view of the lock.
     */
    private void openLockActivity(final DeviceConfig deviceConfig) {
        final UserSession user = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", deviceConfig.getUdid());
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        new RequestTemplate(this.getClass().getName()).getForObject(BASE_URL + "ev/lockstatus?udid={udid}&uid={uid}&token={token}", NewLockResponse.class, new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object result) {
                handleLockStatus((NewLockResponse) result);
            }

            protected void handleLockStatus(NewLockResponse lockResponse) {
                Log.i("TZLS", "onResponseNormal: " + lockResponse.toString());
                // The tip activity is opened only on an OK code. It receives the lock status as
                // "operation", along with udid, lock_act and lock_mode.
                if (lockResponse.getCode() == HttpCodes.OK) {

                    Intent intent1 = new Intent(context, EbicycleLockOrUnlockTipActivity.class);
                    intent1.putExtra("operation", lockResponse.getLock_status());
                    intent1.putExtra("udid", deviceConfig.getUdid());
                    intent1.putExtra("lock_act", lockResponse.getLock_act());
                    intent1.putExtra("lock_mode", lockResponse.getLock_mode());
                    activity.startActivity(intent1);
                }
            }

        }, params);
    }

    /**
     * 追踪设备
     */
    private void trackDevice(final String mode) {
        // Asks the server to switch tracking for this device to the given mode, and reports the
        // outcome to the view under that same mode.
        final UserSession user = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", deviceConfig.getUdid());
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        params.put("mode", mode);
        new RequestTemplate(this.getClass().getName()).getForObject(BASE_URL + "device/track?udid={udid}&uid={uid}&token={token}&mode={mode}", BaseResponse.class, new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object result) {
                handleTrackResult((BaseResponse) result);
            }

            @Override
            protected void onResponseUnnormal(Object result) {
                handleTrackError((BaseResponse) result);
            }

            protected void handleTrackResult(BaseResponse baseResponse) {
                // A normal response still carries its own code. OK is reported as "0" and any
                // other code as "-1".
                if (baseResponse.getCode() == HttpCodes.OK) {
                    view.setTrackSuccess(mode, "0");
                } else {
                    view.setTrackSuccess(mode, "-1");
                }
            }

            @Override
            public boolean onPreRequest() {
                // When the base check refuses, a network-error message is shown and the request
                // does not proceed. Otherwise the base check decides.
                boolean can = true;
                if (!super.onPreRequest()) {
                    view.showMsg("网络请求错误");
                    can = false;
                } else {
                    can = super.onPreRequest();
                }
                return can;
            }

            protected void handleTrackError(BaseResponse baseResponse) {
                // Lets the base listener handle the abnormal response first, then shows the
                // server's message text.
                super.onResponseUnnormal(baseResponse);
                view.showMsg(baseResponse.getMsg());
            }

        }, params);
    }


    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

        // Drawing requires a clean result and routeEnabled at the same time, and routeEnabled is
        // cleared as soon as one is drawn.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i(TAG, "onGetWalkingRouteResult: 抱歉，未找到结果");
        }

        // Ambiguous endpoints are only logged, and nothing is drawn for them.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            Log.i(TAG, "onGetWalkingRouteResult: 起终点或途经点地址有岐义，通过以下接口获取建议查询信息");
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR && routeEnabled) {
            //重置routeEnabled
            routeEnabled = false;
            // 路线
            if (result.getRouteLines().size() >= 1) {
                // 清除以前画的路线
                if (walkingRouteOverlay != null) {
                    // The previous walking route and its click listener are removed before the new
                    // one is drawn, so at most one walking overlay is on the map.
                    walkingRouteOverlay.removeFromMap();
                    baiduMap.removeMarkerClickListener(walkingRouteOverlay);
                    walkingRouteOverlay = null;
                }
                int duration = result.getRouteLines().get(0).getDuration();
                int disntance = result.getRouteLines().get(0).getDistance();

                Log.i(TAG, "onGetWalkingRouteResult: duration:" + duration);
                walkingRouteOverlay = new MyWalkingRouteOverlay(baiduMap);
                // The route overlay becomes the map's marker click listener, replacing the
                // listener installed in the constructor.
                baiduMap.setOnMarkerClickListener(walkingRouteOverlay);
                // Only the first route line is drawn. Its duration and distance are only logged.
                walkingRouteOverlay.setData(result.getRouteLines().get(0));
                Log.i(TAG, "画地图的距离:" + disntance);
                long start = System.currentTimeMillis();
                // 在地图上绘制WalkingRouteOverlay
                walkingRouteOverlay.addToMap();

                long end = System.currentTimeMillis();

                long hs = end - start;

                Log.i(TAG, "画地图 所耗费时间:" + hs);

            } else {
                Log.d(TAG, " 计算线路失败 结果数<0");
            }
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i(TAG, "onGetWalkingRouteResult: 抱歉，未找到结果");
        }

        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {

            // Resets the selected-route index and stores the chosen line in routeLine. Both fields
            // are declared after the inner classes.
            route = -1;//用于保存用户选中的路径   选中路线的索引

            // 路线
            if (result.getRouteLines().size() >= 1) {
                // Unlike the walking path, routeEnabled is not checked before drawing. It is
                // cleared only when at least one line exists.
                routeEnabled = false;
                // The earlier driving overlay is held here rather than in walkingRouteOverlay, so
                // this is the only place where it is removed.
                if (routeOverlayManager != null) {
                    routeOverlayManager.removeFromMap();
                }
                int disntance = result.getRouteLines().get(0).getDistance();
                routeLine = result.getRouteLines().get(0);
                DrivingRouteOverlay drivingRouteOverlay = new MyDrivingRouteOverlay(baiduMap);
                routeOverlayManager = drivingRouteOverlay;//获得路线规划的管理覆盖物的界面
                baiduMap.setOnMarkerClickListener(drivingRouteOverlay);
                drivingRouteOverlay.setData(result.getRouteLines().get(0));
                Log.i(TAG, "开车 画地图的距离:" + disntance + "米");
                long start = System.currentTimeMillis();
                // 在地图上绘制DrivingRouteOverlay
                drivingRouteOverlay.addToMap();
                long end = System.currentTimeMillis();
                long hs = end - start;

                Log.i(TAG, "开车 画地图 所耗费时间:" + hs);
            } else {
                Log.d("route result", "结果数<0");
            }
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Receives each periodic fix from the client that location() starts, and keeps phoneLatLng,
     * the markers and the view's distance up to date.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i(TAG, "onReceiveLocation: start");
            if (location != null) {
                // 判断是否有网络
                Log.i(TAG, "onReceiveLocation: start - net ");
                // With no network the whole fix is skipped: no markers, no distance and no
                // first-entry handling.
                if (!Networks.getInstance().isNetConnected()) {
                    return;
                }

                // 当前网络正常
                Log.i(TAG, "onReceiveLocation: start - location: " + location.getLocType());
                // 62、63、67 以及 162~167 为定位失败的类型
                if ((location.getLocType() == 62 || location.getLocType() == 63 || location.getLocType() == 67 || (161 < location.getLocType() && location.getLocType() < 168))) {
                    // 161 < type < 168 covers types 162 to 167. firstIn is cleared later in this
                    // same call, so only the first fix after location() reports a failure to the
                    // view.
                    locationFailed = true;
                    //重新定位失败 ,开始只执行一次
                    if (firstIn) {
                        view.locationError();
                    }
                } else {
                    locationFailed = false;
                }
            } else {
                Log.i(TAG, "onReceiveLocation: location = null");
            }

            Log.i("baidu", "baidu");
            StringBuffer sb = new StringBuffer(256);

            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                sb.append("\nspeed : ").append(location.getSpeed()).append(// 单位：公里每小时
                        "\nsatellite : ").append(location.getSatelliteNumber()).append("\ndirection : ").append("\naddr : ").append(location.getAddrStr()).append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                sb.append("\naddr : ").append(location.getAddrStr()).
                        // 运营商信息
                                append("\noperationers:").append(location.getOperators());
            }
            Log.i("province", location.getProvince() + "");
            Log.i("city", location.getCity() + "");
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            Log.i(TAG, "onReceiveLocation: lat =" + lat + "  lon = " + lon);

            // On a failed fix phoneLatLng keeps its previous value and no marker is redrawn.
            if (!locationFailed) {// 判断是否定位失败

                phoneLatLng = new LatLng(lat, lon);

                // Mode 0 replaces only the person's marker and circle, so the vehicle marker stays
                // wherever it was last drawn.
                if (bikeDisplayMode == 0) {    // 0,不画；显示人的位置
                    if (personMarker != null) {
                        personMarker.remove();
                    }

                    if (personCircle != null) {
                        personCircle.remove();
                    }

                    CircleOptions circleOptions =  new CircleOptions();
                    circleOptions.center(phoneLatLng)
                            .radius(15)
                            .fillColor(context.getResources().getColor(R.color.color_2aa3ff));
                    personCircle = baiduMap.addOverlay(circleOptions);

                    OverlayOptions personMarkerO = new MarkerOptions().position(phoneLatLng).icon(personIcon).zIndex(10).anchor(0.5f, 0.68f);
                    personMarker = (Marker) (baiduMap.addOverlay(personMarkerO));
                } else if (bikeDisplayMode == 2 || bikeDisplayMode == 1) {//1,画车的位置；  2，同时画位置

                    // Modes 1 and 2 behave the same here. Both points are redrawn, and the vehicle
                    // is read from deviceConfig, so positions stored by polling also show on the
                    // next fix.
                    if (personMarker != null) {
                        personMarker.remove();
                    }

                    if (personCircle != null) {
                        personCircle.remove();
                    }

                    CircleOptions circleOptions =  new CircleOptions();
                    circleOptions.center(phoneLatLng)
                            .radius(15)
                            .fillColor(context.getResources().getColor(R.color.color_2aa3ff));
                    personCircle = baiduMap.addOverlay(circleOptions);

                    OverlayOptions personMarkerO = new MarkerOptions().position(phoneLatLng).icon(personIcon).zIndex(10).anchor(0.5f, 0.68f);
                    personMarker = (Marker) (baiduMap.addOverlay(personMarkerO));

                    // 车的
                    if (bikeMarker != null) {
                        bikeMarker.remove();
                    }
                    if (bikeCircle != null) {
                        bikeCircle.remove();
                    }
                    LatLng eLatLng = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());

                    // The same CircleOptions is centered again on the vehicle after the person's
                    // circle has been added.
                    circleOptions.center(eLatLng)
                            .radius(15)
                            .fillColor(context.getResources().getColor(R.color.color_2aa3ff));
                    bikeCircle = baiduMap.addOverlay(circleOptions);

                    OverlayOptions bikeMarkerO = new MarkerOptions().position(eLatLng).icon(bikeIcon).zIndex(10).anchor(0.5f, 0.68f);
                    bikeMarker = (Marker) (baiduMap.addOverlay(bikeMarkerO));
                }

                // 防止意外的空指针
                if (view != null && context != null) {
                    // The view gets the raw coordinates of this fix only when the fix is not a
                    // failure.
                    view.setLatAndLng(lat, lon);

                    if (routeEnabled) {
                    }
                }
            }
            LatLng eLatLng = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());
            // Straight-line meters between the phone and the vehicle, truncated to an int for the
            // view. When this fix failed, the last good phone position is used.
            double in = DistanceUtil.getDistance(phoneLatLng, eLatLng);
            Log.i(TAG, "onReceiveLocation: " + in);
            view.setDistance((int) in);

            if (firstIn) {
                // 第一次定位
                firstIn = false;

                // First fix: the vehicle's circle and marker are drawn here, because location()
                // cleared the map and mode 0 does not draw them.
                LatLng eLatLng1 = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());

                CircleOptions circleOptions =  new CircleOptions();
                circleOptions.center(eLatLng1)
                        .radius(15)
                        .fillColor(context.getResources().getColor(R.color.color_2aa3ff));
                bikeCircle = baiduMap.addOverlay(circleOptions);

                OverlayOptions bikeMarkerO = new MarkerOptions().position(eLatLng1).icon(bikeIcon).zIndex(10).anchor(0.5f, 0.68f);
                bikeMarker = (Marker) (baiduMap.addOverlay(bikeMarkerO));

                final LatLngBounds.Builder builder = new LatLngBounds.Builder();

                LatLng latLng1 = null;
                LatLng latLng2 = null;

                Log.i(TAG, "onReceiveLocation: lat = " + lat + " lon = " + lon + " mDevice.getLat() = " + deviceConfig.getLat() + " mDevice.getLng()= " + deviceConfig.getLng());

                // Each point is pushed 0.0025 degrees of longitude outward so both markers fit
                // with a margin. For example, phone lon 116.400 and bike lon 116.390 give bounds
                // from 116.3875 to 116.4025.
                if (lon >= deviceConfig.getLng()) {
                    Log.i(TAG, "onReceiveLocation: if");
                    latLng1 = new LatLng(lat, lon + 0.0025);
                    latLng2 = new LatLng(deviceConfig.getLat(), deviceConfig.getLng() - 0.0025);
                } else {
                    Log.i(TAG, "onReceiveLocation: else");
                    latLng1 = new LatLng(lat, lon - 0.0025);
                    latLng2 = new LatLng(deviceConfig.getLat(), deviceConfig.getLng() + 0.0025);
                }

                builder.include(latLng1);

                builder.include(latLng2);
                // The bounds are applied from a new thread after 200 ms. If this fix failed,
                // getCarCenter then moves the camera onto the vehicle instead.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(200);
                            if (baiduMap != null) {
                                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                                if (locationFailed) {
                                    getCarCenter();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                Log.i(TAG, "onReceiveLocation:mBaiduMap ");
                // Marks location as the first of the two startup events to complete, unless the
                // signal response got there first.
                if (signalState != 1) {
                    locationState = 1;
                }

                // 延迟隐藏白屏并完成首次初始化
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // After 500 ms the white cover is hidden on every first fix, but
                            // firstInit is guarded by firstInitPending, so it fires once per
                            // presenter.
                            Thread.sleep(500);

                            view.hideWhite();

                            if (firstInitPending) {// 首次定位成功
                                firstInitPending = false;
                                view.firstInit();
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Driving route overlay that supplies no bitmap for either endpoint.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // 起始点
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            // 结束点
            return null;
        }

    }

    /**
     * Walking route overlay with no start bitmap and an end pin. It also handles taps on its own
     * route nodes.
     */
    public class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // 起始点
            return null;
        }

        /**
         * Uses the same end-pin drawable as showMyCarLocation, decoded again on every call.
         */
        @Override
        public BitmapDescriptor getTerminalMarker() {
            // 结束点
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_new_pinss_end);
        }

        /**
         * Finds the tapped marker among this overlay's overlays and, if it carries extras, passes
         * their "index" to onRouteNodeClick. It always returns true, including for markers that
         * are not its own.
         */
        @Override

        public boolean onMarkerClick(Marker marker1) {
            Log.i(TAG, "onMarkerClick1: tesafd");
            for (Overlay mMarker : mOverlayList) {
                if (mMarker instanceof Marker) {
                    if (mMarker.equals(marker1)) {
                        if (marker1.getExtraInfo() != null) {
                            onRouteNodeClick(marker1.getExtraInfo().getInt("index"));
                        }
                    }
                }
            }
            return true;
        }




    }

    /**
     * 用于保存用户选中的路径   选中路线的索引
     */
    int route = -1;
    /**
     * 用于保存折线    所有路线的线路信息
     */
    RouteLine routeLine = null;
    /**
     * 路线规划的管理的覆盖物
     */
    OverlayManager routeOverlayManager = null;//路线规划的管理覆盖物

    /**
     * Fetches GSM and GPS signal strength for udid and stores both on the 0..12 bar scale. It is
     * called once, from the constructor.
     */
    private void loadEbikeSignal() {
        UserMemoryCache instance = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", instance.getUid());
        params.put("token", instance.getToken());
        params.put("udid", udid);
        new RequestTemplate(VehicleHealthDialog.class.getName()).getForObject(BASE_URL + "ebike/signal?uid={uid}&token={token}&udid={udid}", EbikeSignalResponse.class, new DefaultHttpListener(activity) {
            @Override
            protected void onResponseNormal(Object result) {
                handleEbikeSignal((EbikeSignalResponse) result);
            }

            protected void handleEbikeSignal(EbikeSignalResponse ebikeSignalResponse) {
                gsmSignalLevel = toSignalNums(ebikeSignalResponse.getGsm());
                gpsSignalLevel = toSignalNums(ebikeSignalResponse.getGps());
                // Marks signal as the first of the two startup events to complete, unless the
                // first location fix got there first.
                if (locationState != 1) {
                    signalState = 1;
                }
            }
        }, params);
    }

    /**
     * Maps a raw signal value onto 0..12 bars, with 120 as the full scale.
     */
    private int toSignalNums(Integer signal) {
        int nums = 0;
        // Null and 0 both give 0 bars, and exactly 120 gives 12 without any arithmetic.
        if (signal == null || signal == 0) {
            nums = 0;
        } else if (signal == 120) {
            nums = 12;
        } else {

            // Scales linearly. For example, 30 gives 30/120*12 = 3.0, and 100 gives about 10.0.
            float temp = (float) signal / 120f * 12f;
            BigDecimal a = new BigDecimal(temp);
            BigDecimal b = new BigDecimal("1");
            // Dividing by 1 at scale 0 with HALF_UP rounds to a whole bar, so 9.9999 becomes 10
            // instead of truncating to 9.
            nums = (int) a.divide(b, 0, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return nums;
    }


}
