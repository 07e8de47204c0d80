// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): polygon options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {

    private List<LatLng> points;
    private Stroke stroke = new Stroke(5, 0xFF000000);
    private int fillColor = 0xFF000000;

    public PolygonOptions() {
    }

    public PolygonOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (points == null || points.size() < 3) {
            throw new IllegalArgumentException("when you add polygon, you must at least supply 3 points");
        }
        Polygon polygon = new Polygon();
        applyTo(polygon);
        polygon.points = new ArrayList<>(points);
        polygon.stroke = stroke;
        polygon.fillColor = fillColor;
        return polygon;
    }
}
