// Stand-in for Google Play services location (com.google.android.gms.location): positions from Android's LocationManager (the host's).
// The priority picks the providers (high accuracy: gps and network; balanced and low power: network; no power:
// passive), the request's interval and smallest displacement are passed on, and updates stop once the client is
// disconnected.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last-known fix of the host's providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location known;
            // Without location permission this gives null here, where the library throws
            // SecurityException.
            try {
                known = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                known = null;
            }
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager manager = manager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    manager.removeUpdates(this);
                    listeners.remove(listener);
                    return;
                }
                listener.onLocationChanged(location);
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
        listeners.put(listener, platformListener);
        for (String provider : providers(manager, request.priority)) {
            // A missing permission is swallowed by the catch below, so that provider just gives no
            // updates, where the library throws SecurityException.
            try {
                // fastestInterval is not passed on, so updates are not capped at that rate as the
                // library does.
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                        platformListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or provider: no updates from it
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            manager(client).removeUpdates(platformListener);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager manager, int priority) {
        List<String> wanted = new ArrayList<>();
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                wanted.add(LocationManager.GPS_PROVIDER);
                wanted.add(LocationManager.NETWORK_PROVIDER);
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                wanted.add(LocationManager.PASSIVE_PROVIDER);
                break;
            default:
                wanted.add(LocationManager.NETWORK_PROVIDER);
                break;
        }
        wanted.retainAll(manager.getAllProviders());
        return wanted;
    }
}
