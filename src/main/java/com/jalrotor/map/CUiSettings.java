/*
 * Switches on-map controls and gestures after the map exists, each with a matching query;
 * CMapOptions holds the same kinds of switches for creation time, and instances come from
 * CMap.getUiSettings.
 */
package com.jalrotor.map;

/**
 * 地图界面设置
 */
public interface CUiSettings {

    void setZoomControlsEnabled(boolean enabled);

    void setCompassEnabled(boolean enabled);

    void setMyLocationButtonEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled);

    void setZoomGesturesEnabled(boolean enabled);

    void setTiltGesturesEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    boolean isZoomControlsEnabled();

    boolean isCompassEnabled();

    boolean isMyLocationButtonEnabled();

    boolean isScrollGesturesEnabled();

    boolean isZoomGesturesEnabled();

    boolean isTiltGesturesEnabled();

    boolean isRotateGesturesEnabled();

    void setAllGesturesEnabled(boolean enabled);

    void setScaleControlsEnabled(boolean enabled);

    boolean isScaleControlsEnabled();
}
