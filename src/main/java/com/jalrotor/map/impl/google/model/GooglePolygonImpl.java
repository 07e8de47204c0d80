/*
 * Wraps a Google Maps Polygon as a CPolygon, passing style, visibility and z-index to it and
 * converting vertex lists between CLatLng and the Google LatLng type through DataConvertor. An
 * extra-info Bundle kept beside it always carries the polygon's id under "__polygon_id".
 */
package com.jalrotor.map.impl.google.model;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.jalrotor.map.impl.google.DataConvertor;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CPolygon;

import java.util.ArrayList;
import java.util.List;

public class GooglePolygonImpl implements CPolygon {
    private Polygon polygon = null;
    /**
     * Caller data for the polygon; the constructor sets the id key and setExtraInfo sets it again.
     */
    private Bundle extraInfo = new Bundle();

    public GooglePolygonImpl(Polygon polygon) {
        this.polygon = polygon;
        extraInfo.putString("__polygon_id", polygon.getId());
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        // Null becomes an empty Bundle, so getExtraInfo never returns null.
        if(extraInfo==null)
            extraInfo = new Bundle();
        // The caller's Bundle is stored after the id is written into it, which replaces any value
        // the caller put under that key.
        extraInfo.putString("__polygon_id", polygon.getId());
        this.extraInfo = extraInfo;
    }

    @Override
    public Bundle getExtraInfo() {
        // Returns the live Bundle, not a copy.
        return extraInfo;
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
    public String getId() {
        return polygon.getId();
    }

    @Override
    public void setFillColor(int fillColor) {
        polygon.setFillColor(fillColor);
    }

    @Override
    public int getFillColor() {
        return polygon.getFillColor();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        polygon.setStrokeColor(strokeColor);
    }

    @Override
    public int getStrokeColor() {
        return polygon.getStrokeColor();
    }

    @Override
    public void setStrokeWidth(float width) {
        polygon.setStrokeWidth(width);
    }

    @Override
    public float getStrokeWidth() {
        return polygon.getStrokeWidth();
    }

    @Override
    public void setPoints(List<CLatLng> cPoints) {
        // A null list clears the outline, because an empty list is passed on. Example: three
        // CLatLng vertices give three converted LatLng in the same order.
        List<LatLng> points = new ArrayList<>();
        if(cPoints!=null){
            for(CLatLng cPoint:cPoints){
                points.add(DataConvertor.fromLatLng(cPoint));
            }
        }
        polygon.setPoints(points);
    }

    @Override
    public List<CLatLng> getPoints() {
        // Builds a new CLatLng list on each call, so editing the returned list does not move the
        // polygon; use setPoints for that.
        List<LatLng> latLngs = polygon.getPoints();
        List<CLatLng> points = new ArrayList<>();
        if(latLngs!=null){
            for(LatLng latLng:latLngs){
                points.add(DataConvertor.toLatLng(latLng));
            }
        }
        return points;
    }

    @Override
    public void setZIndex(float zIndex) {
        polygon.setZIndex(zIndex);
    }

    @Override
    public float getZIndex() {
        return polygon.getZIndex();
    }

    @Override
    public void remove() {
        // Removes the polygon from the map; this wrapper still holds it afterwards.
        polygon.remove();
    }
}
