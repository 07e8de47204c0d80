/*
 * Reverse geocoding service whose results reach only the listener set through
 * setOnGetGeoCodeResultListener; destroy ends its use.
 */
package com.jalrotor.map.search.geocode;

/**
 * 地理编码服务，结果通过监听器异步返回
 */
public interface CGeoCoder {

    void setOnGetGeoCodeResultListener(OnCGetGeoCoderResultListener listener);

    void reverseGeoCode(CReverseGeoCodeOption option);

    void destroy();
}
