/*
 * Immutable camera description whose public final fields are set once in the constructor, with no
 * range checks. There is no equals or hashCode, so two positions holding equal values still
 * compare unequal, and toString embeds the target's own toString.
 */
package com.jalrotor.map.model;

/**
 * 地图视角：中心点、缩放级别、俯视角、旋转角
 */
public class CCameraPosition {

    // 中心点
    public final CLatLng target;

    // 缩放级别
    public final float zoom;

    // 俯视角（百度地图的overlook）
    public final float tilt;

    // 旋转角（百度地图的rotate）
    public final float bearing;

    public CCameraPosition(CLatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "CCameraPosition(target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + ")";
    }
}
