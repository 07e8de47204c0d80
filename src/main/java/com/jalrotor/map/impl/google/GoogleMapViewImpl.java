/*
 * Wraps a Google MapView so it can be placed into a layout and driven through CMapView. The
 * hosting screen must forward the lifecycle calls to the MapView, with onCreate first, as the
 * library requires. The CMap is built only inside the getMapAsync callback and then kept, so
 * getMap returns null until that callback has run.
 */
package com.jalrotor.map.impl.google;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.CMapViewLayoutParams;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.model.CLatLng;

/**
 * Google的实现
 */
public class GoogleMapViewImpl implements CMapView {

    private static final String logTag = GoogleMapViewImpl.class.getSimpleName();

    private MapView mapView = null;
    private CMap map = null;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public GoogleMapViewImpl(Context context) {
        mapView = new MapView(context);
    }

    /**
     * 构造函数
     *
     * @param context    上下文对象
     * @param mapOptions 地图的相关属性
     */
    public GoogleMapViewImpl(Context context, CMapOptions mapOptions) {
        // The options are converted to GoogleMapOptions and passed when the native view is
        // constructed.
        GoogleMapOptions googleMapOptions = DataConvertor.fromMapOptions(mapOptions);
        mapView = new MapView(context, googleMapOptions);
    }

    @Override
    public void addTo(ViewGroup viewGroup, ViewGroup.LayoutParams params) {
        viewGroup.addView(mapView, params);
    }

    @Override
    public ViewGroup getMapViewGroup() {
        return mapView;
    }

    @Override
    public void addView(View view, CMapViewLayoutParams layoutParams, Point point) {
        MapLogger.warn(logTag, "addView未实现");
    }

    @Override
    public void addView(View view, CMapViewLayoutParams layoutParams, CLatLng latLng) {
        MapLogger.warn(logTag, "addView未实现");
    }

    @Override
    public void removeView(View view) {
        MapLogger.warn(logTag, "removeView未实现");
    }

    @Override
    public CMap getMap() {
        return map;
    }

    @Override
    public void getMapAsync(final OnCMapReadyCallback onCMapReadyCallback) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The wrapper is created on the first callback and reused, so repeated getMapAsync
                // calls share one GoogleMapImpl along with its marker registry and caches.
                if (null == map) {
                    map = new GoogleMapImpl(googleMap);
                }
                onCMapReadyCallback.onMapReady(map);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method forwards to the MapView, which expects them in activity order,
        // starting with onCreate.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }
}
