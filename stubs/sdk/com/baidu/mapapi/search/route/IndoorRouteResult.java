// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): a indoor route result; the stand-in never plans indoor routes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {

    public IndoorRouteResult() {
    }
}
