/*
 * Drives the lost-mode map screen on top of the Baidu map and location SDK. The constructor
 * requests the vehicle's signal levels, centres the camera on the stored vehicle position and arms
 * the first-init flag. location() starts GPS and compass listeners. Each fix then flows through
 * MyLocationListener, which updates the user's marker, reports the distance to the vehicle, and on
 * the first good fix after location() draws the vehicle overlay and fits the camera around both
 * points. A separate path checks lock status over HTTP and opens the lock/unlock tip screen, and
 * destroyLocationClient() must be called to stop both listeners.
 */
package com.fentarex.niu.ui.lostmode;

import android.app.Activity;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.EbikeSignalResponse;
import com.fentarex.niu.entity.NewLockResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;
import com.fentarex.niu.ui.vehicle.VehicleHealthDialog;

import java.math.BigDecimal;
import java.util.HashMap;

public class LostModePresenter implements LostModeContract.Presenter {
    private LocationClient locationClient;
    private BitmapDescriptor locationIcon;
    private BitmapDescriptor carIcon;
    private float orientation;
    private MyOrientationListener orientationListener;
    private LatLng myLatLng;
    private MyLocationData locationData;
    /**
     * Set to true by location() and cleared by the next fix that gets past the network check, so
     * the vehicle circle, marker and camera fit are drawn once per call to location().
     */
    private boolean isFirstIn = true;
    private DeviceConfig device;
    private LostModeContract.View view;
    /**
     * Lets view.firstInit() run at most once per presenter, from the delayed thread started on the
     * first fix.
     */
    private boolean firstInitPending = true;
    private MapStatus mapStatus;
    private boolean routeRefreshNeeded = false;
    /**
     * Result of the latest fix that got past the network check; getMyCenter() and the delayed
     * camera thread read it to fall back to the vehicle position.
     */
    private boolean locationFailed = false;
    private Context context;
    /**
     * The levels stay at 12 until the signal request answers. The two marker states start at -1,
     * and whichever of loadSignal() or the first fix runs first sets its own state to 1, which
     * then stops the other from being set.
     */
    private int gsmLevel = 12, gpsLevel = 12, startMarkerState = -1, endMarkerState = -1;
    private String udid;
    private MyLocationListener myLocationListener;
    private Activity activity;
    BaiduMap baiduMap;

    /**
     * Fires the signal request and moves the camera before any location fix exists, so the map
     * opens on the vehicle. The marker click listener returns false for every marker.
     */
    public LostModePresenter(Context context, LostModeContract.View view,
                             BaiduMap baiduMap, Activity activity, DeviceConfig config, String udid) {
        this.context = context;
        this.view = view;
        this.baiduMap = baiduMap;
        this.activity = activity;
        this.device = config;
        this.udid = udid;
        loadSignal();
        getCarCenter();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        firstInitPending = true;
    }

    @Override
    public void start() {

    }

    /**
     * Clears every overlay and re-arms isFirstIn so the next fix redraws the vehicle overlays. It
     * asks for a fix every 1500 ms plus one immediate request, in bd09ll coordinates with GPS on.
     */
    @Override
    public void location() {
        baiduMap.clear();
        isFirstIn = true;
        Log.i("LostModePresenter", "location: ");
        //定位客户端配置
        LocationClientOption option = new LocationClientOption();
        /**
         * 地址信息
         */
        option.setIsNeedAddress(true);
        /**
         * 坐标类型
         * gcj02 国测局坐标
         * bd09ll 百度经纬度坐标
         * bd09 百度墨卡托坐标
         */
        option.setCoorType("bd09ll");
        /**
         * 是否使用GPS
         */
        option.setOpenGps(true);
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //  刷新间隔
        option.setScanSpan(1500);

        // Stops any client and compass listener from an earlier call so that repeated calls do not
        // leave two sources feeding the map.
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }

        if (orientationListener != null) {
            orientationListener.stop();
            orientationListener = null;
        }

        // Uses the application context so the location client does not hold the activity.
        locationClient = new LocationClient(context.getApplicationContext());
        //设置定位的相关参数
        locationClient.setLocOption(option);
        myLocationListener = new MyLocationListener();
        //注册位置监听器
        locationClient.registerLocationListener(myLocationListener);
        //开启定位
        locationClient.start();
        //主动请求一次定位
        locationClient.requestLocation();

        // 定位图标
        locationIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.car_location_index_03_image);
        // 车标图标
        carIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.car_location_new_03_image_);
        // 监听方向改变
        orientationListener = new MyOrientationListener(context);
        // Only the latest heading is stored; it is read into the next MyLocationData built in
        // onReceiveLocation.
        orientationListener
                .setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

                    @Override
                    public void onOrientationChanged(float x) {
                        Log.i("LostModePresenter", "onOrientationChanged: " + x);
                        orientation = x;
                    }
                });
        orientationListener.start();
    }

    /**
     * Users with the fixed phone number go straight to showLockTip(). Everyone else first sends a
     * "lock" status request, and the tip flow starts once the listener reports a normal response.
     */
    @Override
    public void checkLockRightAndOpen(final DeviceConfig config) {
        //检验是否有权限开锁
        if (UserMemoryCache.getInstance().getUser().getPhone().equals("13800000000"))
            showLockTip(config);
        else {
            UserSession user = UserMemoryCache.getInstance().getUser();
            final HashMap<String, String> params = new HashMap<>();
            params.put("method", "lock");
            params.put("udid", config.getUdid());
            params.put("uid", user.getUid());
            params.put("token", user.getToken());
            new RequestTemplate(this.getClass().getName()).getForObject(
                    "https://api.service.example/ebike/status?uid={uid}&token={token}&udid={udid}&method={method}",
                    BaseResponse.class, new DefaultHttpListener(context) {

                        @Override
                        protected void onResponseNormal(Object result) {
                            BaseResponse response = (BaseResponse) result;
                            handleResponse(response);
                        }

                        // The response body is not inspected; reaching this callback is enough to
                        // go on to the lock-status request.
                        protected void handleResponse(BaseResponse value) {
                            showLockTip(config);
                        }
                    }, params);
        }
    }

    /**
     * Unregisters the listener before stopping so no late fix reaches a presenter that is shutting
     * down. Nulling both fields lets location() or this method run again without a double stop.
     */
    @Override
    public void destroyLocationClient() {
        if (locationClient != null) {
            Log.i("LostModePresenter", "destroyLocationClient: ");
            //移除注册的位置监听器
            locationClient.unRegisterLocationListener(myLocationListener);
            locationClient.stop();
            locationClient = null;
        }
        if (orientationListener != null) {
            orientationListener.stop();
            orientationListener = null;
        }
    }

    /**
     * Passing true makes the next fix redraw the vehicle circle and marker and refit the camera,
     * as after location().
     */
    @Override
    public void setIsFirstIn(boolean isFirstIn) {
        this.isFirstIn = isFirstIn;
    }

    @Override
    public void refreshRout() {
        routeRefreshNeeded = true;
    }

    @Override
    public void walkingSearch(PlanNode start, PlanNode end) {
        if (activity.isFinishing()) {
        }
    }

    /**
     * When the latest fix failed it reports the error instead of moving; otherwise it centres on
     * the last good position at zoom 18.
     */
    @Override
    public void getMyCenter() {
        if (locationFailed) {
            view.locationError();
            return;
        }
        mapStatus = new MapStatus.Builder().target(myLatLng).zoom(18.0f)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Centres on the vehicle's stored coordinates at zoom 18 without touching overlays.
     */
    @Override
    public void getCarCenter() {
        LatLng center = new LatLng(device.getLat(), device.getLng());
        mapStatus = new MapStatus.Builder().target(center).zoom(18.0f).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Used when there is no user position: it wipes all overlays, centres on the vehicle and
     * leaves only the end-pin marker there before hiding the white cover.
     */
    @Override
    public void showMyCarLocation() {
        Log.i("LostModePresenter", "onReceiveLocation: showMyCarLocation no location ");
        baiduMap.clear();
        LatLng centerLatLng = new LatLng(device.getLat(), device.getLng());
        mapStatus = new MapStatus.Builder()
                .target(centerLatLng)
                .zoom(18.0f)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
        //构建MarkerOption ，用于在地图上添加Marker
        BitmapDescriptor text_miao = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_new_pinss_end);
        MarkerOptions startMarkerOptions = new MarkerOptions()
                .position(centerLatLng)
                .icon(text_miao)
                .zIndex(10)
                .anchor(0.5f, 0.5f);
        baiduMap.addOverlay(startMarkerOptions);
        view.hideWhite();
    }

    /**
     * Fetches the current lock state. Only an OK code opens EbicycleLockOrUnlockTipActivity, with
     * the lock status, act and mode from the response passed as extras next to the udid.
     */
    private void showLockTip(final DeviceConfig config) {
        UserSession user = UserMemoryCache.getInstance().getUser();
        final HashMap<String, String> params = new HashMap<>();
        params.put("udid", config.getUdid());
        params.put("uid", user.getUid());
        params.put("token", user.getToken());

        new RequestTemplate(this.getClass().getName()).getForObject(
                "https://api.service.example/ev/lockstatus?udid={udid}&uid={uid}&token={token}",
                NewLockResponse.class, new DefaultHttpListener() {

                    @Override
                    protected void onResponseNormal(Object result) {
                        NewLockResponse response = (NewLockResponse) result;
                        handleLockStatus(response);
                    }

                    protected void handleLockStatus(NewLockResponse response) {
                        Log.i("TZLS", "onResponseNormal: " + response.toString());
                        if (response.getCode() == HttpCodes.OK) {
                            Intent intent = new Intent(context,
                                    EbicycleLockOrUnlockTipActivity.class);
                            intent.putExtra("operation", response.getLock_status());
                            intent.putExtra("udid", config.getUdid());
                            intent.putExtra("lock_act", response.getLock_act());
                            intent.putExtra("lock_mode", response.getLock_mode());
                            activity.startActivity(intent);
                        }
                    }

                }, params);
    }

    /**
     * Route overlay with its own markers. Being an inner class, it reads the presenter's view,
     * device and marker-state fields.
     */
    public class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * Returning null gives the start node no custom icon.
         */
        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        /**
         * Returns the end-pin icon in both branches. When view and device are set, it also claims
         * startMarkerState unless loadSignal() already set endMarkerState.
         */
        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (view == null || device == null) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_new_pinss_end);
            } else {
                Log.i("LostModePresenter", "getTerminalMarker: ");
                if (endMarkerState != 1) {
                    startMarkerState = 1;
                }
            }
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_new_pinss_end);
        }

        /**
         * Looks for the clicked marker among this overlay's markers and forwards its "index" extra
         * to onRouteNodeClick. Markers without extra info are ignored, and returning true consumes
         * every click.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            Log.i("LostModePresenter", "onMarkerClick1: tesafd");
            for (Overlay mMarker : mOverlayList) {
                if (mMarker instanceof Marker) {
                    if (mMarker.equals(marker)) {
                        if (marker.getExtraInfo() != null) {
                            onRouteNodeClick(marker.getExtraInfo().getInt("index"));
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Receives each fix from the location client (about every 1500 ms) and updates shared
     * presenter state that getMyCenter() and the delayed threads read.
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * 接收百度地图的定位信息
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("LostModePresenter", "onReceiveLocation: start");
            if (location != null) {
                Log.i("LostModePresenter", "onReceiveLocation: start - net ");
                // With no network the fix is dropped before locationFailed or any map state
                // changes.
                if (!Networks.getInstance().isNetConnected()) {
                    return;
                }
                //根据百度的即时定位，离线定位，网络定位得判断定位是否成功
                Log.i("LostModePresenter", "onReceiveLocation: start - location: " + location.getLocType());
                // The listed location-type codes mark the fix as failed. The error is shown only
                // while isFirstIn is set, so the repeated fixes every 1500 ms do not show it
                // again.
                if ((62 == location.getLocType()) || (63 == location.getLocType())
                        || (67 == location.getLocType()) || (161 < location.getLocType() && location.getLocType() < 168)) {
                    locationFailed = true;
                    if (isFirstIn) {
                        view.locationError();
                    }
                } else {
                    locationFailed = false;
                }
            } else {
                Log.i("LostModePresenter", "onReceiveLocation: location = null");
                return;
            }
            Log.i("baidu", "baidu");
            //拼接定位信息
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
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                // 运营商信息
                sb.append("\noperationers:");
                sb.append(location.getOperators());
            }

            Log.i("province", location.getProvince() + "");
            Log.i("city", location.getCity() + "");


            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Log.i("LostModePresenter", "onReceiveLocation: lat =" + lat + "  lon = " + lng);
            // Only a successful fix moves myLatLng and the blue-dot data, so a failed fix leaves
            // the last good position in place.
            if (!locationFailed) {
                myLatLng = new LatLng(lat, lng);

                locationData = new MyLocationData.Builder().accuracy(0)
                        // 设置定位数据的精度信息，单位：米
                        .direction(orientation)
                        .latitude(location.getLatitude())
                        // 定位起纬度
                        .longitude(location.getLongitude())
                        // 定位起经度
                        .build();
                // 设置初始定位数据
                baiduMap.setMyLocationData(locationData);
                // NORMAL mode keeps the camera from following the dot, and true shows the compass
                // heading set in locationData.
                MyLocationConfiguration locationConfig = new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true, locationIcon, context.getResources().getColor(R.color.color_eb6877), context.getResources().getColor(R.color.color_eb6877));
                baiduMap.setMyLocationConfigeration(locationConfig);
                if (view != null && context != null) {
                    view.setLatAndLng(lat, lng);


                    if (routeRefreshNeeded) {
                    }
                }
            }
            // Distance runs from the last good user position to the vehicle and is cut to whole
            // metres, so 12.9 m shows as 12.
            LatLng historyLatLongt = new LatLng(device.getLat(),
                    device.getLng());
            double distance = DistanceUtil.getDistance(myLatLng, historyLatLongt);
            Log.i("LostModePresenter", "onReceiveLocation: " + distance);
            //距离
            view.setDistance((int) distance);
            // Runs on the first fix after location() or setIsFirstIn(true). It draws a 15 m circle
            // and an arrow marker at the vehicle, then schedules the camera moves.
            if (isFirstIn) {
                isFirstIn = false;
                // 覆盖物中心点
                LatLng point = new LatLng(device.getLat(), device.getLng());
                CircleOptions option = new CircleOptions()
                        .center(point)
                        // 圆心
                        .radius(15)
                        // 半径(米)
                        .fillColor(context.getResources().getColor(R.color.color_2aa3ff));
                // 在地图上添加覆盖物
                baiduMap.addOverlay(option);


                //构建Marker图标
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.location_eb_foot_arrow);
                //构建MarkerOption ，用于在地图上添加Marker
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(point)
                        .icon(bitmapDescriptor)
                        .zIndex(10)
                        .anchor(0.5f, 0.9f);
                //在地图上添加Marker，并显示
                Marker marker = (Marker) baiduMap.addOverlay(markerOptions);

                final LatLngBounds.Builder builder = new LatLngBounds.Builder();

                Log.i("LostModePresenter", "onReceiveLocation: lat = " + lat + " lon = " + lng + " mDevice.getLat() = " + device.getLat() + " mDevice.getLng()= " + device.getLng());
                LatLng point1;
                LatLng point2;
                // Pushes each point 0.0025° of longitude outward so both sit inside the fitted
                // view. For example, with the user at 116.400 and the vehicle at 116.390, the
                // bounds span 116.3875 to 116.4025.
                if (lng >= device.getLng()) {
                    //我在车的右边
                    Log.i("LostModePresenter", "onReceiveLocation: if");
                    point1 = new LatLng(lat, lng + 0.0025);
                    point2 = new LatLng(device.getLat(),
                            device.getLng() - 0.0025);
                } else {
                    //我在车的左边
                    Log.i("LostModePresenter", "onReceiveLocation: else");
                    point1 = new LatLng(lat, lng - 0.0025);
                    point2 = new LatLng(device.getLat(),
                            device.getLng() + 0.0025);
                }
                builder.include(point1).include(point2);
                // 使用线程延时操作地图的移动
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            // The 200 ms delay runs the bounds fit after the overlays are added.
                            // If the fix failed, it then recentres on the vehicle instead.
                            if (baiduMap != null) {
                                baiduMap.setMapStatus(MapStatusUpdateFactory
                                        .newLatLngBounds(builder.build()));
                                if (locationFailed) {
                                    getCarCenter();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                Log.i("LostModePresenter", "onReceiveLocation:mBaiduMap ");

                // Claims the start state on the first fix unless the signal response already set
                // the end state.
                if (endMarkerState != 1) {
                    startMarkerState = 1;
                }

                // After 500 ms it removes the white cover and, once per presenter, asks the view
                // to do its first-time setup.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            view.hideWhite();
                            if (firstInitPending) {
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
     * Asynchronously replaces the default signal levels with the vehicle's GSM and GPS readings
     * for the udid given to the constructor.
     */
    private void loadSignal() {
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", memoryCache.getUid());
        params.put("token", memoryCache.getToken());
        params.put("udid", udid);
        new RequestTemplate(VehicleHealthDialog.class.getName()).getForObject(
                "https://api.service.example/ebike/signal?uid={uid}&token={token}&udid={udid}",
                EbikeSignalResponse.class, new DefaultHttpListener(activity) {

                    @Override
                    protected void onResponseNormal(Object result) {
                        handleSignal((EbikeSignalResponse) result);
                    }

                    protected void handleSignal(EbikeSignalResponse response) {
                        gsmLevel = toSignalLevel(response.getGsm());
                        gpsLevel = toSignalLevel(response.getGps());
                        // Sets the end state only if the first fix has not already claimed the
                        // start state.
                        if (startMarkerState != 1) {
                            endMarkerState = 1;
                        }
                    }
                }, params);
    }

    // 将 0~120 的信号值换算为 0~12 级，四舍五入
    private int toSignalLevel(Integer value) {
        // Null and 0 both give level 0.
        int r = 0;
        if (value == null || value == 0) {
            r = 0;
        } else {
            // A full reading of 120 returns 12 straight away and skips the rounding.
            if (value == 120) {
                return 12;
            }
            // The reading is scaled to tenths of 120 and rounded half-up. For example, 65 gives
            // 6.5, which rounds to 7, and 60 gives 6. Readings above 120 are not capped, so 130
            // gives 13.
            float alpha = (value / 120.0f) * 12;
            BigDecimal scaled = new BigDecimal(alpha);
            BigDecimal one = new BigDecimal("1");
            scaled = scaled.divide(one, 0, BigDecimal.ROUND_HALF_UP);
            return Float.valueOf(scaled.floatValue()).intValue();
        }
        return r;

    }
}
