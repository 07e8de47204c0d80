/*
 * A process-wide singleton around the platform LocationManager. init registers one listener for
 * both GPS and network updates, and attaches a reverse-geocode result listener. Each accepted fix
 * is stored as lastLocation, sent to Baidu reverse geocoding, and passed to every registered
 * MyLocationListener. Geocode results reach the same listeners paired with the current
 * lastLocation. getInstance throws until init succeeds.
 */
package com.fentarex.niu.support;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fentarex.niu.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyAndroidLocationManager {
    private static final String logTag = MyAndroidLocationManager.class.getSimpleName();
    private static MyAndroidLocationManager instance = null;

    /**
     * Set true when getLastKnownLocation finds GPS enabled or when the GPS provider is enabled;
     * set false when it is disabled.
     */
    private boolean gpsEnabled = false;
    private LocationListener locationListener = null;
    private Location lastLocation = null;
    private GeoCoder geoCoder = GeoCoder.newInstance();
    /**
     * Guards every reverseGeoCode call. It becomes true only at the end of init, after the result
     * listener is attached, and false after destroyGeoCoder.
     */
    private boolean geoCoderEnabled = false;
    /**
     * Iteration works on a snapshot, so listeners can be added or removed while a notification
     * loop is running.
     */
    private List<MyLocationListener> myLocationListeners = new CopyOnWriteArrayList<>();

    private LocationManager locationManager = null;

    private MyAndroidLocationManager() {

    }

    public static MyAndroidLocationManager getInstance() {
        if (MyAndroidLocationManager.instance == null) {
            throw new IllegalStateException("You must init first");
        }

        return MyAndroidLocationManager.instance;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls return
     * that instance and ignore the context.
     */
    public synchronized static MyAndroidLocationManager init(Context context) {
        if (instance != null) {
            Logger.debug(logTag, "MyLocationManager aleady initialized");

            return instance;
        }

        Logger.debug(logTag, "init");

        instance = new MyAndroidLocationManager();

        //获取定位管理器
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            // Failed setup destroys the geocoder and clears the instance, so a later init can try
            // again.
            instance.geoCoder.destroy();
            instance = null;
            throw new IllegalStateException("can't get LocationManager from context");
        }

        //注册定位变化监听
        LocationListenerImpl locationListener = instance.new LocationListenerImpl();
        try {
            // Both providers report at most once per 1000 ms and only after a move of at least 1
            // metre.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
        } catch (RuntimeException e) {
            locationManager.removeUpdates(locationListener);
            instance.geoCoder.destroy();
            instance = null;
            throw e;
        }
        // These fields are assigned only after both registrations succeed.
        instance.locationListener = locationListener;
        instance.locationManager = locationManager;

        //注册反向地址编码监听
        instance.geoCoder.setOnGetGeoCodeResultListener(instance.new OnGetGeoCoderResultListenerImpl());
        instance.geoCoderEnabled = true;

        return instance;
    }

    /**
     * 获取最后定位，首先尝试获取GPS定位，如果不能，则获取网络定位
     *
     * @return 已知的最后定位
     */
    public Location getLastKnownLocation() {
        // Requires a successful init. GPS is preferred; the network provider is used if GPS is
        // disabled or has no cached fix, and null is returned if neither has one. A fix that is
        // found replaces lastLocation and starts a reverse geocode whose result arrives later.
        Location lastLoc = null;

        //尝试获取GPS定位
        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lastLoc = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // From now on the listener drops network fixes, until the GPS provider is reported
            // disabled.
            gpsEnabled = true;
        }

        if (lastLoc == null && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            lastLoc = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (lastLoc != null) {
            this.lastLocation = lastLoc;

            if (geoCoderEnabled) {
                LatLng geoLoc = new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(geoLoc));
            }
        }

        return lastLoc;
    }

    public void removeUpdates() {
        // One listener object serves both providers, so this stops GPS and network updates
        // together; the geocoder is left running.
        this.locationManager.removeUpdates(locationListener);
    }

    public void destroyGeoCoder() {
        this.geoCoder.destroy();
        this.geoCoderEnabled = false;
    }

    public void addMyLocationListener(MyLocationListener myLocationListener) {
        this.myLocationListeners.add(myLocationListener);
    }

    public void removeMyLocationListener(MyLocationListener myLocationListener) {
        this.myLocationListeners.remove(myLocationListener);
    }

    public void removeAllMyLocationListener() {
        this.myLocationListeners.clear();
    }

    public interface MyLocationListener {
        public void onLocationChanged(Location location);

        public void onGetReverseGeoCodeResult(Location location, ReverseGeoCodeResult rst);
    }

    private class LocationListenerImpl implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "onLocationChanged,location=" + location);
            }

            // GPS可用时丢弃网络定位，只使用GPS定位
            if (gpsEnabled && location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                return;
            }

            // The geocode callback reads this field when its result arrives, so the result is
            // paired with whichever fix is latest at that moment.
            lastLocation = location;

            if (geoCoderEnabled) {
                LatLng geoLoc = new LatLng(location.getLatitude(), location.getLongitude());
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(geoLoc));
            }

            if (myLocationListeners.size() > 0) {
                for (MyLocationListener listener : myLocationListeners) {
                    listener.onLocationChanged(location);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "onStatusChanged,provider=" + provider);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "onProviderEnabled,provider=" + provider);
            }
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                gpsEnabled = true;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "onProviderDisabled,provider=" + provider);
            }

            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                gpsEnabled = false;
            }
        }
    }

    private class OnGetGeoCoderResultListenerImpl implements OnGetGeoCoderResultListener {

        public OnGetGeoCoderResultListenerImpl() {

        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Forward geocoding results are never passed on; a failure is only logged.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Logger.warn(logTag, "can not geo code");
                return;
            }

        }

        /**
         * 返回反向编码获取结果
         *
         * @param result
         */

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Listeners receive the result as it is, including failed lookups, and must check its
            // error status themselves.
            if (myLocationListeners.size() > 0) {
                for (MyLocationListener myLocationListener : myLocationListeners) {
                    myLocationListener.onGetReverseGeoCodeResult(lastLocation, result);
                }

                return;
            }
        }
    }
}
