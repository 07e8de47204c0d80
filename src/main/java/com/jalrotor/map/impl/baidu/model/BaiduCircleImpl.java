package com.jalrotor.map.impl.baidu.model;

import android.os.Bundle;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Stroke;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.model.CCircle;
import com.jalrotor.map.model.CLatLng;

/**
 * 百度地图Circle的封装。百度的半径、边框宽度和层级为整数，传入的小数被截断。
 */
public class BaiduCircleImpl implements CCircle {

    private final Circle circle;
    private final String id;

    public BaiduCircleImpl(Circle circle, String id) {
        this.circle = circle;
        this.id = id;
        setExtraInfo(null);
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        if (extraInfo == null) {
            extraInfo = new Bundle();
        }
        extraInfo.putString(CIRCLE_ID_KEY, id);
        circle.setExtraInfo(extraInfo);
    }

    @Override
    public Bundle getExtraInfo() {
        return circle.getExtraInfo();
    }

    @Override
    public void setVisible(boolean visible) {
        circle.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return circle.isVisible();
    }

    @Override
    public void setCenter(CLatLng center) {
        circle.setCenter(DataConvertor.fromLatLng(center));
    }

    @Override
    public CLatLng getCenter() {
        return DataConvertor.toLatLng(circle.getCenter());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setRadius(double radius) {
        circle.setRadius((int) radius);
    }

    @Override
    public double getRadius() {
        return circle.getRadius();
    }

    @Override
    public void setStrokeWidth(float width) {
        circle.setStroke(new Stroke((int) width, getStrokeColor()));
    }

    @Override
    public float getStrokeWidth() {
        Stroke stroke = circle.getStroke();
        return stroke == null ? 0 : stroke.strokeWidth;
    }

    @Override
    public void setStrokeColor(int color) {
        circle.setStroke(new Stroke((int) getStrokeWidth(), color));
    }

    @Override
    public int getStrokeColor() {
        Stroke stroke = circle.getStroke();
        return stroke == null ? 0 : stroke.color;
    }

    @Override
    public void setFillColor(int color) {
        circle.setFillColor(color);
    }

    @Override
    public int getFillColor() {
        return circle.getFillColor();
    }

    @Override
    public void setZIndex(float zIndex) {
        circle.setZIndex((int) zIndex);
    }

    @Override
    public float getZIndex() {
        return circle.getZIndex();
    }

    @Override
    public void remove() {
        circle.remove();
    }
}
