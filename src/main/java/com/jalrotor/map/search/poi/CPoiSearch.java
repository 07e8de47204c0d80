/*
 * City POI search service whose results come only through the listener set beforehand; destroy
 * ends its use.
 */
package com.jalrotor.map.search.poi;

/**
 * POI检索服务，结果通过监听器异步返回
 */
public interface CPoiSearch {

    void setOnGetPoiSearchResultListener(OnCGetPoiSearchResultListener listener);

    void searchInCity(CPoiCitySearchOption option);

    void destroy();
}
