// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): a biking route result; the stand-in never plans biking routes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {

    public BikingRouteResult() {
    }
}
