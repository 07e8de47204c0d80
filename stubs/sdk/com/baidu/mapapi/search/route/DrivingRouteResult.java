// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): driving route plans.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

    List<DrivingRouteLine> routeLines;

    public DrivingRouteResult() {
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
