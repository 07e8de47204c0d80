// Stand-in for Google Play services maps (com.google.android.gms.maps.model): circle options.
package com.google.android.gms.maps.model;

/**
 * Unlike Google's CircleOptions, there is no clickable or stroke-pattern setting here, and no
 * getters.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int fillColor = 0;
    int strokeColor = 0xFF000000;
    float strokeWidth = 10;
    float zIndex;
    boolean visible = true;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
