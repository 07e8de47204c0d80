/*
 * A mutable set of creation settings passed to CMapApi.createMapView. Every control and gesture
 * starts enabled and the map type starts at 1, so callers only set what they want to turn off or
 * change. The boolean getters use the get prefix, and no setter validates its input.
 */
package com.jalrotor.map;

/**
 * 创建地图时的参数
 */
public class CMapOptions {

    /**
     * All switches default to true, so a fresh instance describes a fully interactive map with
     * compass, scale and zoom controls.
     */
    private boolean compassEnabled = true;
    // 地图类型：1为普通图，2为卫星图
    private int mapType = 1;
    private boolean overlookingGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean scaleControlEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean zoomGesturesEnabled = true;

    public CMapOptions() {
    }

    public boolean getCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * No range check: values other than 1 or 2 are stored as given and left to the implementation.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean getOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }

    public void setOverlookingGesturesEnabled(boolean overlookingGesturesEnabled) {
        this.overlookingGesturesEnabled = overlookingGesturesEnabled;
    }

    public boolean getRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        this.rotateGesturesEnabled = rotateGesturesEnabled;
    }

    public boolean getScaleControlEnabled() {
        return scaleControlEnabled;
    }

    public void setScaleControlEnabled(boolean scaleControlEnabled) {
        this.scaleControlEnabled = scaleControlEnabled;
    }

    public boolean getScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
        this.scrollGesturesEnabled = scrollGesturesEnabled;
    }

    public boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean zoomControlsEnabled) {
        this.zoomControlsEnabled = zoomControlsEnabled;
    }

    public boolean getZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
        this.zoomGesturesEnabled = zoomGesturesEnabled;
    }
}
