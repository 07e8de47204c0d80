/*
 * A fluent builder for a polygon. Points build up in call order across any mix of the three add
 * overloads, while the style setters each replace one value, and every mutator returns this for
 * chaining.
 */
package com.jalrotor.map.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CPolygonOptions {
    /**
     * Raw ArrayList that starts empty and only grows, since no method removes or clears points;
     * duplicates and nulls are kept.
     */
    private List<CLatLng> points = new ArrayList();
    private int fillColor = 0;
    private int strokeColor = -16777216;
    private float strokeWidth = 10F;
    private float zIndex = 0.0F;
    private boolean visible = true;

    public CPolygonOptions() {
    }

    public CPolygonOptions add(CLatLng point) {
        this.points.add(point);
        return this;
    }

    /**
     * Arrays.asList wraps the varargs array and addAll appends its elements, so add(c) then add(a,
     * b) gives [c, a, b]; a null array throws.
     */
    public CPolygonOptions add(CLatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /**
     * Walks the iterable with a raw iterator and appends each element; a null iterable throws, and
     * an element that is not a CLatLng fails the cast.
     */
    public CPolygonOptions add(Iterable<CLatLng> points) {
        Iterator iterator = points.iterator();

        while(iterator.hasNext()) {
            CLatLng point = (CLatLng)iterator.next();
            this.points.add(point);
        }

        return this;
    }

    /**
     * Returns the live list rather than a copy, so the caller's changes alter these options.
     */
    public List<CLatLng> getPoints() {
        return this.points;
    }

    public CPolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public CPolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public CPolygonOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public CPolygonOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public CPolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return this.zIndex;
    }
}
