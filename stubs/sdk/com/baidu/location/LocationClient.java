// Stand-in for the Baidu location SDK (com.baidu.location): hands out positions from Android's LocationManager
// (the host's), converted from WGS-84 to the coordinate type asked for ("gcj02", or "bd09ll" by way of GCJ-02)
// inside China as the SDK does. start() follows the providers of the location mode at the scan span;
// requestLocation() answers at once with the newest known fix, or with TypeCriteriaException when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private long lastRequestTime;
    private BDLocation lastLocation;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            stopUpdates();
            startUpdates();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * With a scan span below 1000 ms, start() gives no fix at all here and only requestLocation
     * does, whereas the Baidu SDK locates once after start() in that case.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        startUpdates();
    }

    public void stop() {
        started = false;
        stopUpdates();
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 asked, 1 not started, 2 no listener, 6 asked again within a second. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (listeners.isEmpty()) {
            return 2;
        }
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < 1000) {
            return 6;
        }
        lastRequestTime = now;

        Location newest = null;
        for (String provider : providers()) {
            Location known = lastKnown(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        final BDLocation location;
        if (newest != null) {
            location = toBDLocation(newest);
        } else {
            location = new BDLocation();
            location.locType = BDLocation.TypeCriteriaException;
        }
        handler.post(() -> deliver(location));
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        if (location.locType == BDLocation.TypeGpsLocation || location.locType == BDLocation.TypeNetWorkLocation) {
            lastLocation = location;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private void startUpdates() {
        if (option.scanSpan < 1000) {
            return;
        }
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0, providerListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or provider: no updates from it
            }
        }
    }

    private void stopUpdates() {
        locationManager.removeUpdates(providerListener);
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /* the providers of the location mode that the host has */
    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        switch (option.locationMode) {
            case Device_Sensors:
                wanted.add(LocationManager.GPS_PROVIDER);
                break;
            case Battery_Saving:
                wanted.add(LocationManager.NETWORK_PROVIDER);
                break;
            default:
                if (option.openGps) {
                    wanted.add(LocationManager.GPS_PROVIDER);
                }
                wanted.add(LocationManager.NETWORK_PROVIDER);
                break;
        }
        List<String> all = locationManager.getAllProviders();
        wanted.retainAll(all);
        return wanted;
    }

    private BDLocation toBDLocation(Location fix) {
        BDLocation location = new BDLocation();
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        double[] latLng = CoordinateTransform.fromWgs84(option.coorType, fix.getLatitude(), fix.getLongitude());
        location.latitude = latLng[0];
        location.longitude = latLng[1];
        location.coorType = option.coorType;
        location.hasRadius = fix.hasAccuracy();
        location.radius = fix.getAccuracy();
        location.hasAltitude = fix.hasAltitude();
        if (fix.hasAltitude()) {
            location.altitude = fix.getAltitude();
        }
        location.hasSpeed = fix.hasSpeed();
        location.speed = fix.getSpeed() * 3.6f;
        location.direction = fix.hasBearing() ? fix.getBearing() : -1;
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(fix.getTime() != 0 ? fix.getTime() : System.currentTimeMillis()));
        if (fix.getExtras() != null) {
            location.satelliteNumber = fix.getExtras().getInt("satellites", -1);
        }
        return location;
    }
}
