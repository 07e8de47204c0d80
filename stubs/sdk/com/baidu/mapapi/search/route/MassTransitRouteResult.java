// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): a masstransit route result; the stand-in never plans masstransit routes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {

    public MassTransitRouteResult() {
    }
}
