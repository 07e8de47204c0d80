// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): details of one POI.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    public PoiDetailResult() {
    }
}
