/*
 * Wraps a Google Maps Polyline as a CPolyline, passing color, width, visibility and z-index to it
 * and converting point lists between CLatLng and the Google LatLng type through DataConvertor. An
 * extra-info Bundle kept beside it always carries the polyline's id under "__polyline_id".
 */
package com.jalrotor.map.impl.google.model;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.jalrotor.map.impl.google.DataConvertor;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CPolyline;

import java.util.ArrayList;
import java.util.List;

public class GooglePolylineImpl implements CPolyline {
    private Polyline polyline = null;
    /**
     * Caller data for the line; the constructor sets the id key and each setExtraInfo call sets it
     * again.
     */
    private Bundle extraInfo = new Bundle();

    public GooglePolylineImpl(Polyline polyline) {
        this.polyline = polyline;
        extraInfo.putString("__polyline_id", polyline.getId());
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        // Null becomes an empty Bundle, so getExtraInfo never returns null.
        if(extraInfo==null)
            extraInfo = new Bundle();
        // The id is written into the caller's Bundle before it is stored, which overwrites any
        // caller value under that key.
        extraInfo.putString("__polyline_id", polyline.getId());
        this.extraInfo = extraInfo;
    }

    @Override
    public Bundle getExtraInfo() {
        return extraInfo;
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
    public String getId() {
        return polyline.getId();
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
    public void setWidth(float width) {
        polyline.setWidth(width);
    }

    @Override
    public float getWidth() {
        return polyline.getWidth();
    }

    @Override
    public void setPoints(List<CLatLng> cPoints) {
        // A null list clears the line, because an empty list is passed on. Example: two CLatLng
        // points give a single segment between their converted LatLng.
        List<LatLng> points = new ArrayList<>();
        if(cPoints!=null){
            for(CLatLng cPoint:cPoints){
                points.add(DataConvertor.fromLatLng(cPoint));
            }
        }
        polyline.setPoints(points);
    }

    @Override
    public List<CLatLng> getPoints() {
        // Builds a new CLatLng list on each call, so editing the returned list does not change the
        // drawn line; use setPoints for that.
        List<LatLng> latLngs = polyline.getPoints();
        List<CLatLng> points = new ArrayList<>();
        if(latLngs !=null){
            for(LatLng latLng:latLngs){
                points.add(DataConvertor.toLatLng(latLng));
            }
        }
        return points;
    }

    @Override
    public void setZIndex(float zIndex) {
        polyline.setZIndex(zIndex);
    }

    @Override
    public float getZIndex() {
        return polyline.getZIndex();
    }

    @Override
    public void remove() {
        polyline.remove();
    }
}
