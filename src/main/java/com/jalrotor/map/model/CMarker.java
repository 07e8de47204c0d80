/*
 * Contract for a marker placed on a map, covering its position, icon, visibility, dragging,
 * anchor, rotation, title, info window and an extra Bundle.
 */
package com.jalrotor.map.model;

import android.os.Bundle;

public interface CMarker {

    /**
     * A shared key constant; no method in this interface reads it.
     */
    public static final String MARKER_ID_KEY = "__marker_id";

    void destroy();

    boolean isDraggable();

    void setDraggable(boolean draggable);

    void setVisible(boolean visible);

    boolean isVisible();

    void setIcon(CBitmapDescriptor icon);

    void setPosition(CLatLng position);

    CLatLng getPosition();

    void remove();

    void setTitle(String title);

    String getTitle();

    void setAnchor(float anchorU, float anchorV);

    void setRotation(float rotation);

    float getRotation();

    String getId();

    void showInfoWindow();

    void hideInfoWindow();

    boolean isInfoWindowShown();

    void setToTop();

    void setExtraInfo(Bundle extraInfo);

    Bundle getExtraInfo();
}
