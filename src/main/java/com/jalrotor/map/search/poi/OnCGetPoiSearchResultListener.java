/*
 * Single callback through which a CPoiSearch delivers each CPoiResult.
 */
package com.jalrotor.map.search.poi;

/**
 * POI检索结果监听器
 */
public interface OnCGetPoiSearchResultListener {

    void onGetPoiResult(CPoiResult result);
}
