/*
 * A fluent builder that collects a marker's settings before the marker is created: each setter
 * stores its value and returns this for chaining, and each getter reads it back.
 */
package com.jalrotor.map.model;

public class CMarkerOptions {
    /**
     * The anchor defaults to U 0.5, V 1.0 and the info window anchor to 0.5, 0.5; no setter checks
     * the range.
     */
    private float anchorU = 0.5F;
    private float anchorV = 1.0F;
    private float infoWindowAnchorU = 0.5F;
    private float infoWindowAnchorV = 0.5F;
    /**
     * Default 0; it changes only through infoWindowYOffset().
     */
    private int infoWindowYOffset = 0;
    private boolean draggable = false;
    private boolean visible = true;
    /**
     * icon, position and title stay null until they are set; nothing here requires them before the
     * options are read.
     */
    private CBitmapDescriptor icon;
    private CLatLng position;
    private String title;

    public CMarkerOptions() {
    }

    /**
     * Sets both anchor coordinates together, so changing one means passing the current value of
     * the other.
     */
    public CMarkerOptions anchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    public float getAnchorU() {
        return this.anchorU;
    }

    public float getAnchorV() {
        return this.anchorV;
    }

    /**
     * Like anchor(), it replaces both values in one call.
     */
    public CMarkerOptions infoWindowAnchor(float infoWindowAnchorU, float infoWindowAnchorV) {
        this.infoWindowAnchorU = infoWindowAnchorU;
        this.infoWindowAnchorV = infoWindowAnchorV;
        return this;
    }

    public float getInfoWindowAnchorU() {
        return this.infoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return this.infoWindowAnchorV;
    }

    public int getInfoWindowYOffset() {
        return this.infoWindowYOffset;
    }

    public CMarkerOptions infoWindowYOffset(int infoWindowYOffset) {
        this.infoWindowYOffset = infoWindowYOffset;
        return this;
    }

    public CMarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public boolean isDraggable() {
        return this.draggable;
    }

    public CMarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public CMarkerOptions icon(CBitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public CBitmapDescriptor getIcon() {
        return this.icon;
    }

    public CMarkerOptions position(CLatLng position) {
        this.position = position;
        return this;
    }

    public CLatLng getPosition() {
        return this.position;
    }

    public CMarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return this.title;
    }
}
