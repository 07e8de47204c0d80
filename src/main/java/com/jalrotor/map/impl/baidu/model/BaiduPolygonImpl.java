package com.jalrotor.map.impl.baidu.model;

import android.os.Bundle;

import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CPolygon;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图Polygon的封装，边框宽度和颜色通过百度的Stroke设置。
 */
public class BaiduPolygonImpl implements CPolygon {

    private final Polygon polygon;
    private final String id;

    public BaiduPolygonImpl(Polygon polygon, String id) {
        this.polygon = polygon;
        this.id = id;
        setExtraInfo(null);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void remove() {
        polygon.remove();
    }

    @Override
    public List<CLatLng> getPoints() {
        List<CLatLng> points = new ArrayList<CLatLng>();
        for (LatLng latLng : polygon.getPoints()) {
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
        polygon.setPoints(latLngs);
    }

    @Override
    public void setStrokeWidth(float width) {
        polygon.setStroke(new Stroke((int) width, getStrokeColor()));
    }

    @Override
    public float getStrokeWidth() {
        Stroke stroke = polygon.getStroke();
        return stroke == null ? 0 : stroke.strokeWidth;
    }

    @Override
    public void setStrokeColor(int color) {
        polygon.setStroke(new Stroke((int) getStrokeWidth(), color));
    }

    @Override
    public int getStrokeColor() {
        Stroke stroke = polygon.getStroke();
        return stroke == null ? 0 : stroke.color;
    }

    @Override
    public void setFillColor(int color) {
        polygon.setFillColor(color);
    }

    @Override
    public int getFillColor() {
        return polygon.getFillColor();
    }

    @Override
    public void setZIndex(float zIndex) {
        polygon.setZIndex((int) zIndex);
    }

    @Override
    public float getZIndex() {
        return polygon.getZIndex();
    }

    @Override
    public void setVisible(boolean visible) {
        polygon.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return polygon.isVisible();
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        if (extraInfo == null) {
            extraInfo = new Bundle();
        }
        extraInfo.putString(POLYGON_ID_KEY, id);
        polygon.setExtraInfo(extraInfo);
    }

    @Override
    public Bundle getExtraInfo() {
        return polygon.getExtraInfo();
    }
}
