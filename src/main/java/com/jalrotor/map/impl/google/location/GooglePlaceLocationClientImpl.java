/*
 * Gets a location from the Places current-place API as one answer per request, not a stream of
 * fixes. start builds a GoogleApiClient with the place detection API. requestLocation either
 * connects it or, if it is already connected, runs the query at once. onConnected asks for the
 * current place and gives each registered listener a CLocation built from the first returned
 * place.
 */
package com.jalrotor.map.impl.google.location;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.location.CLocationListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePlaceLocationClientImpl implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        CLocationClient {
    private static final String logTag = GooglePlaceLocationClientImpl.class.getSimpleName();

    private Context context = null;
    private GoogleApiClient apiClient = null;
    /**
     * 保存用户的CLocationListener
     */
    private List<CLocationListener> clientListeners = null;

    /**
     * 客户端定位请求
     */
    private boolean started = false;
    /**
     * Read by requestLocation for the 1000 ms spacing check; null means no earlier request is
     * recorded.
     */
    private Long lastRequestTime = null;
    public GooglePlaceLocationClientImpl(Context context){
        this.clientListeners = new ArrayList<>();

        this.context = context;
    }

    public GooglePlaceLocationClientImpl(Context context, CLocationClientOption option) {
        this(context);
    }

    @Override
    public void setLocationOption(CLocationClientOption option) {
    }

    @Override
    public CLocation getLastKnownLocation() {
        CLocation cLocation = null;
        return cLocation;
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void start() {
        // Builds the client once; connecting is left to requestLocation.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(Places.PLACE_DETECTION_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        started = true;
    }

    @Override
    public void stop() {
        if (apiClient != null)
            apiClient.disconnect();

        started = false;
    }

    @Override
    public void registerLocationListener(final CLocationListener listener) {
        // Listeners are only stored here; each one is called when a place query completes.
        clientListeners.add(listener);

    }

    @Override
    public void unRegisterLocationListener(CLocationListener listener) {
        clientListeners.remove(listener);
    }

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public int requestLocation() {
        // Result codes: 0 when a query or connection was started, 1 before start, 2 with no
        // listeners, 6 within 1000 ms of the last recorded request.
        int rst = 1;
        if (apiClient == null) {
            MapLogger.warn(logTag, "you must start first");
            rst = 1;
        } else {
            if (clientListeners.size() == 0) {
                MapLogger.warn(logTag, "no listener");
                rst = 2;
            } else {
                long nowTime = System.currentTimeMillis();
                if (lastRequestTime != null && (nowTime - lastRequestTime < 1000)) {
                    rst = 6;
                    MapLogger.warn(logTag, "两次请求时间太短");
                } else {
                    if (apiClient.isConnected()) {
                        // The client is already connected, so the query runs through onConnected
                        // directly; that method never reads the bundle.
                        onConnected(null);
                    } else {
                        // The query runs from the onConnected callback once the connection
                        // succeeds.
                        apiClient.connect();
                    }
                    rst = 0;
                }

            }
        }

        return rst;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A null filter asks for place likelihoods without restricting which places are returned.
        PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi
                .getCurrentPlace(apiClient, null);
        result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
            @Override
            public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
                for(CLocationListener listener:clientListeners){
                    // toLocation runs again for each listener, so each listener gets its own
                    // CLocation, or null when the buffer is empty.
                    listener.onReceiveLocation(toLocation(likelyPlaces));
                }
                // The buffer is released only after every listener has been served, because
                // toLocation reads places out of it.
                likelyPlaces.release();
            }
        });
    }

    /**
     * Takes the first entry in the buffer and copies its latitude, longitude and place id; an
     * empty buffer gives null.
     */
    private CLocation toLocation(PlaceLikelihoodBuffer likelyPlaces){
        CLocation location = null;
        if(likelyPlaces.getCount()==0){

        }else {
            location = new CLocation();
            Place place = likelyPlaces.get(0).getPlace();
            location.setLatitude(place.getLatLng().latitude);
            location.setLongitude(place.getLatLng().longitude);

            location.setPlaceId(place.getId());
        }
        return location;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures are only logged; no resolution is tried and the client is not reconnected here.
        MapLogger.error(logTag, "onConnectionFailed errorCode = " + result.getErrorCode());
    }
}
