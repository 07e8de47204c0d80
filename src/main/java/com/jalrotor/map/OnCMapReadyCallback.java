/*
 * Receives the map once CMapView.getMapAsync has it ready.
 */
package com.jalrotor.map;

/**
 * 地图就绪回调
 */
public interface OnCMapReadyCallback {
    void onMapReady(CMap map);
}
