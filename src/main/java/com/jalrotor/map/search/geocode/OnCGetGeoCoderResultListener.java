/*
 * Callbacks for a CGeoCoder: one for forward geocode results, one for reverse.
 */
package com.jalrotor.map.search.geocode;

/**
 * 地理编码结果监听器
 */
public interface OnCGetGeoCoderResultListener {

    void onGetGeoCodeResult(CGeoCodeResult result);

    void onGetReverseGeoCodeResult(CReverseGeoCodeResult result);
}
