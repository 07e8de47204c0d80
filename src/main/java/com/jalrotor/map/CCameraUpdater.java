/*
 * Declares every way the map's viewpoint can be moved: to a point, to a point with a radius, to a
 * full camera position, to fit a list of points within padding (optionally for a given width and
 * height), to a point at a zoom level, by a scroll amount, or by a zoom change. Each move has an
 * overload that takes durationMs. Instances come from CMap.getCameraUpdater.
 */
package com.jalrotor.map;

import android.graphics.Point;

import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CLatLng;

import java.util.List;

/**
 * 地图视角移动，带durationMs的方法以该时长动画移动
 */
public interface CCameraUpdater {

    void toLatLng(CLatLng latLng);

    void toLatLng(CLatLng latLng, int durationMs);

    void toLatLngRadius(CLatLng pos, float radius);

    void toLatLngRadius(CLatLng pos, float radius, int durationMs);

    void toCameraPosition(CCameraPosition position);

    void toCameraPosition(CCameraPosition position, int durationMs);

    void toLatLngBounds(List<CLatLng> locs, int padding);

    void toLatLngBounds(List<CLatLng> locs, int padding, int durationMs);

    void toLatLngBounds(List<CLatLng> locs, int width, int height, int padding);

    void toLatLngBounds(List<CLatLng> locs, int width, int height, int padding, int durationMs);

    void toLatLngZoom(CLatLng latLng, float zoom);

    void toLatLngZoom(CLatLng latLng, float zoom, int durationMs);

    void scrollBy(float x, float y);

    void scrollBy(float x, float y, int durationMs);

    void zoomTo(float zoom);

    void zoomTo(float zoom, int durationMs);

    void zoomBy(float amount);

    void zoomBy(float amount, int durationMs);

    void zoomBy(float amount, Point focus);

    void zoomBy(float amount, Point focus, int durationMs);

    void zoomIn();

    void zoomIn(int durationMs);

    void zoomOut();

    void zoomOut(int durationMs);
}
