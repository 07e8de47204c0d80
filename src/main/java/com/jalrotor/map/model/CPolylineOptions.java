/*
 * A fluent builder for a polyline, like the polygon builder but with one color and width instead
 * of fill and stroke. Points build up in call order across add calls, and each style setter stores
 * one value and returns this.
 */
package com.jalrotor.map.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CPolylineOptions {
    /**
     * Starts empty; add calls append in order, keeping duplicates and nulls, and no method removes
     * points.
     */
    private List<CLatLng> points = new ArrayList();
    private int color = -16777216;
    private float width = 10F;
    private float zIndex = 0.0F;
    private boolean visible = true;

    public CPolylineOptions() {
    }

    public CPolylineOptions add(CLatLng point) {
        this.points.add(point);
        return this;
    }

    /**
     * add(c) then add(a, b) yields [c, a, b]; a null varargs array throws in Arrays.asList.
     */
    public CPolylineOptions add(CLatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /**
     * A null iterable throws, and an element that is not a CLatLng fails the cast.
     */
    public CPolylineOptions add(Iterable<CLatLng> points) {
        Iterator iterator = points.iterator();

        while(iterator.hasNext()) {
            CLatLng point = (CLatLng)iterator.next();
            this.points.add(point);
        }

        return this;
    }

    /**
     * Returns the live list rather than a copy, so the caller's edits change these options.
     */
    public List<CLatLng> getPoints() {
        return this.points;
    }

    public CPolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return this.color;
    }

    public CPolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public float getWidth() {
        return this.width;
    }

    public CPolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public CPolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return this.zIndex;
    }
}
