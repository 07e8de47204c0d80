/*
 * Route overlay for walking lines; it only sets the line colour, with no start or end icons.
 */
package com.fentarex.niu.ui.lostmode;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 在地图上画一条步行路线：起点、终点和路线
 */
public class WalkingRouteOverlay extends RouteLineOverlay<WalkingRouteLine> {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public int getLineColor() {
        // ARGB value with the same partial alpha as the driving line but a different colour.
        return 0xAA00A0FF;
    }
}
