// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): an indoor POI search result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {

    public PoiIndoorResult() {
    }
}
