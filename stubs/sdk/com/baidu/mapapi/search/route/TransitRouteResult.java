// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): a transit route result; the stand-in never plans transit routes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {

    public TransitRouteResult() {
    }
}
