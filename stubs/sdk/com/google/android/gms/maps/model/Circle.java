// Stand-in for Google Play services maps (com.google.android.gms.maps.model): a circle kept with its centre, radius, outline, fill and order.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle extends FilledShape {

    private LatLng center;
    private double radius;

    public Circle(String id, CircleOptions options, List<Object> owner) {
        super(id, owner, options.fillColor, options.strokeColor, options.strokeWidth, options.zIndex, options.visible);
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
