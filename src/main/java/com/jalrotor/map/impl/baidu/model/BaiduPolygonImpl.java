/*
 * Wraps a Baidu Polygon so callers can read and change its points, stroke and fill through
 * CPolygon. Baidu keeps stroke width and color together in one Stroke object, so each stroke
 * setter builds a new Stroke from the new value plus the other value it currently holds.
 */
package com.jalrotor.map.impl.baidu.model;

import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Stroke;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CPolygon;

import java.util.List;

/**
 * 百度地图Polygon的封装，边框宽度和颜色通过百度的Stroke设置。
 */
public class BaiduPolygonImpl extends BaiduOverlayImpl<Polygon> implements CPolygon {

    public BaiduPolygonImpl(Polygon polygon, String id) {
        super(polygon, id, POLYGON_ID_KEY);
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
    public void setStrokeWidth(float width) {
        // Width is truncated to int, so 2.7 becomes 2. The current color is kept, and it reads as
        // 0 when no stroke exists yet.
        overlay.setStroke(new Stroke((int) width, getStrokeColor()));
    }

    @Override
    public float getStrokeWidth() {
        Stroke stroke = overlay.getStroke();
        // A polygon with no stroke set yet reads as width 0 instead of failing.
        return stroke == null ? 0 : stroke.strokeWidth;
    }

    @Override
    public void setStrokeColor(int color) {
        // Width is read back through getStrokeWidth, so a polygon without a stroke gets width 0
        // together with the new color.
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
