// Stand-in for Google Play services maps (com.google.android.gms.maps.model): the outline and fill the circle and the
// polygon share.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Google's Circle and Polygon share no public base class; here both inherit their outline and fill
 * fields from this one.
 */
abstract class FilledShape extends Shape {

    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    FilledShape(String id, List<Object> owner, int fillColor, int strokeColor, float strokeWidth, float zIndex, boolean visible) {
        super(id, owner, zIndex, visible);
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
