/*
 * Keeps a set of map overlays built from the options a subclass supplies, so they can be added,
 * removed and framed as one group. addToMap first removes what it added before, then copies the
 * subclass's options and adds one overlay per option, keeping the returned handles in
 * mOverlayList. removeFromMap removes those handles and clears both lists. zoomToSpan uses the
 * same handles, so it only has work to do after addToMap. All three methods do nothing when no map
 * was given.
 */
package com.fentarex.niu.ui.lostmode;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理地图上一组覆盖物（路线的线段和节点）：一起添加、一起移除、缩放到全部可见
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    BaiduMap mBaiduMap = null;
    private List<OverlayOptions> mOverlayOptionList = null;

    /**
     * Holds the overlays currently on the map, in the order their options were added; subclasses
     * read it to match click events.
     */
    protected List<Overlay> mOverlayList = null;

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        // Both lists are still null at this point, so these checks always create them.
        if (mOverlayOptionList == null) {
            mOverlayOptionList = new ArrayList<OverlayOptions>();
        }
        if (mOverlayList == null) {
            mOverlayList = new ArrayList<Overlay>();
        }
    }

    /**
     * 要管理的覆盖物选项
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 将所有覆盖物添加到地图上
     */
    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        // Clearing first stops a second call from leaving the earlier overlays on the map or
        // duplicating options.
        removeFromMap();
        List<OverlayOptions> overlayOptions = getOverlayOptions();
        // A null result adds nothing and leaves the map without overlays.
        if (overlayOptions != null) {
            mOverlayOptionList.addAll(overlayOptions);
        }
        for (OverlayOptions option : mOverlayOptionList) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    /**
     * 将所有覆盖物从地图上移除
     */
    public final void removeFromMap() {
        if (mBaiduMap == null) {
            return;
        }
        for (Overlay marker : mOverlayList) {
            marker.remove();
        }
        mOverlayOptionList.clear();
        mOverlayList.clear();
    }

    /**
     * 缩放地图，使所有覆盖物都在视野内
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        // With no overlays, the map status is left unchanged.
        if (mOverlayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : mOverlayList) {
                // Markers add one point and polylines add all of theirs; other overlay types do
                // not count toward the bounds.
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                } else if (overlay instanceof Polyline) {
                    for (com.baidu.mapapi.model.LatLng point : ((Polyline) overlay).getPoints()) {
                        builder.include(point);
                    }
                }
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
