package com.jalrotor.map.impl.baidu.model;

import android.os.Bundle;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CPolyline;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图Polyline的封装。id保存在原生Polyline的extraInfo中（"__polyline_id"）。
 * 百度的宽度和层级为整数，传入的小数被截断。
 */
public class BaiduPolylineImpl implements CPolyline {

    private final Polyline polyline;
    private final String id;

    public BaiduPolylineImpl(Polyline polyline, String id) {
        this.polyline = polyline;
        this.id = id;
        setExtraInfo(null);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public List<CLatLng> getPoints() {
        List<CLatLng> points = new ArrayList<CLatLng>();
        for (LatLng latLng : polyline.getPoints()) {
            points.add(DataConvertor.toLatLng(latLng));
        }
        return points;
    }

    @Override
    public void setPoints(List<CLatLng> points) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (CLatLng point : points) {
            latLngs.add(DataConvertor.fromLatLng(point));
        }
        polyline.setPoints(latLngs);
    }

    @Override
    public void setWidth(float width) {
        polyline.setWidth((int) width);
    }

    @Override
    public float getWidth() {
        return polyline.getWidth();
    }

    @Override
    public void setColor(int color) {
        polyline.setColor(color);
    }

    @Override
    public int getColor() {
        return polyline.getColor();
    }

    @Override
    public void setZIndex(float zIndex) {
        polyline.setZIndex((int) zIndex);
    }

    @Override
    public float getZIndex() {
        return polyline.getZIndex();
    }

    @Override
    public void setVisible(boolean visible) {
        polyline.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return polyline.isVisible();
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        if (extraInfo == null) {
            extraInfo = new Bundle();
        }
        extraInfo.putString(POLYLINE_ID_KEY, id);
        polyline.setExtraInfo(extraInfo);
    }

    @Override
    public Bundle getExtraInfo() {
        return polyline.getExtraInfo();
    }
}
