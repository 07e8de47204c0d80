/*
 * Converts between coordinates and screen pixels for the map's current view, and turns a distance
 * in metres into pixels.
 */
package com.jalrotor.map;

import android.graphics.Point;

import com.jalrotor.map.model.CLatLng;

/**
 * 地理坐标与屏幕坐标之间的转换
 */
public interface CProjection {

    CLatLng fromScreenLocation(Point point);

    Point toScreenLocation(CLatLng latLng);

    // 在当前视角的纬度上，给定米数对应的像素数
    float metersToEquatorPixels(float meters);
}
