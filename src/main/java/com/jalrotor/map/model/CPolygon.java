/*
 * Contract for a polygon on a map: its points, stroke width and color, fill color, z-order and
 * visibility, an attached Bundle, an id and removal.
 */
package com.jalrotor.map.model;

import android.os.Bundle;

import java.util.List;

public interface CPolygon {

    public static final String POLYGON_ID_KEY = "__polygon_id";

    String getId();

    void remove();

    List<CLatLng> getPoints();

    void setPoints(List<CLatLng> points);

    void setStrokeWidth(float width);

    float getStrokeWidth();

    void setStrokeColor(int color);

    int getStrokeColor();

    void setFillColor(int color);

    int getFillColor();

    void setZIndex(float zIndex);

    float getZIndex();

    void setVisible(boolean visibility);

    boolean isVisible();

    void setExtraInfo(Bundle extraInfo);

    Bundle getExtraInfo();
}
