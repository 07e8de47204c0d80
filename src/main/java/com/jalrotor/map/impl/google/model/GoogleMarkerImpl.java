/*
 * Wraps a Google Maps Marker as a CMarker, passing most calls straight to the marker and
 * converting position and icon through DataConvertor. It keeps an extra-info Bundle that always
 * carries the marker's id under "__marker_id". setToTop only logs a message and leaves the marker
 * untouched.
 */
package com.jalrotor.map.impl.google.model;

import android.os.Bundle;

import com.google.android.gms.maps.model.Marker;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.impl.google.DataConvertor;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;

public class GoogleMarkerImpl implements CMarker {
    private static final String logTag = GoogleMarkerImpl.class.getSimpleName();

    private Marker marker = null;
    /**
     * Caller data attached to the marker; the id key is set in the constructor and again on each
     * setExtraInfo call.
     */
    private Bundle extraInfo = new Bundle();

    public GoogleMarkerImpl(Marker marker) {
        this.marker = marker;
        extraInfo.putString("__marker_id", this.marker.getId());
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        // Null becomes an empty Bundle, so getExtraInfo never returns null.
        if(extraInfo==null)
            extraInfo = new Bundle();
        // The Bundle is stored after the id is written into it, so any "__marker_id" value the
        // caller set is replaced.
        extraInfo.putString("__marker_id", marker.getId());
        this.extraInfo = extraInfo;
    }

    @Override
    public Bundle getExtraInfo() {
        // Returns the stored Bundle, not a copy, so edits to it change what later callers see.
        return extraInfo;
    }

    @Override
    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return marker.isVisible();
    }

    @Override
    public void setIcon(CBitmapDescriptor bitmapDescriptor) {
        // The CBitmapDescriptor is converted to the Google descriptor type before it is applied.
        marker.setIcon(DataConvertor.fromBitmapDescriptor(bitmapDescriptor));
    }

    @Override
    public void setAnchor(float u, float v) {
        // u and v are fractions of the icon's width and height, as Google Maps anchors take them.
        marker.setAnchor(u, v);
    }

    @Override
    public void setDraggable(boolean draggable) {
        marker.setDraggable(draggable);
    }

    @Override
    public boolean isDraggable() {
        return marker.isDraggable();
    }

    @Override
    public void setPosition(CLatLng cLatLng) {
        marker.setPosition(DataConvertor.fromLatLng(cLatLng));
    }

    @Override
    public CLatLng getPosition() {
        return DataConvertor.toLatLng(marker.getPosition());
    }

    @Override
    public void setTitle(String title) {
        marker.setTitle(title);
    }

    @Override
    public String getTitle() {
        return marker.getTitle();
    }

    @Override
    public void setRotation(float rotation) {
        marker.setRotation(rotation);
    }

    @Override
    public float getRotation() {
        return marker.getRotation();
    }

    @Override
    public String getId() {
        return marker.getId();
    }

    @Override
    public void setToTop() {
        // Only logs a message; the marker's drawing order is not changed.
        MapLogger.info(logTag, "setToTop can't implement");
    }

    @Override
    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    @Override
    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    @Override
    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();
    }

    @Override
    public void remove() {
        marker.remove();
    }

    @Override
    public void destroy() {
        // Destroying a marker does the same as removing it from the map.
        remove();
    }
}
