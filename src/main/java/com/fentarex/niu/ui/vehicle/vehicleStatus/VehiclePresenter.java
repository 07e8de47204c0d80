/*
 * Drives the vehicle tab. Each get* method captures the current device and sends one request
 * tagged with requestTag. The answer is written into that DeviceConfig or its VehicleInfo, and the
 * View is called only if the car is still current and the activity is alive. Ignition over
 * Bluetooth works as a small state machine: startBleElectricDoor asks BLETools for a command,
 * scanDevice finds the car's address if it is unknown, BleService sends the command, and the
 * result returns as a broadcast, with pendingCmd marking a command in flight. The ad, the
 * insurance prompt and then a periodic insurance refresh follow one another. presenteronDestroy
 * must come last.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.AdObject;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.HomeLastTripResponse;
import com.fentarex.niu.entity.HomePageResponse;
import com.fentarex.niu.entity.HomePosition;
import com.fentarex.niu.entity.MotoChargeStateResponse;
import com.fentarex.niu.entity.NewLockResponse;
import com.fentarex.niu.entity.NewVehicleInfpResponse;
import com.fentarex.niu.entity.PromptActivityResponse;
import com.fentarex.niu.entity.SafeCheckObject;
import com.fentarex.niu.entity.VehicleChargeResponse;
import com.fentarex.niu.entity.VehicleInfo;
import com.fentarex.niu.entity.WeatherNewResponse;
import com.fentarex.niu.entity.WeatherResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.AdDataRequest;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.device.DeviceSettingInfoActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;
import com.fentarex.niu.ui.vehicle.BatteryInfoActivity;
import com.fentarex.niu.ui.vehicle.VehicleAdvertisingDialog;
import com.fentarex.niu.ui.vehicle.VehicleInsuranceDialog;
import com.fentarex.niu.ui.vehicle.safeCheck.SafeCheckNewActivity;
import com.fentarex.niu.util.BLETools;
import com.fentarex.niu.util.BleService;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.MD5Util;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.VehicleMapImgStorageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页车辆界面的业务：请求车辆状态、位置、天气、行程，远程锁车、电池、安全检测入口，
 * 蓝牙电门（启动/关闭），广告和保险弹窗。请求结果写入共享的 DeviceConfig 后回调 View。
 */
public class VehiclePresenter implements VehicleContract.Presenter {

    private static final String TAG = "VehiclePresenter";
    /**
     * Cache name for the default map snapshot. Car snapshots are cached under their udid instead.
     */
    private static final String DEFAULT_MAP = "default_beijing_map06";
    /** 行车记录仪热点的网段（记录仪地址 192.168.63.9） */
    private static final String DVR_NETWORK = "192.168.63.";

    /** 手机的 Wi-Fi 是否连在行车记录仪的热点上 */
    public static boolean isConnectedDVRAp = false;

    /**
     * Every request carries this tag so presenteronDestroy can cancel all of them together.
     */
    private final String requestTag = VehiclePresenter.class.getName();
    /**
     * Used to bring the insurance TimerTask, which runs on the Timer's own thread, back onto the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private VehicleContract.View view;
    private DeviceConfig device;
    private ImageView insuranceButton;
    private ImageView advertImage;

    /**
     * Last vehicle-info answer for the current car. It is cleared when the car changes, so the old
     * car's exception flags are never reported for the new one.
     */
    private NewVehicleInfpResponse lastInfo;

    /** 蓝牙状态 0 未打开 1 扫描中 2 已找到车辆 3 已连接 */
    private int bleState = 0;
    /**
     * Last signal strength reported by the Bluetooth service. clearRssi sets it back to 0.
     */
    private int rssi = 0;
    /**
     * Null until getBleService is called. Until then the ignition path refuses to start.
     */
    private BleService bleService;
    /** 暂停蓝牙（丢失模式地图打开时） */
    private boolean blePaused;
    /** 找到的车辆蓝牙地址，按 udid */
    private final HashMap<String, String> bleAddresses = new HashMap<String, String>();
    /** 正在执行的电门指令 1 启动 2 关闭，0 无 */
    private int pendingCmd = 0;
    /**
     * Incremented for every ignition request and passed to BLETools with it, so each command
     * carries a new serial.
     */
    private int commandSerial = 0;

    private VehicleInsuranceDialog insuranceDialog;
    /**
     * Set once the ad step has finished. The periodic insurance refresh only fetches while it is
     * true.
     */
    private boolean adShown;
    private Timer insuranceTimer;

    public VehiclePresenter(Activity activity, VehicleContract.View view, DeviceConfig device,
                            ImageView insuranceButton, ImageView advertImage) {
        this.activity = activity;
        this.view = view;
        this.device = device;
        this.insuranceButton = insuranceButton;
        this.advertImage = advertImage;
        // The presenter registers itself with the view during construction, so the view can call
        // back as soon as the constructor returns.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void setCurrentDevice(DeviceConfig device) {
        // Only a switch between two different udids resets Bluetooth state. Setting the first
        // device, or the same car again, keeps it.
        if (this.device != null && device != null && !device.getUdid().equals(this.device.getUdid())) {
            lastInfo = null;
            // Stops the old car's scan and cancels the service's current command.
            stopBluetoothDevice();
            // Becomes 1 (scanning) if the adapter is on and 0 otherwise. Addresses found earlier
            // stay in bleAddresses under their udid.
            bleState = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() ? 1 : 0;
        }
        this.device = device;
    }

    /**
     * Base parameters for the current car. udid is left out when there is no device.
     */
    private HashMap<String, String> userParams() {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        if (device != null) {
            params.put("udid", device.getUdid());
        }
        return params;
    }

    private RequestTemplate template() {
        return new RequestTemplate(requestTag);
    }

    /**
     * Guards every asynchronous answer. An answer is dropped when it is for a car the user has
     * since switched away from, or when the activity is finishing or already released by
     * presenteronDestroy.
     */
    private boolean isCurrent(String udid) {
        return device != null && udid.equals(device.getUdid()) && activity != null && !activity.isFinishing();
    }

    private String weatherCity() {
        // The configured weather city is preferred, and the device address is used when it is
        // blank.
        String city = device.getWeatherCity();
        if (StringUtils.isBlank(city)) {
            city = device.getAddress();
        }
        return city;
    }

    @Override
    public void getWeather() {
        // No request is made without a device or a city to ask about.
        if (device == null || StringUtils.isBlank(weatherCity())) {
            return;
        }
        // The udid is captured now, so the answer is checked against the car it was requested for.
        final String udid = device.getUdid();
        HashMap<String, String> params = userParams();
        params.put("city", weatherCity());
        template().getForObject(HttpConstants.URL_WEATHER, WeatherResponse.class, new DefaultHttpListener<WeatherResponse>() {
            @Override
            protected void onResponseNormal(WeatherResponse response) {
                WeatherResponse.Weather weather = response.getWeather();
                // Answers whose code is missing or shorter than seven characters are ignored, as
                // are answers for a car that is no longer shown.
                if (!isCurrent(udid) || weather == null || weather.getCode() == null || weather.getCode().length() < 7) {
                    return;
                }
                // A null temperature is shown as an empty string.
                view.setWeather(weather.getCode(), weather.getTmp() == null ? "" : weather.getTmp().toString(),
                        weather.getTxt(), weather.getExtreme());
            }

            @Override
            protected void onResponseUnnormal(WeatherResponse response) {
            }
        }, params);
    }

    @Override
    public void getItemWeather() {
        if (device == null || StringUtils.isBlank(weatherCity())) {
            return;
        }
        final String udid = device.getUdid();
        HashMap<String, String> params = userParams();
        params.put("city", weatherCity());
        template().getForObject(HttpConstants.URL_NEW_WETHER, WeatherNewResponse.class, new DefaultHttpListener<WeatherNewResponse>() {
            @Override
            protected void onResponseNormal(WeatherNewResponse response) {
                // An empty or missing daily forecast is never passed on, which is what lets the
                // View assume at least one entry.
                if (isCurrent(udid) && response.getDaily_forecast() != null && !response.getDaily_forecast().isEmpty()) {
                    view.setItemWeather(response);
                }
            }

            @Override
            protected void onResponseUnnormal(WeatherNewResponse response) {
            }
        }, params);
    }

    @Override
    public void getHttpHomeLastTrip() {
        if (device == null) {
            return;
        }
        // Keeps the device object itself, so the answer is stored on the car it was requested for
        // even after a switch; only the View update is skipped.
        final DeviceConfig target = device;
        template().getForObject(HttpConstants.HOME_LAST_TRIP, HomeLastTripResponse.class, new DefaultHttpListener<HomeLastTripResponse>() {
            @Override
            protected void onResponseNormal(HomeLastTripResponse response) {
                // The VehicleInfo is created on first use, so these writes never hit a null ebike.
                VehicleInfo ebike = ebikeOf(target);
                ebike.setLastMile(response.getLastMile());
                ebike.setLastMileTime(response.getLastMileTime());
                if (isCurrent(target.getUdid())) {
                    view.setHttpHomeLastTrip();
                }
            }

            @Override
            protected void onResponseUnnormal(HomeLastTripResponse response) {
            }
        }, userParams());
    }

    @Override
    public void getHttpHomeTotalMile() {
        if (device == null) {
            return;
        }
        final DeviceConfig target = device;
        template().getForObject(HttpConstants.HOME_TOTAL_MILE, HomeLastTripResponse.class, new DefaultHttpListener<HomeLastTripResponse>() {
            @Override
            protected void onResponseNormal(HomeLastTripResponse response) {
                ebikeOf(target).setMileage_1(response.getMileage());
                if (isCurrent(target.getUdid())) {
                    view.setHttpHomeTotalMile();
                }
            }

            @Override
            protected void onResponseUnnormal(HomeLastTripResponse response) {
            }
        }, userParams());
    }

    /**
     * Attaches an empty VehicleInfo in place when the device has none, then returns the device's
     * own instance.
     */
    private static VehicleInfo ebikeOf(DeviceConfig device) {
        if (device.getEbike() == null) {
            device.setEbike(new VehicleInfo());
        }
        return device.getEbike();
    }

    @Override
    public void getHttpHomePage() {
        if (device == null) {
            return;
        }
        final DeviceConfig target = device;
        template().getForObject(HttpConstants.HOME_PAGE, HomePageResponse.class, new DefaultHttpListener<HomePageResponse>() {
            @Override
            protected void onResponseNormal(HomePageResponse response) {
                // A normal answer carrying a code other than OK changes nothing.
                if (response.getCode() != HttpCodes.OK) {
                    return;
                }
                VehicleInfo ebike = ebikeOf(target);
                // 启动/关闭电门等待结果时不覆盖界面上的目标状态
                if (pendingCmd == 0) {
                    ebike.setTurnon(response.getTurnon());
                }
                // Every field except turnon is written whatever the command state.
                ebike.setMileage(response.getExpect_mile());
                target.setGear(response.getGear());
                target.setBattery(response.getBattery());
                target.setState(response.getState());
                target.setChip_power(response.getChip_power());
                target.setBattery_status(response.getBattery_status());
                target.setIs_moto(response.getIs_moto());
                if (isCurrent(target.getUdid())) {
                    view.setHttpHomePage();
                    view.setBatteryAnim();
                    // The ignition button is redrawn from server data only when no command is
                    // waiting. turnon 0 is passed as started.
                    if (pendingCmd == 0) {
                        view.setBleCarStartStatus(ebike.getTurnon() == 0, target.getBluetooth_support());
                    }
                }
            }
        }, userParams());
    }

    @Override
    public void getHttpHomeLock() {
        if (device == null) {
            return;
        }
        final String udid = device.getUdid();
        template().getForObject(HttpConstants.URL_LOCK_STATUS, NewLockResponse.class, new DefaultHttpListener<NewLockResponse>() {
            @Override
            protected void onResponseNormal(NewLockResponse response) {
                if (isCurrent(udid) && response.getLock_status() != null) {
                    // VehicleInfo.lock is 1 locked / 0 unlocked; lock_status is 10 locked / 20 unlocked
                    ebikeOf(device).setLock(response.getLock_status() == 10 ? 1 : 0);
                    // The View gets the raw lock_status (10 or 20), not the 0/1 value stored
                    // above.
                    view.setHttpHomeLock(response.getLock_status());
                }
            }

            @Override
            protected void onResponseUnnormal(NewLockResponse response) {
            }
        }, userParams());
    }

    @Override
    public void getHomeChargeInfo() {
        if (device == null) {
            return;
        }
        final DeviceConfig target = device;
        template().getForObject(HttpConstants.HOME_CHARGE_INFO, VehicleChargeResponse.class, new DefaultHttpListener<VehicleChargeResponse>() {
            @Override
            protected void onResponseNormal(VehicleChargeResponse response) {
                // Charging data goes onto the device itself rather than its VehicleInfo. It is
                // written even if the car is no longer shown.
                target.setChargeState(response.getState());
                target.setIs_offline(response.getIs_offline());
                target.setChargeBattery(response.getBattery());
                target.setTemp(response.getTemp());
                target.setChargeUserState(response.getUser_state());
                if (isCurrent(target.getUdid())) {
                    view.setBatteryAnim();
                }
            }

            @Override
            protected void onResponseUnnormal(VehicleChargeResponse response) {
            }
        }, userParams());
    }

    @Override
    public void getMotoChargeInfo() {
        if (device == null) {
            return;
        }
        final DeviceConfig target = device;
        template().getForObject(HttpConstants.MOTO_CHARGE_INFO, MotoChargeStateResponse.class, new DefaultHttpListener<MotoChargeStateResponse>() {
            @Override
            protected void onResponseNormal(MotoChargeStateResponse response) {
                target.setMotoState(response.getState());
                target.setMotoUserState(response.getUser_state());
                if (isCurrent(target.getUdid())) {
                    view.setMotoChargeInfo();
                }
            }

            @Override
            protected void onResponseUnnormal(MotoChargeStateResponse response) {
            }
        }, userParams());
    }

    @Override
    public void getInfoPopupWindow() {
        if (device == null) {
            return;
        }
        final String udid = device.getUdid();
        template().getForObject(HttpConstants.VEHICLE_INFO_DATA, NewVehicleInfpResponse.class, new DefaultHttpListener<NewVehicleInfpResponse>() {
            @Override
            protected void onResponseNormal(NewVehicleInfpResponse response) {
                if (isCurrent(udid)) {
                    // Stored for shouldShowExceptionInfo and shown together with the current
                    // bleState.
                    lastInfo = response;
                    view.showInfoPopupWindow(response, bleState);
                }
            }

            @Override
            protected void onResponseUnnormal(NewVehicleInfpResponse response) {
            }
        }, userParams());
    }

    @Override
    public void refreshBleBtn() {
        // Works bleState out again from the adapter on each call. An adapter that is missing or
        // off forces 0, an adapter that is on lifts 0 to 1, and higher states are kept.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            bleState = 0;
            return;
        }
        if (bleState == 0) {
            bleState = 1;
        }
        // Only a connected car is asked for its signal strength, which comes back as
        // ACTION_START_GETRSSI.
        if (bleState == 3 && bleService != null) {
            bleService.readRssi();
        }
    }

    @Override
    public void setHomeCarImage(ImageView carImage) {
        if (device != null) {
            DeviceHelper.displayPhoto(device, carImage);
        }
    }

    @Override
    public void getHttpHomePosition(final MapView mapView) {
        if (device == null) {
            return;
        }
        final DeviceConfig target = device;
        template().getForObject(HttpConstants.HOME_POSITION, HomePosition.class, new DefaultHttpListener<HomePosition>() {
            @Override
            protected void onResponseNormal(HomePosition response) {
                // Unlike the other requests, an answer for a car no longer shown is dropped before
                // anything is written.
                if (!isCurrent(target.getUdid())) {
                    return;
                }
                // 0,0 means the car has no position: the map area switches to its no-position
                // state and nothing is stored.
                if (response.getLat() == 0 && response.getLng() == 0) {
                    view.mapNoPosition(false);
                    return;
                }
                target.setLat(response.getLat());
                target.setLng(response.getLng());
                // A blank address keeps the previous one, so the label still shows the last known
                // address.
                if (!StringUtils.isBlank(response.getAddress())) {
                    target.setAddress(response.getAddress());
                }
                view.mapNoPosition(true);
                view.setPositionAddressAndTime(target.getAddress(), formatPositionTime(response.getTime()));
                // Redraws the map centred on the car with its marker and caches the snapshot under
                // the udid.
                renderMap(mapView, new LatLng(response.getLat(), response.getLng()), target.getUdid(), true);
            }

            @Override
            protected void onResponseUnnormal(HomePosition response) {
                if (isCurrent(target.getUdid())) {
                    view.mapNoPosition(false);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                super.onErrorResponse(error);
                if (isCurrent(target.getUdid())) {
                    view.mapNoPosition(false);
                }
            }
        }, userParams());
    }

    /** 定位时间：秒数格式化为 月-日 时:分，其他原样显示 */
    private static String formatPositionTime(String time) {
        // Only all-digit strings are treated as Unix seconds. Anything else, including null or an
        // empty string, is returned unchanged.
        if (time == null || !time.matches("\\d+")) {
            return time;
        }
        // Seconds times 1000 gives the milliseconds Date expects. The text is formatted in the
        // device's default time zone.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
    }

    @Override
    public void initBeiJingMap(MapView mapView) {
        // The default view has no car marker and is cached under DEFAULT_MAP.
        renderMap(mapView, new LatLng(39.915, 116.404), DEFAULT_MAP, false);
    }

    /**
     * 把地图定位到 center，画出车辆标记，截成灰度图交给界面，并按 name 缓存
     */
    private void renderMap(final MapView mapView, LatLng center, final String name, boolean withCar) {
        if (mapView == null) {
            return;
        }
        // Clearing first ensures a switch never leaves the previous car's marker on the map.
        mapView.getMap().clear();
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(center).zoom(17.0f).build()));
        if (withCar) {
            mapView.getMap().addOverlay(new MarkerOptions().position(center)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_eb_foot_arrow)));
        }
        // Deferred to a later main-thread pass, after the status and marker set above.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // The activity may be finishing or released by the time this runs, and then no
                // snapshot is taken.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Falls back to 720 by 360 pixels while the view has not been measured.
                int width = mapView.getWidth() > 0 ? mapView.getWidth() : 720;
                int height = mapView.getHeight() > 0 ? mapView.getHeight() : 360;
                Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mapView.draw(new Canvas(source));
                Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0 turns the snapshot gray.
                matrix.setSaturation(0);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                new Canvas(gray).drawBitmap(source, 0, 0, paint);
                // The colour copy is recycled straight away. The gray bitmap is stored and then
                // handed to the View, which takes it over.
                source.recycle();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect.
                gray.compress(Bitmap.CompressFormat.PNG, 100, out);
                VehicleMapImgStorageUtils.storeToSDRoot(name, out.toByteArray());
                view.setMapGrayGuide(gray);
            }
        });
    }

    @Override
    public boolean showDeviceStateTip(int[] states) {
        // Returns false with no toast when the device, its state or the activity is missing.
        if (device == null || device.getState() == null || activity == null) {
            return false;
        }
        for (int state : states) {
            // The first listed state that matches is the only one shown as a toast.
            if (device.getState() == state) {
                Toast.makeText(activity, DeviceHelper.getStateText(activity, state), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldShowExceptionInfo() {
        if (lastInfo == null) {
            return false;
        }
        // Any of the four status flags equal to 1 counts as an exception.
        return lastInfo.getController_status() == 1 || lastInfo.getSwitch_status() == 1
                || lastInfo.getHall_status() == 1 || lastInfo.getBattery_status() == 1;
    }

    /**
     * 天气代码：100 晴，101–213 多云/风，300–399 雨，400–499 雪，其余雾霾。style 1 标题栏小图，2 卡片大图
     */
    @Override
    public void setWeatherImage(int code, ImageView imageView, int style) {
        int resId;
        // Ranges are checked in order: 100 is sunny, below 300 cloudy (so codes under 100 are
        // cloudy too), below 400 rain, below 500 snow, and everything else fog. Example: 305 gives
        // rain.
        if (code == 100) {
            resId = style == 1 ? R.drawable.weather_sunny_small : R.drawable.weather_sunny;
        } else if (code < 300) {
            resId = style == 1 ? R.drawable.weather_cloudy_small : R.drawable.weather_cloudy;
        } else if (code < 400) {
            resId = style == 1 ? R.drawable.weather_rain_small : R.drawable.weather_rain;
        } else if (code < 500) {
            resId = style == 1 ? R.drawable.weather_snow_small : R.drawable.weather_snow;
        } else {
            resId = style == 1 ? R.drawable.weather_fog_small : R.drawable.weather_fog;
        }
        imageView.setImageResource(resId);
    }

    /**
     * 先向服务器确认有查看电池的权限，再打开电池详情
     */
    @Override
    public void checkBatteryRightAndOpen() {
        // The intent is started only after the server accepts the "battery" method.
        checkRight("battery", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, BatteryInfoActivity.class);
                intent.putExtra("udid", device.getUdid());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 先确认有锁车权限，再取锁车状态，打开锁车/解锁界面
     */
    @Override
    public void openRemotelyLock() {
        checkRight("lock", new Runnable() {
            @Override
            public void run() {
                // The udid is read when the right is granted, which may be a different car from
                // when openRemotelyLock was called.
                final String udid = device.getUdid();
                template().getForObject(HttpConstants.URL_LOCK_STATUS, NewLockResponse.class,
                        new DefaultHttpListener<NewLockResponse>(activity) {
                            @Override
                            protected void onResponseNormal(NewLockResponse response) {
                                if (!isCurrent(udid)) {
                                    return;
                                }
                                Intent intent = new Intent(activity, EbicycleLockOrUnlockTipActivity.class);
                                // lock_status 是车辆当前的状态（10 已锁车）；界面要执行的是相反的操作（10 锁车，20 解锁）
                                intent.putExtra("operation", response.getLock_status() != null && response.getLock_status() == 10 ? 20 : 10);
                                intent.putExtra("udid", udid);
                                // Null lock fields are sent as 0.
                                intent.putExtra("lock_act", response.getLock_act() == null ? 0 : response.getLock_act());
                                intent.putExtra("lock_mode", response.getLock_mode() == null ? 0 : response.getLock_mode());
                                intent.putExtra("deviceState", device.getState() == null ? 0 : device.getState());
                                activity.startActivity(intent);
                            }
                        }, userParams());
            }
        });
    }

    /**
     * Asks the operate endpoint whether a method is allowed. Only a normal answer runs onAllowed,
     * and only while the activity is alive. An abnormal answer or an error never runs it.
     */
    private void checkRight(String method, final Runnable onAllowed) {
        if (device == null || activity == null) {
            return;
        }
        HashMap<String, String> params = userParams();
        params.put("method", method);
        template().getForObject(HttpConstants.URL_EBICYCLE_OPERATE, BaseResponse.class,
                new DefaultHttpListener<BaseResponse>(activity) {
                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        if (activity != null && !activity.isFinishing()) {
                            onAllowed.run();
                        }
                    }
                }, params);
    }

    @Override
    public void openCheck() {
        if (device == null || activity == null) {
            return;
        }
        final String udid = device.getUdid();
        // The safe-check screen opens with the fetched result only on success. On error nothing
        // opens.
        new EbicycleDataRequest(activity, VehiclePresenter.class).getSafeCheckResult(udid, new DataRequestListener<SafeCheckObject>() {
            @Override
            public void onSuccessResponse(SafeCheckObject result, int code) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent(activity, SafeCheckNewActivity.class);
                intent.putExtra("udid", udid);
                intent.putExtra("checkResult", result);
                activity.startActivity(intent);
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int code) {
                return false;
            }
        }, true);
    }

    @Override
    public void gotoSettingInfo() {
        if (device == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DeviceSettingInfoActivity.class);
        intent.putExtra("udid", device.getUdid());
        activity.startActivity(intent);
    }

    /**
     * 引导结束后拉取广告：close==1 直接拉取保险活动，否则放大显示广告，关闭广告后再拉取保险活动
     */
    @Override
    public void getAdvertising() {
        // No ad is requested while offline, and in that case the insurance steps below never
        // start.
        if (activity == null || !Networks.getInstance().isNetConnected()) {
            return;
        }
        int width = PhoneInfoUtils.getScreenWidth(activity);
        int height = PhoneInfoUtils.getScreenHeight(activity);
        new AdDataRequest(AdDataRequest.class).getAd(width, height, HttpConstants.URL_AD, new DataRequestListener<AdObject>() {
            @Override
            public void onSuccessResponse(final AdObject ad, int code) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // When the close flag is set, no ad is shown and the code goes straight to the
                // insurance steps.
                if (ad.getClose() != null && ad.getClose() == AdObject.AD_CLOSE) {
                    fetchPromptActivity();
                    // adShown is set before the timer starts, so the timer task sees it as true
                    // from its first run.
                    adShown = true;
                    startInsuranceTimer();
                    return;
                }
                // Without a cover image the insurance steps never start.
                if (ad.getCover() == null || ad.getCover().getImage() == null) {
                    return;
                }
                MyUIL.displayImage(ad.getCover().getImage(), advertImage, R.drawable.default_car_icons, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        VehicleAdvertisingDialog dialog = new VehicleAdvertisingDialog(activity, R.style.vehicle_insurance_dialog,
                                advertImage, ad.getCover().getClick_image(), ad.getCover().getAd_title());
                        // The insurance fetch starts only when the ad dialog is dismissed, so the
                        // ad and the automatic insurance popup never show together.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                fetchPromptActivity();
                                adShown = true;
                                startInsuranceTimer();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int code) {
                return false;
            }
        });
    }

    /** 广告显示过后每10分钟重新拉取一次保险活动 */
    private void startInsuranceTimer() {
        // The timer is started at most once, although both ad paths call this method.
        if (insuranceTimer != null) {
            return;
        }
        insuranceTimer = new Timer();
        // The first run comes ten minutes after start and then every ten minutes (600000 ms).
        insuranceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The fetch is posted to the main thread because it touches views and dialogs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adShown) {
                            fetchPromptActivity();
                        }
                    }
                });
            }
        }, 10 * 60 * 1000, 10 * 60 * 1000);
    }

    /**
     * 保险活动：activity==1 显示保险按钮，每个用户自动弹出一次
     */
    private void fetchPromptActivity() {
        // Nothing happens without a button to show.
        if (activity == null || insuranceButton == null) {
            return;
        }
        final String uid = UserMemoryCache.getInstance().getUid();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", UserMemoryCache.getInstance().getToken());
        template().getForObject(HttpConstants.URL_INSURANCE_DIALOG, PromptActivityResponse.class,
                new DefaultHttpListener<PromptActivityResponse>() {
                    @Override
                    protected void onResponseNormal(PromptActivityResponse response) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Any activity value other than 1 hides the button.
                        if (response.getActivity() != 1) {
                            insuranceButton.setVisibility(View.GONE);
                            return;
                        }
                        // A dialog left from an earlier fetch has its timer cleared before it is
                        // replaced.
                        if (insuranceDialog != null) {
                            insuranceDialog.clearTimer();
                        }
                        insuranceDialog = new VehicleInsuranceDialog(activity, R.style.vehicle_insurance_dialog, response, insuranceButton);
                        insuranceDialog.setCanceledOnTouchOutside(false);
                        insuranceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                insuranceButton.setVisibility(View.VISIBLE);
                            }
                        });
                        insuranceButton.setVisibility(View.VISIBLE);
                        // Tapping the button reopens the dialog and hides the button; dismissing
                        // the dialog shows the button again.
                        insuranceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                insuranceDialog.show();
                                insuranceButton.setVisibility(View.INVISIBLE);
                            }
                        });
                        // A per-user flag ensures the dialog pops up automatically only once per
                        // uid. Later fetches only show the button.
                        SharedPreferences preferences = activity.getSharedPreferences("show_insurance_dialog_" + uid, Context.MODE_PRIVATE);
                        if (!preferences.getBoolean("is_show", false)) {
                            insuranceDialog.show();
                            insuranceButton.setVisibility(View.INVISIBLE);
                            preferences.edit().putBoolean("is_show", true).apply();
                        }
                    }

                    @Override
                    protected void onResponseUnnormal(PromptActivityResponse response) {
                    }
                }, params);
    }

    /**
     * Signature for BLETools: the MD5 of the udid, the current Unix time in whole seconds and a
     * fixed suffix, so it changes every second.
     */
    private String bleSign(String udid) {
        return MD5Util.getMD5String(udid + System.currentTimeMillis() / 1000 + "YOUR_BLE_SIGN_SALT");
    }

    /**
     * 按服务器给的厂商标识扫描当前车辆的蓝牙，找到后记下地址；found 不为空时接着执行
     */
    private void scanDevice(final Runnable found) {
        // The udid is fixed here, so a result for a car the user has left is stored but not acted
        // on.
        final String udid = device.getUdid();
        BLETools.getInstance().getTestSpecificData(activity, udid, bleSign(udid), new BLETools.DeviceCallback() {
            @Override
            public void onScanResult(ScanResult scanResult) {
                // The address is stored even when the car is no longer current, so returning to
                // that car can skip the scan.
                bleAddresses.put(udid, scanResult.getDevice().getAddress());
                if (isCurrent(udid)) {
                    bleState = 2;
                    if (found != null) {
                        found.run();
                    }
                }
            }

            @Override
            public void onGetManufacturers(String manufacturer, String deviceUdid) {
                // The scan starts only when Bluetooth is not paused, the car is still current and
                // startScan succeeds. Any failure during an ignition command fails the command; a
                // plain background scan fails silently.
                if (blePaused || !isCurrent(udid) || !BLETools.getInstance().startScan(manufacturer, this)) {
                    if (found != null && pendingCmd != 0) {
                        failCommand();
                    }
                }
            }

            @Override
            public void getWriteCmd(String cmd) {
            }

            @Override
            public void getTestData(String data) {
            }
        });
    }

    @Override
    public void startBleScanDevice() {
        // Skipped while Bluetooth is paused, when there is no device or activity, or when the
        // BLETools version check fails.
        if (device == null || activity == null || blePaused || !BLETools.getInstance().judgmentVersion()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            // With the adapter missing or off, the View asks the user to enable Bluetooth.
            view.startActivityFor(false);
            return;
        }
        bleState = 1;
        scanDevice(null);
    }

    @Override
    public void stopBluetoothDevice() {
        BLETools.getInstance().stopScan();
        if (bleService != null) {
            bleService.cancelCommand();
        }
    }

    /**
     * 启动或关闭电门：当前 turnon 为0（已启动）时发关闭(2)，否则发启动(1)。
     * 指令由服务器加密，经蓝牙写入车辆；写入成功后车辆状态改为目标状态。
     */
    @Override
    public void startBleElectricDoor() {
        if (device == null || activity == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            view.startActivityFor(false);
            return;
        }
        // Without the bound service no command starts, and pendingCmd keeps its old value.
        if (bleService == null) {
            Toast.makeText(activity, "蓝牙服务未就绪，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The animation starts before the command is requested, so the user sees progress during
        // the server round trip.
        view.setBleAnimation();
        final String udid = device.getUdid();
        // turnon 0 means started, so 0 sends 2 (off) and any other value sends 1 (on).
        pendingCmd = ebikeOf(device).getTurnon() == 0 ? 2 : 1;
        commandSerial++;
        BLETools.getInstance().getWriteCmd(activity, udid, pendingCmd, commandSerial, new BLETools.DeviceCallback() {
            @Override
            public void onScanResult(ScanResult scanResult) {
            }

            @Override
            public void onGetManufacturers(String manufacturer, String deviceUdid) {
            }

            @Override
            public void getWriteCmd(final String cmd) {
                // If the command was abandoned by doBuleDm or failCommand, or the car changed, the
                // late answer does nothing.
                if (pendingCmd == 0 || !isCurrent(udid)) {
                    return;
                }
                // A blank command from the server fails the attempt.
                if (StringUtils.isBlank(cmd)) {
                    failCommand();
                    return;
                }
                String address = bleAddresses.get(udid);
                // With a known address the command is sent at once; otherwise the car is scanned
                // for first and the command is sent from the found callback.
                if (address != null) {
                    if (!bleService.sendCommand(address, cmd)) {
                        failCommand();
                    }
                    return;
                }
                scanDevice(new Runnable() {
                    @Override
                    public void run() {
                        // pendingCmd is checked again because the command may have been abandoned
                        // while the scan ran.
                        if (pendingCmd != 0 && !bleService.sendCommand(bleAddresses.get(udid), cmd)) {
                            failCommand();
                        }
                    }
                });
            }

            @Override
            public void getTestData(String data) {
            }
        });
    }

    private void failCommand() {
        // Clears the command and reports failure state 2 to the View.
        pendingCmd = 0;
        view.setBleStartState(2);
    }

    /**
     * 电门指令没有结果（超时或失败）时放弃它：cmd 1 等待启动，2 等待关闭
     */
    @Override
    public void doBuleDm(int cmd) {
        // The argument is only logged; whichever command is pending is dropped.
        Logger.debug(TAG, "放弃电门指令 " + cmd);
        pendingCmd = 0;
        // Stops scanning and the service's command, then drops the connection.
        stopBluetoothDevice();
        if (bleService != null) {
            bleService.disconnect();
        }
    }

    @Override
    public void clearRssi() {
        rssi = 0;
    }

    @Override
    public void getBleService(BleService bleService) {
        this.bleService = bleService;
        // The service is initialised as soon as it is handed over.
        bleService.initialize();
    }

    @Override
    public void startBroadcastReceiver(Intent intent) {
        String action = intent.getAction();
        // Intents without an action, or arriving while no view is set, are ignored.
        if (action == null || view == null) {
            return;
        }
        Log.i(TAG, "startBroadcastReceiver: " + action);
        if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
            bleState = 3;
        } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
            // On disconnect the state returns to 2 if this car's address is already known, and to
            // 1 (scanning) otherwise.
            bleState = device != null && bleAddresses.containsKey(device.getUdid()) ? 2 : 1;
        } else if (BleService.ACTION_CAR_START_STATUS.equals(action)) {
            // A status for which no command is waiting, such as one arriving after a timeout, is
            // ignored.
            if (pendingCmd == 0 || device == null) {
                return;
            }
            // Any status other than 0, including a missing extra (read as -1), fails the command.
            if (intent.getIntExtra("status", -1) != 0) {
                failCommand();
                return;
            }
            // Command 1 (on) stores turnon 0 and command 2 (off) stores 1. Clearing pendingCmd
            // next lets getHttpHomePage overwrite turnon with server values again.
            ebikeOf(device).setTurnon(pendingCmd == 1 ? 0 : 1);
            pendingCmd = 0;
            // 1 reports success, matching failCommand's 2.
            view.setBleStartState(1);
            view.setBleCarStartStatus(ebikeOf(device).getTurnon() == 0, device.getBluetooth_support());
            view.setBleAnimationStatus();
        } else if (BleService.ACTION_GATT_SERVICE_READ_ERROR.equals(action)) {
            if (pendingCmd != 0) {
                failCommand();
            }
        } else if (BleService.ACTION_BLE_IS_USE.equals(action)) {
            if (activity != null) {
                Toast.makeText(activity, "蓝牙正在使用中，请稍后", Toast.LENGTH_SHORT).show();
            }
        } else if (BleService.ACTION_START_GETRSSI.equals(action)) {
            rssi = intent.getIntExtra("rssi", 0);
        } else if ("ACTION_STOP_BLE".equals(action)) {
            // Pauses Bluetooth and abandons any command. Scans stay off until ACTION_START_BLE
            // arrives.
            blePaused = true;
            doBuleDm(pendingCmd);
        } else if ("ACTION_START_BLE".equals(action)) {
            // Only lifts the pause; no scan is restarted here.
            blePaused = false;
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra is treated as STATE_OFF.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_ON) {
                bleState = 1;
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Turning Bluetooth off invalidates every found address and closes the service's
                // connection.
                bleState = 0;
                bleAddresses.clear();
                if (bleService != null) {
                    bleService.close();
                }
                if (pendingCmd != 0) {
                    failCommand();
                }
            }
        } else if ("com.fentarex.niu.intent.action.ACTION_ERROR_VIBRATOR".equals(action)) {
            // Selects the cached device whose udid matches, ignoring case. An unknown or missing
            // udid is ignored.
            String udid = intent.getStringExtra("udid");
            List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
            for (int i = 0; udid != null && i < devices.size(); i++) {
                if (udid.equalsIgnoreCase(devices.get(i).getUdid())) {
                    view.selectCar(null, i, devices.get(i).getUdid());
                    return;
                }
            }
        } else if ("com.fentarex.niu.intent.action.ACTION_GONE_INSURANCE_DIALOG".equals(action)) {
            if (insuranceButton != null) {
                insuranceButton.setVisibility(View.GONE);
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A connected Wi-Fi network counts as the recorder's only when its gateway lies in
            // DVR_NETWORK.
            isConnectedDVRAp = info != null && info.isConnected() && onDvrNetwork();
        }
    }

    private boolean onDvrNetwork() {
        if (activity == null) {
            return false;
        }
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getDhcpInfo() == null) {
            return false;
        }
        // DhcpInfo stores the gateway with the first octet in the lowest byte, so the bytes are
        // printed from low to high.
        int gateway = wifi.getDhcpInfo().gateway;
        String address = String.format(Locale.US, "%d.%d.%d.%d", gateway & 0xff, (gateway >> 8) & 0xff,
                (gateway >> 16) & 0xff, (gateway >> 24) & 0xff);
        return address.startsWith(DVR_NETWORK);
    }

    @Override
    public void presenteronDestroy() {
        // Cancels every request sent with requestTag.
        MyVolley.cancelAllRequest(requestTag);
        stopBluetoothDevice();
        if (insuranceTimer != null) {
            insuranceTimer.cancel();
            insuranceTimer = null;
        }
        if (insuranceDialog != null) {
            insuranceDialog.clearTimer();
        }
        // With the activity nulled, isCurrent and the other liveness checks reject any callback
        // that still arrives.
        activity = null;
    }
}
