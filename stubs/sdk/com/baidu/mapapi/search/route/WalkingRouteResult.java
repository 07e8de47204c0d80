// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): walking route plans.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

    List<WalkingRouteLine> routeLines;

    public WalkingRouteResult() {
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
