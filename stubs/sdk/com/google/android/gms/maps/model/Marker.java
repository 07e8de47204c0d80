// Stand-in for Google Play services maps (com.google.android.gms.maps.model): a marker kept with all it is given. It is made by the
// stand-in GoogleMap, which passes the list of overlays it keeps; remove() takes the marker out of that list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Object> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float anchorU;
    private float anchorV;
    private boolean draggable;
    private boolean visible;
    private float rotation;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, List<Object> owner) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.id = id;
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.draggable = options.draggable;
        this.visible = options.visible;
        // The zIndex and info window anchor in the options are dropped here, though the library's
        // Marker applies both.
        this.rotation = options.rotation;
    }

    public String getId() {
        return id;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Only a flag; nothing is drawn, where the library opens a window over the marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
