/*
 * Wraps a Baidu Polyline behind CPolyline, passing points, width and color straight to the native
 * overlay. Points are converted with the inherited toLatLngs and fromLatLngs helpers.
 */
package com.jalrotor.map.impl.baidu.model;

import com.baidu.mapapi.map.Polyline;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CPolyline;

import java.util.List;

/**
 * 百度地图Polyline的封装。id保存在原生Polyline的extraInfo中（"__polyline_id"）。
 * 百度的宽度和层级为整数，传入的小数被截断。
 */
public class BaiduPolylineImpl extends BaiduOverlayImpl<Polyline> implements CPolyline {

    public BaiduPolylineImpl(Polyline polyline, String id) {
        super(polyline, id, POLYLINE_ID_KEY);
    }

    @Override
    public List<CLatLng> getPoints() {
        return toLatLngs(overlay.getPoints());
    }

    @Override
    public void setPoints(List<CLatLng> points) {
        overlay.setPoints(fromLatLngs(points));
    }

    @Override
    public void setWidth(float width) {
        // The cast drops the fraction, so setWidth(3.9f) stores 3 and getWidth then returns 3.0.
        overlay.setWidth((int) width);
    }

    @Override
    public float getWidth() {
        // Baidu's int width is widened to float, so the value never has a fractional part.
        return overlay.getWidth();
    }

    @Override
    public void setColor(int color) {
        overlay.setColor(color);
    }

    @Override
    public int getColor() {
        return overlay.getColor();
    }
}
