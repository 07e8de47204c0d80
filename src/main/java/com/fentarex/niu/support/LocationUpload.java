/*
 * Records the phone's own position while reporting is on. A singleton wraps a MyLocationManager,
 * and start registers a listener and starts locating. Each fix goes to saveLocation, which updates
 * the cached phone in UserMemoryCache and queues a LocalLocation row marked not uploaded. init
 * must run before getInstance returns non-null. start and stop are paired through the started
 * flag, so repeated calls do nothing.
 */
package com.fentarex.niu.support;

import android.content.Context;

import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.LocalLocation;
import com.fentarex.niu.support.biz.LocalLocationManager;
import com.fentarex.niu.util.Logger;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;

/**
 * 本机位置上报(用户设置"report"为1时开启)：定位本机，位置写入本机位置缓存和待上传的local_location表。
 * <p>
 * 先 {@link #init(Context)}，之后 {@link #getInstance()} 才不为null。
 */
public class LocationUpload {

    private static final String TAG = LocationUpload.class.getSimpleName();

    /** local_location.upload: 未上传 */
    private static final int UPLOAD_PENDING = 0;

    private static LocationUpload instance = null;

    private final MyLocationManager locationManager;
    private final LocalLocationManager localLocationManager = new LocalLocationManager();
    /**
     * Guarded by the synchronized start and stop, so the listener is never added twice and never
     * removed when it was not added.
     */
    private boolean started = false;

    private final MyLocationManager.MyLocationListener listener = new MyLocationManager.MyLocationListener() {
        @Override
        public void onReceiveLocation(CLocation location) {
            saveLocation(location);
        }

        @Override
        public void onGetReverseGeoCodeResult(CLocation location, CReverseGeoCodeResult result) {
        }
    };

    private LocationUpload(Context context) {
        // Holds the application context, so the long-lived singleton does not keep a caller's
        // Activity.
        locationManager = new MyLocationManager(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (instance == null) {
            instance = new LocationUpload(context);
        }
    }

    public static synchronized LocationUpload getInstance() {
        return instance;
    }

    /**
     * 开始定位并记录本机位置
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        Logger.debug(TAG, "start");
        started = true;
        locationManager.addMyLocationListener(listener);
        locationManager.startLocation();
    }

    /**
     * 停止定位
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        Logger.debug(TAG, "stop");
        started = false;
        locationManager.removeMyLocationListener(listener);
        locationManager.stopLocation();
    }

    private void saveLocation(CLocation location) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        DeviceConfig myPhone = cache.getMyPhone();
        // There is no phone entry when no user is logged in, because setUser(null) clears it; the
        // fix is then dropped without touching the database.
        if (myPhone == null || location == null) {
            return;
        }
        cache.updateMyPhoneLocation(location);

        LocalLocation local = new LocalLocation();
        local.setUdid(myPhone.getUdid());
        // A fix without a time uses the current clock. Milliseconds are cut to whole seconds, e.g.
        // 12345678 ms becomes 12345.
        long millis = location.getTime() != null ? location.getTime() : System.currentTimeMillis();
        local.setTime((int) (millis / 1000));
        local.setLat(location.getLatitude());
        local.setLng(location.getLongitude());
        local.setAccuracy(location.getAccuracy());
        local.setUpload(UPLOAD_PENDING);
        localLocationManager.insert(local);
    }
}
