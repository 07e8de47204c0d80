/*
 * Contract for a circle on a map: its center, radius, stroke, fill, z-order and visibility can be
 * read and changed, an extra Bundle travels with it, getId identifies it and remove detaches it.
 */
package com.jalrotor.map.model;

import android.os.Bundle;

public interface CCircle {

    public static final String CIRCLE_ID_KEY = "__circle_id";

    void setExtraInfo(Bundle extraInfo);

    Bundle getExtraInfo();

    void setVisible(boolean visible);

    boolean isVisible();

    void setCenter(CLatLng center);

    CLatLng getCenter();

    String getId();

    void setRadius(double radius);

    double getRadius();

    void setStrokeWidth(float width);

    float getStrokeWidth();

    void setStrokeColor(int color);

    int getStrokeColor();

    void setFillColor(int color);

    int getFillColor();

    void setZIndex(float zIndex);

    float getZIndex();

    void remove();
}
