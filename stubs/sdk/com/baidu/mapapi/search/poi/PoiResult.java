// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search): a page of POI search results.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> poiList;

    public PoiResult() {
    }

    public List<PoiInfo> getAllPoi() {
        return poiList;
    }
}
