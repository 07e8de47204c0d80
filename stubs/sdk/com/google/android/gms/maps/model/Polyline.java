// Stand-in for Google Play services maps (com.google.android.gms.maps.model): a polyline kept with its points, width, colour and order.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Shape {

    private List<LatLng> points;
    private int color;
    private float width;
    private boolean clickable;

    /**
     * This public constructor has no counterpart in the Maps SDK, where a Polyline comes only from
     * GoogleMap.addPolyline.
     */
    public Polyline(String id, PolylineOptions options, List<Object> owner) {
        super(id, owner, options.zIndex, options.visible);
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.clickable = options.clickable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isClickable() {
        return clickable;
    }
}
