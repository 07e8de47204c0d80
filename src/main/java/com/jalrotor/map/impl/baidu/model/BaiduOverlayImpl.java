/*
 * Base for Baidu overlay wrappers. It holds the native overlay, forwards remove, visibility and
 * z-index, and keeps the wrapper's id in the overlay's extra info under the key each subclass
 * passes in. Two static helpers convert point lists between CLatLng and Baidu LatLng for
 * subclasses that work with point lists.
 */
package com.jalrotor.map.impl.baidu.model;

import android.os.Bundle;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.model.CLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图Overlay（Circle、Polygon、Polyline）封装的共同部分。id保存在原生Overlay的extraInfo中（idKey），
 * 百度的层级为整数，传入的小数被截断。
 */
abstract class BaiduOverlayImpl<T extends Overlay> {

    /**
     * Package-visible so subclasses call the native overlay directly.
     */
    final T overlay;
    private final String id;
    private final String idKey;

    BaiduOverlayImpl(T overlay, String id, String idKey) {
        this.overlay = overlay;
        this.id = id;
        this.idKey = idKey;
        // Runs after id and idKey are assigned, because setExtraInfo needs both.
        setExtraInfo(null);
    }

    public String getId() {
        return id;
    }

    public void remove() {
        overlay.remove();
    }

    public void setZIndex(float zIndex) {
        // The cast truncates: 2.7 becomes 2, and getZIndex then returns 2.0.
        overlay.setZIndex((int) zIndex);
    }

    public float getZIndex() {
        return overlay.getZIndex();
    }

    public void setVisible(boolean visible) {
        overlay.setVisible(visible);
    }

    public boolean isVisible() {
        return overlay.isVisible();
    }

    public void setExtraInfo(Bundle extraInfo) {
        if (extraInfo == null) {
            extraInfo = new Bundle();
        }
        // Any caller value under idKey is overwritten, and the caller's own Bundle is changed.
        extraInfo.putString(idKey, id);
        overlay.setExtraInfo(extraInfo);
    }

    public Bundle getExtraInfo() {
        return overlay.getExtraInfo();
    }

    static List<CLatLng> toLatLngs(List<LatLng> latLngs) {
        List<CLatLng> points = new ArrayList<CLatLng>();
        // Builds a new list in the same order; an empty input gives an empty list.
        for (LatLng latLng : latLngs) {
            points.add(DataConvertor.toLatLng(latLng));
        }
        return points;
    }

    static List<LatLng> fromLatLngs(List<CLatLng> points) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (CLatLng point : points) {
            latLngs.add(DataConvertor.fromLatLng(point));
        }
        return latLngs;
    }
}
