/*
 * Wraps a platform map view. addTo places it into a parent, and child views can be pinned at a
 * screen point or a coordinate with CMapViewLayoutParams. The map itself arrives through
 * getMapAsync. The view takes the host's lifecycle calls, from onCreate to onDestroy.
 */
package com.jalrotor.map;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalrotor.map.model.CLatLng;

/**
 * 地图视图
 */
public interface CMapView {

    void addTo(ViewGroup parent, ViewGroup.LayoutParams layoutParams);

    ViewGroup getMapViewGroup();

    void addView(View child, CMapViewLayoutParams params, Point point);

    void addView(View child, CMapViewLayoutParams params, CLatLng latLng);

    void removeView(View view);

    // getMapAsync回调之前为null
    CMap getMap();

    void getMapAsync(OnCMapReadyCallback callback);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();
}
