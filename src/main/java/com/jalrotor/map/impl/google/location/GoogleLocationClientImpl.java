/*
 * Adapts Google Play services fused location to the CLocationClient interface. start only builds a
 * GoogleApiClient; requestLocation connects it when needed, and onConnected then subscribes every
 * registered listener through requestUpdates. Each CLocationListener is wrapped in a fused
 * LocationListener kept at the same index in a parallel list, and that index is how
 * unRegisterLocationListener finds the wrapper to detach. A failed or suspended connection sets a
 * flag that blocks later reconnects until a successful connection clears it, and one resolution
 * screen or error dialog is tried through the Activity when the context is one.
 */
package com.jalrotor.map.impl.google.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.impl.google.DataConvertor;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.location.CLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both connection callback and failure listener for its own client, so connection events
 * arrive in onConnected, onConnectionSuspended and onConnectionFailed.
 */
public class GoogleLocationClientImpl implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        CLocationClient {
    private static final String logTag = GoogleLocationClientImpl.class.getSimpleName();

    private Context context = null;
    private GoogleApiClient apiClient = null;
    /**
     * Null until setLocationOption is called; requestLocation then falls back to a default
     * LocationRequest and keeps it for later calls.
     */
    private LocationRequest locationRequest = null;
    /**
     * 保存用户的CLocationListener
     */
    private List<CLocationListener> clientListeners = null;
    /**
     * 绑定实际获取位置api的监听对象
     */
    private List<LocationListener> locationListeners = null;

    /**
     * 客户端定位请求
     */
    private boolean started = false;
    /**
     * Checked by requestLocation to reject calls less than 1000 ms apart; null means no earlier
     * request is recorded.
     */
    private Long lastRequestTime = null;
    /**
     * Set by a failed or suspended connection and cleared in onConnected; while it is true,
     * requestLocation will not call connect again.
     */
    private boolean connectionFailed = false;
    /**
     * Limits each instance to one resolution attempt or error dialog, because onConnectionFailed
     * sets it before trying.
     */
    private boolean resolutionAttempted = false;

    /**
     * 用于解决GoogleApi连接错误
     */
    private Activity activity = null;

    public GoogleLocationClientImpl(Context context) {
        this.clientListeners = new ArrayList<>();
        this.locationListeners = new ArrayList<>();

        this.context = context;
        // Only an Activity can host the resolution screen or error dialog; any other context
        // leaves activity null, and failures are then only logged.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public GoogleLocationClientImpl(Context context, CLocationClientOption option) {
        this(context);
        setLocationOption(option);
    }

    @Override
    public void setLocationOption(CLocationClientOption option) {
        // Takes effect at the next requestUpdates call, which passes this request to the fused
        // API.
        locationRequest = DataConvertor.fromLocationClientOption(option);
    }

    @Override
    public CLocation getLastKnownLocation() {
        CLocation cLocation = null;
        // Returns null when the client is not connected, or when the fused API has no last
        // location.
        if (apiClient != null && apiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (location != null)
                cLocation = DataConvertor.toLocation(location);
        }

        return cLocation;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        // Builds the client once and reuses it after stop; connecting is left to requestLocation.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        started = true;
    }

    @Override
    public void stop() {
        // Keeps apiClient after disconnecting, so a later requestLocation reconnects the same
        // client.
        if (apiClient != null)
            apiClient.disconnect();

        started = false;
    }

    @Override
    public void registerLocationListener(final CLocationListener listener) {
        // The wrapper goes in at the same index as the listener, and unRegisterLocationListener
        // depends on both lists staying aligned. Registering one listener twice adds two wrappers,
        // and each unregister call removes the first pair.
        clientListeners.add(listener);
        // Converts each fused Location to a CLocation for this listener only; it is subscribed
        // with the fused API only when requestUpdates runs.
        LocationListener apiListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                MapLogger.debug(logTag, "onLocationChanged location.lat = " + location.getLatitude());
                listener.onReceiveLocation(DataConvertor.toLocation(location));
            }
        };
        locationListeners.add(apiListener);
    }

    @Override
    public void unRegisterLocationListener(CLocationListener listener) {
        // indexOf and remove both match the first equal entry, so they refer to the same pair.
        int index = clientListeners.indexOf(listener);
        if (index < 0) {
            MapLogger.warn(logTag, "the listener's index is " + index + ", can't remove normally");
        } else {
            LocationListener apiListener = locationListeners.get(index);
            // Updates can be removed only through a connected client; otherwise the wrapper is
            // just dropped from the list.
            if (apiListener != null && apiClient != null && apiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, apiListener);
            clientListeners.remove(listener);
            locationListeners.remove(index);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        MapLogger.debug(logTag, "setDebug not implement");
    }

    @Override
    public int requestLocation() {
        // Result codes: 0 when a subscription or connection was started, 1 when start was not
        // called or an earlier connection failed, 2 with no listeners, 6 within 1000 ms of the
        // last recorded request.
        int rst = 1;
        if (apiClient == null) {
            MapLogger.warn(logTag, "you must start first");
        } else {
            if (locationListeners.size() == 0) {
                MapLogger.warn(logTag, "no listener");
                rst = 2;
            } else {
                long nowTime = System.currentTimeMillis();
                // Example: with a recorded request at time t, a call at t+400 ms returns 6, while
                // a call at t+1000 ms goes ahead.
                if (lastRequestTime != null && (nowTime - lastRequestTime < 1000)) {
                    rst = 6;
                    MapLogger.warn(logTag, "两次请求时间太短");
                } else {
                    if (locationRequest == null) {
                        MapLogger.info(logTag, "未指定请求参数，将使用默认参数");
                        locationRequest = new LocationRequest();
                    }
                    // When connected, subscribe now; otherwise connect, and onConnected subscribes
                    // once the client is ready.
                    if (apiClient.isConnected()) {
                        MapLogger.info(logTag, "GoogleApiClient已经连接，准备请求位置");
                        requestUpdates();
                    } else {
                        if (connectionFailed) {
                            MapLogger.warn(logTag, "GoogleApiClient之前已经连接失败，不再创建连接，无法定位");
                            // Returns before rst becomes 0, so the caller gets 1.
                            return rst;
                        } else {
                            apiClient.connect();
                        }
                    }
                    rst = 0;
                }

            }
        }

        return rst;
    }

    /**
     * 内部开始请求位置
     */
    private void requestUpdates() {
        MapLogger.debug(logTag, "requestLocationUpdates");
        // Subscribes every wrapper with the current locationRequest, including wrappers already
        // subscribed by an earlier call.
        for (LocationListener listener : locationListeners) {
            MapLogger.debug(logTag, "requestLocationUpdates for listener:" + listener.toString());
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, listener);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A successful connection clears the failure flag, so later requestLocation calls may
        // connect again.
        connectionFailed = false;
        MapLogger.debug(logTag, "GoogleApiClient ConnectionCallbacks,onConnected");
        requestUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Treated like a failure: requestLocation will not reconnect until onConnected runs.
        connectionFailed = true;
        MapLogger.error(logTag, "GoogleApiClient onConnectionSuspended i = " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        connectionFailed = true;
        MapLogger.error(logTag, "GoogleApiClient onConnectionFailed errorCode = " + result.getErrorCode());
        //解析ConnectionFailed错误
        if (resolutionAttempted) {
            //已经尝试过解决就不再处理
            MapLogger.debug(logTag, "GoogleApiClientConnect错误已经尝试解决，将不再处理");
        } else {
            // resolutionAttempted is set before the resolution call, so any later failure only
            // logs, even if this attempt throws.
            if (result.hasResolution()) {
                try {
                    //试图解决
                    resolutionAttempted = true;
                    if (activity != null) {
                        MapLogger.debug(logTag, "GoogleApiClientConnect failed, startResolutionForResult");
                        //结果将由activity的onActivityResult收取，requestCode为119
                        result.startResolutionForResult(activity, 119);
                    } else {
                        MapLogger.error(logTag, "context must be activity, now is " + context.getClass());
                    }
                } catch (IntentSender.SendIntentException e) {
                    MapLogger.error(logTag, "SendIntentException : " + e.getMessage());
                    // When the resolution intent cannot be sent, a plain reconnect is tried
                    // instead; if that fails too, the failure is only logged.
                    apiClient.connect();
                }
            } else {
                //直接弹出一个对话框显示错误
                resolutionAttempted = true;
                if (activity != null) {
                    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                    android.app.Dialog errorDialog = googleAPI.getErrorDialog(activity, result.getErrorCode(), 119);
                    // getErrorDialog can return null, so a dialog is shown only when one was
                    // produced.
                    if (errorDialog != null)
                        errorDialog.show();
                } else {
                    MapLogger.error(logTag, "GoogleApiConnect发生错误，Context必须是Activity(当前为：" + context.getClass()
                            + ")，以便弹出错误对话框");
                }
            }
        }

    }
}
