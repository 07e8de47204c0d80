/*
 * Wraps a map library's location client and geocoder to feed fixes to registered listeners. The
 * first call to startLocation or getLastKnownLocation builds both objects, then starts the client
 * and asks it for a fix. Each fix from the client goes through CoordConvertor and is written back
 * into the same CLocation. That fix is then stored as lastLocation, sent for async reverse
 * geocoding with POI data, and passed to every MyLocationListener. Reverse-geocode results arrive
 * separately and are delivered with whatever lastLocation holds at that moment. destroy turns
 * geocoding off and stops the client.
 */
package com.fentarex.niu.support;

import android.content.Context;

import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.location.CLocationListener;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.search.geocode.CGeoCodeResult;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.geocode.CReverseGeoCodeOption;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;
import com.jalrotor.map.search.geocode.OnCGetGeoCoderResultListener;
import com.fentarex.niu.support.map.CoordConvertor;
import com.fentarex.niu.util.Logger;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyLocationManager {


    private static final String tag = MyLocationManager.class.getSimpleName();

    private CLocationClient locationClient = null;
    private CLocationListener locationListener = null;

    private CLocation lastLocation = null;

    private CGeoCoder geoCoder = null;
    private boolean geoCodeEnabled = false;
    private Context context = null;

    /**
     * Copy-on-write, so the delivery loops iterate a snapshot and a listener may add or remove
     * listeners from inside a callback without a ConcurrentModificationException.
     */
    private List<MyLocationListener> myLocationListeners = new CopyOnWriteArrayList<MyLocationListener>();

    public MyLocationManager(Context context) {
        this.context = context;
    }


    /**
     * The non-null locationClient is the only guard, so setup runs once per instance; even after
     * destroy it returns early, leaving geoCodeEnabled false for good.
     */
    private void initLocation() {
        Logger.debug(tag, "init");
        if (locationClient != null) {
            Logger.debug(tag, "already init");
            return;
        }
        CLocationClientOption locationOption = new CLocationClientOption();
        locationOption.setPriority(100);
        locationOption.setGpsEnable(true);
        locationOption.setInterval(30000L);
        // Normal and fastest interval are set to the same value, so the client isn't asked to
        // deliver updates more often than the regular interval.
        locationOption.setFastestInterval(30000L);
        locationListener = new LocationListenerImpl();

        locationClient = MapApi.getInstance().createLocationClient(context);

        // The listener is registered and options applied before anything calls start, so the first
        // fix after start already reaches LocationListenerImpl.
        locationClient.registerLocationListener(locationListener);
        locationClient.setLocationOption(locationOption);

        geoCoder = MapApi.getInstance().createGeoCoder(context);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListenerImpl());
        // Set only once geoCoder exists; both callbacks test this flag before touching geoCoder.
        geoCodeEnabled = true;
    }


    /**
     * Starts location as a side effect (which also requests a fresh fix), then returns the
     * client's cached fix, possibly null. A non-null fix replaces lastLocation and triggers a
     * reverse geocode without CoordConvertor conversion or POI/async options; the result comes
     * back through OnGetGeoCoderResultListenerImpl.
     */
    public CLocation getLastKnownLocation() {
        startLocation();
        CLocation lastLoc = locationClient.getLastKnownLocation();
        if (lastLoc != null) {
            lastLocation = lastLoc;
            if (geoCodeEnabled) {
                CLatLng latlng = new CLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                CReverseGeoCodeOption option = new CReverseGeoCodeOption(latlng);
                geoCoder.reverseGeoCode(option);
            }
        }
        return lastLoc;
    }

    public void startLocation() {
        // Must come first: locationClient stays null until initLocation has run.
        initLocation();
        if (!locationClient.isStarted()) {
            locationClient.start();
            Logger.debug(tag, "startLocation");
        }
        // Runs on every call, even when already started, asking the client for another fix.
        locationClient.requestLocation();
    }

    public void stopLocation() {
        // The null check lets this be called before startLocation ever ran.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public void destroy() {
        // geoCodeEnabled is cleared before the client is released, so callbacks arriving
        // afterwards skip geoCoder.
        destroyGeoCoder();
        releaseLocationClient();
    }

    private void releaseLocationClient() {
        // The listener is only unregistered when the client is started; stopLocation then stops
        // it.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        stopLocation();
    }

    private void destroyGeoCoder() {
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        geoCodeEnabled = false;
    }


    private class LocationListenerImpl implements CLocationListener {
        @Override
        public void onReceiveLocation(final CLocation location) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(tag, "onReceiveLocation," +
                        "location.lat=" + location.getLatitude() + ", time = " + new Date(location.getTime()));
            }
            // Stored before conversion, so until onFinish runs lastLocation holds the raw
            // coordinates.
            lastLocation = location;
            // Convert WGS coordinates where needed before reverse geocoding and notifying listeners
            CoordConvertor.convertWGSToGDNecessary(
                    new CLatLng(location.getLatitude(), location.getLongitude()),
                    new CoordConvertor.ConvertListener() {
                        @Override
                        public void onFinish(CLatLng latlng, boolean convertedToGD, boolean useConvertedResult) {
                            // onFinish's two flags aren't read; latlng is written back into the
                            // received CLocation either way, so listeners and lastLocation share
                            // the converted object.
                            location.setLatitude(latlng.getLatitude());
                            location.setLongitude(latlng.getLongitude());
                            lastLocation = location;

                            if (geoCodeEnabled) {
                                CReverseGeoCodeOption option = new CReverseGeoCodeOption(latlng);
                                option.setPoiNeeded(true);
                                option.setRequestAsync(true);
                                geoCoder.reverseGeoCode(option);
                            }

                            // Listeners get the location here; the reverse-geocode result for it
                            // reaches them later through onGetReverseGeoCodeResult.
                            if (myLocationListeners.size() > 0) {
                                for (MyLocationListener listener : myLocationListeners) {
                                    listener.onReceiveLocation(location);
                                }
                            }

                        }
                    });
        }
    }

    private class OnGetGeoCoderResultListenerImpl implements OnCGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(CGeoCodeResult result) {
            // Forward geocode results are only logged on failure and never forwarded.
            if (result == null || !result.isSuccess()) {
                Logger.warn(tag, "can not geo code");
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(CReverseGeoCodeResult result) {
            if (result != null && result.isSuccess()) {
                if (myLocationListeners.size() > 0) {
                    for (MyLocationListener listener : myLocationListeners) {
                        // Passes lastLocation as of when the result arrives, which may already be
                        // a newer fix than the one that was geocoded.
                        listener.onGetReverseGeoCodeResult(lastLocation, result);
                    }
                }
            } else {
                Logger.warn(tag, "can not reverse geo code");
            }
        }
    }


    /**
     * Callbacks run on whatever thread the location client and geocoder deliver on.
     */
    public interface MyLocationListener {
        void onReceiveLocation(CLocation location);

        void onGetReverseGeoCodeResult(CLocation location, CReverseGeoCodeResult result);
    }

    public void addMyLocationListener(MyLocationListener listener) {
        myLocationListeners.add(listener);
    }

    public void removeMyLocationListener(MyLocationListener listener) {
        myLocationListeners.remove(listener);
    }

    public void removeAllMyLocationListener() {
        myLocationListeners.clear();
    }
}
