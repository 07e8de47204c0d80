// Stand-in for Google Play services maps (com.google.android.gms.maps.model): a polygon kept with its points, outline, fill and order.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends FilledShape {

    private List<LatLng> points;

    public Polygon(String id, PolygonOptions options, List<Object> owner) {
        super(id, owner, options.fillColor, options.strokeColor, options.strokeWidth, options.zIndex, options.visible);
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
