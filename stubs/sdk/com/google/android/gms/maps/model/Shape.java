// Stand-in for Google Play services maps (com.google.android.gms.maps.model): what the circle, polygon and polyline
// share: an id, the list of overlays of the stand-in GoogleMap that made it (remove() takes it out), visibility and order.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * The Maps SDK has no such shared base class; its Circle, Polygon and Polyline each declare these
 * members themselves.
 */
abstract class Shape {

    private final String id;
    private final List<Object> owner;
    private float zIndex;
    private boolean visible;

    Shape(String id, List<Object> owner, float zIndex, boolean visible) {
        this.id = id;
        this.owner = owner;
        this.zIndex = zIndex;
        this.visible = visible;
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

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
