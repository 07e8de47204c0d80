/*
 * Factory that hands out the Google-backed version of each map service: map views, location
 * clients, geocoder, POI and suggestion search, and distance utilities. Every create call builds a
 * new object. Only the geocoder takes data from the stored configuration, which is its server key.
 * It also reports that separate camera-change events aren't supported, which matches GoogleMapImpl
 * reporting each camera change as finished at once.
 */
package com.jalrotor.map.impl.google;

import android.content.Context;

import com.jalrotor.map.CMapApi;
import com.jalrotor.map.CMapConfig;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapUtils;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.impl.google.location.GoogleLocationClientImpl;
import com.jalrotor.map.impl.google.search.geocode.GoogleGeoCoderImpl;
import com.jalrotor.map.impl.google.search.poi.GooglePoiSearchImpl;
import com.jalrotor.map.impl.google.search.sug.GoogleSuggestionSearchImpl;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.poi.CPoiSearch;
import com.jalrotor.map.search.sug.CSuggestionSearch;

/**
 * 谷歌接口的实现
 */
public class GoogleMapApiImpl implements CMapApi {

    /**
     * Read only by createGeoCoder, which takes its server key from it. A null config is accepted
     * here, but createGeoCoder then throws a NullPointerException.
     */
    private CMapConfig mapConfig = null;

    public GoogleMapApiImpl(CMapConfig mapConfig) {
        this.mapConfig = mapConfig;
    }

    @Override
    public CMapView createMapView(Context context) {
        return new GoogleMapViewImpl(context);
    }

    @Override
    public CMapView createMapView(Context context, CMapOptions mapOptions) {
        return new GoogleMapViewImpl(context, mapOptions);
    }

    @Override
    public CLocationClient createLocationClient(Context context) {
        return new GoogleLocationClientImpl(context);
    }

    @Override
    public CLocationClient createLocationClient(Context context, CLocationClientOption locationClientOption) {
        return new GoogleLocationClientImpl(context, locationClientOption);
    }

    @Override
    public CGeoCoder createGeoCoder(Context context) {
        return new GoogleGeoCoderImpl(context, mapConfig.getServerKey());
    }

    @Override
    public CPoiSearch createPoiSearch(Context context) {
        return new GooglePoiSearchImpl(context);
    }

    @Override
    public CSuggestionSearch createSuggestionSearch(Context context) {
        return new GoogleSuggestionSearchImpl(context);
    }


    @Override
    public CMapUtils createMapUtils() {
        return new GoogleMapUtilsImpl();
    }

    /**
     * False because GoogleMapImpl fires onCameraChange and onCameraChangeFinish together from one
     * native callback, so callers can't tell a camera movement from its end.
     */
    @Override
    public boolean isSupportOnCameraChange() {
        return false;
    }
}
