/*
 * Exposes a Baidu Circle through CCircle and reuses BaiduOverlayImpl for id, visibility, z-index
 * and extra info. Baidu keeps the stroke width and colour together in one Stroke. So each stroke
 * setter builds a new Stroke from the new value and the current other value, and a missing stroke
 * reads as width 0 and colour 0.
 */
package com.jalrotor.map.impl.baidu.model;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Stroke;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.model.CCircle;
import com.jalrotor.map.model.CLatLng;

/**
 * 百度地图Circle的封装。百度的半径、边框宽度和层级为整数，传入的小数被截断。
 */
public class BaiduCircleImpl extends BaiduOverlayImpl<Circle> implements CCircle {

    public BaiduCircleImpl(Circle circle, String id) {
        super(circle, id, CIRCLE_ID_KEY);
    }

    @Override
    public void setCenter(CLatLng center) {
        overlay.setCenter(DataConvertor.fromLatLng(center));
    }

    @Override
    public CLatLng getCenter() {
        return DataConvertor.toLatLng(overlay.getCenter());
    }

    @Override
    public void setRadius(double radius) {
        // The cast truncates: a radius of 150.9 is stored as 150, and getRadius then returns
        // 150.0.
        overlay.setRadius((int) radius);
    }

    @Override
    public double getRadius() {
        return overlay.getRadius();
    }

    @Override
    public void setStrokeWidth(float width) {
        // The current colour is read first so that changing the width keeps it.
        overlay.setStroke(new Stroke((int) width, getStrokeColor()));
    }

    @Override
    public float getStrokeWidth() {
        Stroke stroke = overlay.getStroke();
        return stroke == null ? 0 : stroke.strokeWidth;
    }

    @Override
    public void setStrokeColor(int color) {
        // The current width is read back as a float and cast to int, so changing the colour keeps
        // the width.
        overlay.setStroke(new Stroke((int) getStrokeWidth(), color));
    }

    @Override
    public int getStrokeColor() {
        Stroke stroke = overlay.getStroke();
        return stroke == null ? 0 : stroke.color;
    }

    @Override
    public void setFillColor(int color) {
        overlay.setFillColor(color);
    }

    @Override
    public int getFillColor() {
        return overlay.getFillColor();
    }
}
