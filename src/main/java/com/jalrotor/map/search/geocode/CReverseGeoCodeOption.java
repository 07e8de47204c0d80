/*
 * Request parameters for reverseGeoCode. The location is fixed at construction and never
 * null-checked, while the POI and async flags start false and can be changed afterwards through
 * their setters.
 */
package com.jalrotor.map.search.geocode;

import com.jalrotor.map.model.CLatLng;

/**
 * 逆地理编码参数
 */
public class CReverseGeoCodeOption {

    // 需要解析的位置
    private final CLatLng location;

    // 是否需要周边POI（用作地标）
    private boolean poiNeeded = false;

    // 是否异步请求
    private boolean requestAsync = false;

    public CReverseGeoCodeOption(CLatLng location) {
        this.location = location;
    }

    public CLatLng getLocation() {
        return location;
    }

    public boolean isPoiNeeded() {
        return poiNeeded;
    }

    public void setPoiNeeded(boolean poiNeeded) {
        this.poiNeeded = poiNeeded;
    }

    public boolean isRequestAsync() {
        return requestAsync;
    }

    public void setRequestAsync(boolean requestAsync) {
        this.requestAsync = requestAsync;
    }
}
