/*
 * Route overlay for driving lines; it only sets the polyline colour and keeps the base class's
 * start and end icons, which are none.
 */
package com.fentarex.niu.ui.lostmode;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 在地图上画一条驾车路线：起点、终点和路线
 */
public class DrivingRouteOverlay extends RouteLineOverlay<DrivingRouteLine> {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public int getLineColor() {
        // ARGB value whose high byte is alpha, so the line is drawn partly transparent.
        return 0xAA00B050;
    }
}
