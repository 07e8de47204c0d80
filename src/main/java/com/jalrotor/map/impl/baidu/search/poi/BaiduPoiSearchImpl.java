/*
 * Adapts Baidu's PoiSearch to CPoiSearch. searchInCity converts the option through the Baidu
 * DataConvertor and starts a Baidu search. The listener set by setOnGetPoiSearchResultListener
 * converts each PoiResult into a CPoiResult for the caller, so it must be set before searching.
 * Only the plain POI list callback is forwarded; detail and indoor results are received and
 * ignored.
 */
package com.jalrotor.map.impl.baidu.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.jalrotor.map.impl.baidu.DataConvertor;
import com.jalrotor.map.search.poi.CPoiCitySearchOption;
import com.jalrotor.map.search.poi.CPoiItem;
import com.jalrotor.map.search.poi.CPoiResult;
import com.jalrotor.map.search.poi.CPoiSearch;
import com.jalrotor.map.search.poi.OnCGetPoiSearchResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于百度PoiSearch的城市内POI检索
 */
public class BaiduPoiSearchImpl implements CPoiSearch {

    /**
     * The one native PoiSearch for this instance; destroy releases it.
     */
    private PoiSearch poiSearch = null;

    public BaiduPoiSearchImpl() {
        poiSearch = PoiSearch.newInstance();
    }

    @Override
    public void setOnGetPoiSearchResultListener(final OnCGetPoiSearchResultListener listener) {
        // Null detaches the Baidu callback so the wrapper never calls a null listener.
        if (listener == null) {
            poiSearch.setOnGetPoiSearchResultListener(null);
            return;
        }
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                CPoiResult cResult = new CPoiResult();
                // A null result or any error code other than NO_ERROR reports failure, and no list
                // is attached.
                cResult.setSuccess(result != null && result.error == SearchResult.ERRORNO.NO_ERROR);
                // The POI list is attached only on success with a non-null list. A successful
                // search that returns no list leaves poiList unset rather than empty.
                if (cResult.isSuccess() && result.getAllPoi() != null) {
                    List<CPoiItem> items = new ArrayList<CPoiItem>();
                    for (PoiInfo info : result.getAllPoi()) {
                        // Each PoiInfo is converted by the Baidu DataConvertor, and Baidu's order
                        // is kept.
                        items.add(DataConvertor.toPoiItem(info));
                    }
                    cResult.setPoiList(items);
                }
                listener.onGetPoiResult(cResult);
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                // 不使用POI详情
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result) {
                // 不使用室内POI
            }
        });
    }

    @Override
    public void searchInCity(CPoiCitySearchOption option) {
        poiSearch.searchInCity(DataConvertor.fromPoiCitySearchOption(option));
    }

    @Override
    public void destroy() {
        poiSearch.destroy();
    }
}
