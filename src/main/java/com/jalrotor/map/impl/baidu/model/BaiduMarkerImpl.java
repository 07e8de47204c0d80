/*
 * Adapts a Baidu Marker to CMarker, forwarding most calls to the native marker and converting
 * coordinates and icons through DataConvertor. Info windows are built here: showInfoWindow uses
 * the adapter and click listener stored by setInfoWindow and shows the result on the shared
 * BaiduMap. A flag records that this marker showed a window, so hide, remove and destroy call
 * map.hideInfoWindow only then. The extra info always carries the marker id.
 */
package com.jalrotor.map.impl.baidu.model;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.jalrotor.map.CMap;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;

/**
 * 百度地图Marker的封装。id保存在原生Marker的extraInfo中（"__marker_id"），
 * BaiduMapImpl通过它把点击事件对应回CMarker。
 */
public class BaiduMarkerImpl implements CMarker {

    /**
     * Needed because info windows are shown and hidden on the BaiduMap, not on the marker.
     */
    private final BaiduMap map;
    private final Marker marker;
    /**
     * Read for the info window's y offset each time the window is shown.
     */
    private final CMarkerOptions options;
    private final String id;

    private CMap.InfoWindowAdapter infoWindowAdapter = null;
    private CMap.OnInfoWindowClickListener infoWindowClickListener = null;
    /**
     * Tracks only windows shown and hidden through this object.
     */
    private boolean infoWindowShown = false;

    public BaiduMarkerImpl(BaiduMap map, Marker marker, CMarkerOptions options, String id) {
        this.map = map;
        this.marker = marker;
        this.options = options;
        this.id = id;
        // The id is written into the native extra info at construction, so the marker carries it
        // even if setExtraInfo is never called.
        setExtraInfo(null);
    }

    /**
     * 设置信息窗口的内容提供者和点击监听器
     */
    public void setInfoWindow(CMap.InfoWindowAdapter adapter, CMap.OnInfoWindowClickListener listener) {
        // Takes effect at the next showInfoWindow; a window already on screen keeps its old view
        // and listener.
        this.infoWindowAdapter = adapter;
        this.infoWindowClickListener = listener;
    }

    @Override
    public void destroy() {
        // The window is hidden first, while the flag still says this marker showed it, and then
        // the native marker is removed.
        hideInfoWindow();
        marker.remove();
    }

    @Override
    public boolean isDraggable() {
        return marker.isDraggable();
    }

    @Override
    public void setDraggable(boolean draggable) {
        marker.setDraggable(draggable);
    }

    @Override
    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return marker.isVisible();
    }

    @Override
    public void setIcon(CBitmapDescriptor icon) {
        marker.setIcon(DataConvertor.fromBitmapDescriptor(icon));
    }

    @Override
    public void setPosition(CLatLng position) {
        marker.setPosition(DataConvertor.fromLatLng(position));
    }

    @Override
    public CLatLng getPosition() {
        return DataConvertor.toLatLng(marker.getPosition());
    }

    @Override
    public void remove() {
        hideInfoWindow();
        marker.remove();
    }

    @Override
    public void setTitle(String title) {
        marker.setTitle(title);
    }

    @Override
    public String getTitle() {
        return marker.getTitle();
    }

    @Override
    public void setAnchor(float anchorU, float anchorV) {
        marker.setAnchor(anchorU, anchorV);
    }

    @Override
    public void setRotation(float rotation) {
        marker.setRotate(rotation);
    }

    @Override
    public float getRotation() {
        return marker.getRotate();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void showInfoWindow() {
        // Without an adapter nothing is shown and the flag is left unchanged.
        if (infoWindowAdapter == null) {
            return;
        }
        // 优先使用整个窗口，其次使用窗口内容
        View view = infoWindowAdapter.getInfoWindow(this);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(this);
        }
        // Both adapter methods returned null, so there is nothing to show.
        if (view == null) {
            return;
        }
        if (infoWindowClickListener != null) {
            // The listener is attached to the returned view on every show, so clicks on the
            // adapter's view reach it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoWindowClickListener.onInfoWindowClick(BaiduMarkerImpl.this);
                }
            });
        }
        // The window uses the marker's position read at this moment and the y offset from the
        // options the marker was created with.
        map.showInfoWindow(new InfoWindow(view, marker.getPosition(), options.getInfoWindowYOffset()));
        infoWindowShown = true;
    }

    @Override
    public void hideInfoWindow() {
        if (infoWindowShown) {
            map.hideInfoWindow();
            infoWindowShown = false;
        }
    }

    @Override
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public void setToTop() {
        marker.setToTop();
    }

    @Override
    public void setExtraInfo(Bundle extraInfo) {
        // id必须保留在原生Marker的extraInfo中
        if (extraInfo == null) {
            extraInfo = new Bundle();
        }
        // The id overwrites any value the caller put under MARKER_ID_KEY, and the caller's own
        // Bundle is changed.
        extraInfo.putString(MARKER_ID_KEY, id);
        marker.setExtraInfo(extraInfo);
    }

    @Override
    public Bundle getExtraInfo() {
        // Returns the native bundle, which includes the id entry.
        return marker.getExtraInfo();
    }
}
