/*
 * Factory that returns the Baidu-backed versions of the library's map view, location client,
 * geocoder, POI search, suggestion search and map utilities. Only the map view and location client
 * constructors receive the Context; the three search implementations are built without it.
 */
package com.jalrotor.map.impl.baidu;

import android.content.Context;

import com.jalrotor.map.CMapApi;
import com.jalrotor.map.CMapConfig;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapUtils;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.impl.baidu.location.BaiduLocationClientImpl;
import com.jalrotor.map.impl.baidu.search.geocode.BaiduGeoCoderImpl;
import com.jalrotor.map.impl.baidu.search.poi.BaiduPoiSearchImpl;
import com.jalrotor.map.impl.baidu.search.sug.BaiduSuggestionSearchImpl;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.poi.CPoiSearch;
import com.jalrotor.map.search.sug.CSuggestionSearch;

public class BaiduMapApiImpl implements CMapApi {
	private CMapConfig config = null;
	
	public BaiduMapApiImpl(CMapConfig config) {
		this.config = config;
	}
	@Override
	public CMapView createMapView(Context context) {
		return new BaiduMapViewImpl(context);
	}

	@Override
	public CMapView createMapView(Context context, CMapOptions options) {
		return new BaiduMapViewImpl(context, options);
	}

	@Override
	public CLocationClient createLocationClient(Context context) {
		return new BaiduLocationClientImpl(context);
	}

	@Override
	public CLocationClient createLocationClient(Context context, CLocationClientOption options) {
		return new BaiduLocationClientImpl(context, options);
	}

	@Override
	public CGeoCoder createGeoCoder(Context context) {
		// The Context argument is not passed on; the geocoder is built with no arguments.
		return new BaiduGeoCoderImpl();
	}

	@Override
	public CPoiSearch createPoiSearch(Context context) {
		return new BaiduPoiSearchImpl();
	}

	@Override
	public CSuggestionSearch createSuggestionSearch(Context context) {
		return new BaiduSuggestionSearchImpl();
	}

	@Override
	public CMapUtils createMapUtils() {
		return new BaiduMapUtilsImpl();
	}

	@Override
	public boolean isSupportOnCameraChange() {
		// Reports true; BaiduMapImpl forwards Baidu map-status changes to onCameraChange while the
		// map moves and to onCameraChangeFinish when it stops.
		return true;
	}
}
