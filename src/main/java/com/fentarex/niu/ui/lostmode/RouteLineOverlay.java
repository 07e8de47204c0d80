/*
 * Turns one route line into overlay options. It adds start and end markers when the subclass
 * supplies icons, and one polyline through all way points of all steps in order. setData must be
 * called before addToMap; otherwise getOverlayOptions returns null and nothing is drawn.
 */
package com.fentarex.niu.ui.lostmode;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画一条路线：起点、终点和路线（驾车、步行各为其子类）
 */
public abstract class RouteLineOverlay<L extends RouteLine<? extends RouteStep>> extends OverlayManager {

    private L mRouteLine = null;

    public RouteLineOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(L line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // No data yet means no overlays.
        if (mRouteLine == null) {
            return null;
        }
        List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
        // 起点、终点
        BitmapDescriptor startMarker = getStartMarker();
        if (mRouteLine.getStarting() != null && startMarker != null) {
            // zIndex 10 keeps the end markers above the line, which uses 0.
            overlayList.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(startMarker).zIndex(10));
        }
        BitmapDescriptor terminalMarker = getTerminalMarker();
        if (mRouteLine.getTerminal() != null && terminalMarker != null) {
            overlayList.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(terminalMarker).zIndex(10));
        }
        // 路线
        if (mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0) {
            List<LatLng> points = new ArrayList<LatLng>();
            // Way points of consecutive steps are joined into one list, so a single polyline
            // covers the whole route.
            for (RouteStep step : mRouteLine.getAllStep()) {
                if (step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
            // A polyline needs at least two points; with fewer, for example one step with a single
            // way point, only the markers are drawn.
            if (points.size() >= 2) {
                overlayList.add(new PolylineOptions().points(points).width(10).color(getLineColor()).zIndex(0));
            }
        }
        return overlayList;
    }

    /**
     * 起点图标，null 时不画
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * 终点图标，null 时不画
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public abstract int getLineColor();

    /**
     * 路线节点的点击
     */
    public boolean onRouteNodeClick(int i) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers this overlay added are considered, and a matching marker with no extra info
        // triggers no callback.
        for (com.baidu.mapapi.map.Overlay mMarker : mOverlayList) {
            if (mMarker instanceof Marker && mMarker.equals(marker)) {
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo != null) {
                    // The node index is read from the marker's extra info under the key "index"; a
                    // missing key yields 0.
                    onRouteNodeClick(extraInfo.getInt("index"));
                }
            }
        }
        // Returning true marks every marker click as handled, whether or not the marker was one of
        // these.
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
