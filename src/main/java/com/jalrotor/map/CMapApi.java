/*
 * A factory for one map service's components: map views with optional creation options, location
 * clients with optional options, geocoding, POI and suggestion searches, and distance utilities.
 * Callers get it from CMapApiFactory.create, so the service chosen there decides which
 * implementation each component gets.
 */
package com.jalrotor.map;

import android.content.Context;

import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.poi.CPoiSearch;
import com.jalrotor.map.search.sug.CSuggestionSearch;

/**
 * 一种地图服务的组件工厂
 */
public interface CMapApi {

    CMapView createMapView(Context context);

    CMapView createMapView(Context context, CMapOptions options);

    CLocationClient createLocationClient(Context context);

    CLocationClient createLocationClient(Context context, CLocationClientOption option);

    CGeoCoder createGeoCoder(Context context);

    CPoiSearch createPoiSearch(Context context);

    CSuggestionSearch createSuggestionSearch(Context context);

    CMapUtils createMapUtils();

    // 是否在视角变化过程中持续回调onCameraChange
    boolean isSupportOnCameraChange();
}
