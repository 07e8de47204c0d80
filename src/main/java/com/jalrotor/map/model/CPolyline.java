package com.jalrotor.map.model;

import android.os.Bundle;

import java.util.List;

public interface CPolyline {

    /**
     * Same "__" prefix style as MARKER_ID_KEY and POLYGON_ID_KEY; the distinct name keeps polyline
     * ids separate.
     */
    public static final String POLYLINE_ID_KEY = "__polyline_id";

    String getId();

    void remove();

    List<CLatLng> getPoints();

    void setPoints(List<CLatLng> points);

    void setWidth(float width);

    float getWidth();

    void setColor(int color);

    int getColor();

    void setZIndex(float zIndex);

    float getZIndex();

    void setVisible(boolean visible);

    boolean isVisible();

    void setExtraInfo(Bundle extraInfo);

    Bundle getExtraInfo();
}
