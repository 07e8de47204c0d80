/*
 * Adapts Baidu's LocationClient to CLocationClient. Start, stop, options and requests pass
 * straight through, with options and results converted by DataConvertor. Registration keeps two
 * parallel lists, so unregistering with the caller's listener finds the Baidu wrapper at the same
 * index.
 */
package com.jalrotor.map.impl.baidu.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.location.CLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于百度定位SDK的定位客户端。每个CLocationListener包装为一个BDLocationListener，
 * 包装对象保存在平行列表的相同位置。只有定位成功的结果（GPS、网络、离线定位）才转交给监听器。
 */
public class BaiduLocationClientImpl implements CLocationClient {
    private static final String TAG = BaiduLocationClientImpl.class.getSimpleName();

    /**
     * Created in the constructor and never replaced, so the methods use it without a null check.
     */
    private LocationClient locationClient = null;

    // 用户的监听器
    private List<CLocationListener> clientListeners = new ArrayList<CLocationListener>();
    // 对应的百度监听器
    private List<BDLocationListener> bdListeners = new ArrayList<BDLocationListener>();

    public BaiduLocationClientImpl(Context context) {
        this.locationClient = new LocationClient(context);
    }

    public BaiduLocationClientImpl(Context context, CLocationClientOption option) {
        this(context);
        // The context constructor runs first, so the Baidu client exists before the option is
        // applied.
        setLocationOption(option);
    }

    @Override
    public void stop() {
        locationClient.stop();
    }

    @Override
    public void start() {
        locationClient.start();
    }

    @Override
    public boolean isStarted() {
        return locationClient.isStarted();
    }

    @Override
    public void setDebug(boolean isDebug) {
        // Does nothing beyond writing a debug log line.
        MapLogger.debug(TAG, "setDebug not implement");
    }

    @Override
    public CLocation getLastKnownLocation() {
        BDLocation location = locationClient.getLastKnownLocation();
        // With no known fix this returns null instead of converting an empty location.
        if (location == null) {
            return null;
        }
        return DataConvertor.toLocation(location);
    }

    @Override
    public void setLocationOption(CLocationClientOption option) {
        locationClient.setLocOption(DataConvertor.fromLocationClientOption(option));
    }

    @Override
    public void registerLocationListener(final CLocationListener listener) {
        BDLocationListener bdListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null callbacks and failed fixes are logged and dropped, so the listener only
                // ever receives successful, non-null locations.
                if (location == null || !isSuccess(location.getLocType())) {
                    MapLogger.warn(TAG, "定位失败，locType = " + (location == null ? null : location.getLocType()));
                    return;
                }
                listener.onReceiveLocation(DataConvertor.toLocation(location));
            }
        };
        // Both lists grow together, so the wrapper sits at the same index as its listener.
        clientListeners.add(listener);
        bdListeners.add(bdListener);
        locationClient.registerLocationListener(bdListener);
    }

    @Override
    public void unRegisterLocationListener(CLocationListener listener) {
        // indexOf returns the first equal entry, so a listener registered twice needs two calls to
        // unregister.
        int index = clientListeners.indexOf(listener);
        if (index < 0) {
            MapLogger.warn(TAG, "the listener's index is " + index + ", can't remove normally");
            return;
        }
        // The wrapper is looked up by index before the entries are removed; remove is given an
        // int, so the removal is by position in both lists.
        locationClient.unRegisterLocationListener(bdListeners.get(index));
        clientListeners.remove(index);
        bdListeners.remove(index);
    }

    /**
     * 返回百度的请求结果：0成功，1服务未启动，2没有监听器，6两次请求间隔太短
     */
    @Override
    public int requestLocation() {
        return locationClient.requestLocation();
    }

    /* GPS、网络和离线定位为成功的结果 */
    private static boolean isSuccess(int locType) {
        // Every other locType counts as a failure.
        return locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                || locType == BDLocation.TypeOffLineLocation;
    }
}
