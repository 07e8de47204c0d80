/*
 * Wraps a Google Maps Circle as a CCircle, converting the center through DataConvertor and passing
 * every other property straight to the wrapped circle. Beside it sits an extra-info Bundle that
 * always carries the circle's id under the "__circle_id" key.
 */
package com.jalrotor.map.impl.google.model;

import android.os.Bundle;

import com.google.android.gms.maps.model.Circle;
import com.jalrotor.map.impl.google.DataConvertor;
import com.jalrotor.map.model.CCircle;
import com.jalrotor.map.model.CLatLng;

public class GoogleCircleImpl implements CCircle {
    private Circle circle = null;
    /**
     * Caller data attached to the circle; the constructor adds the id key and setExtraInfo adds it
     * again.
     */
    private Bundle extraInfo = new Bundle();

    public GoogleCircleImpl(Circle circle) {
        this.circle = circle;
        extraInfo.putString("__circle_id", circle.getId());
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        // A null argument becomes an empty Bundle, so getExtraInfo never returns null.
        if(extraInfo==null)
            extraInfo = new Bundle();
        // Writes the id into the caller's own Bundle, which then becomes the stored one, so any
        // "__circle_id" value the caller put there is overwritten.
        extraInfo.putString("__circle_id", circle.getId());
        this.extraInfo = extraInfo;
    }

    @Override
    public Bundle getExtraInfo() {
        // Returns the stored Bundle itself, so changes made through it are seen by later callers.
        return extraInfo;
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
    public void setCenter(CLatLng cenLatLng) {
        // The center goes in as the Google LatLng type and comes back as CLatLng in getCenter.
        circle.setCenter(DataConvertor.fromLatLng(cenLatLng));
    }

    @Override
    public CLatLng getCenter() {
        return DataConvertor.toLatLng(circle.getCenter());
    }

    @Override
    public String getId() {
        return circle.getId();
    }

    @Override
    public void setRadius(double radius) {
        circle.setRadius(radius);
    }

    @Override
    public double getRadius() {
        return circle.getRadius();
    }

    @Override
    public void setStrokeWidth(float width) {
        circle.setStrokeWidth(width);

    }

    @Override
    public float getStrokeWidth() {
        return circle.getStrokeWidth();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        circle.setStrokeColor(strokeColor);
    }

    @Override
    public int getStrokeColor() {
        return circle.getStrokeColor();
    }

    @Override
    public void setFillColor(int fillColor) {
        circle.setFillColor(fillColor);
    }

    @Override
    public int getFillColor() {
        return circle.getFillColor();
    }

    @Override
    public void setZIndex(float zIndex) {
        circle.setZIndex(zIndex);
    }

    @Override
    public float getZIndex() {
        return circle.getZIndex();
    }

    @Override
    public void remove() {
        // Removes the circle from the map; this wrapper still holds the removed circle.
        circle.remove();
    }
}
