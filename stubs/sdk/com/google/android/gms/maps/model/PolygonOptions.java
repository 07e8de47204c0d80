// Stand-in for Google Play services maps (com.google.android.gms.maps.model): polygon options.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google's PolygonOptions, points can be added only through addAll, and there are no hole,
 * geodesic or clickable settings.
 */
public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    int fillColor = 0;
    int strokeColor = 0xFF000000;
    float strokeWidth = 10;
    float zIndex;
    boolean visible = true;

    public PolygonOptions() {
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
