// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): circle options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

    private LatLng center;
    private int radius;
    private Stroke stroke = new Stroke(5, 0xFF000000);
    private int fillColor = 0xFF000000;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (center == null) {
            throw new IllegalArgumentException("when you add circle, you must set the center");
        }
        Circle circle = new Circle();
        applyTo(circle);
        circle.center = center;
        circle.radius = radius;
        circle.stroke = stroke;
        circle.fillColor = fillColor;
        return circle;
    }
}
