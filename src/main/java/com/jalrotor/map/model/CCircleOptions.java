/*
 * A fluent builder that holds how a circle should be drawn: each setter stores one value and
 * returns this so calls can be chained, and each getter reads the value back.
 */
package com.jalrotor.map.model;

public final class CCircleOptions {
    /**
     * Stays null until center() is called; nothing in this class requires it.
     */
    private CLatLng center = null;
    /**
     * The default fill of 0 differs from the default stroke color below.
     */
    private int fillColor = 0;
    /**
     * Default radius of 10; radius() stores any double, including zero or a negative value.
     */
    private double radius = 10D;
    private int strokeColor = -16777216;
    private float strokeWidth = 10F;
    private float zIndex = 0.0F;
    private boolean visible = true;

    public CCircleOptions() {
    }

    public CCircleOptions center(CLatLng center) {
        this.center = center;
        return this;
    }

    public CLatLng getCenter() {
        return this.center;
    }

    public CCircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public CCircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public CCircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public double getRadius() {
        return this.radius;
    }

    public CCircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public CCircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Stores the value as given; the default is 0.0F.
     */
    public CCircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return this.zIndex;
    }
}
