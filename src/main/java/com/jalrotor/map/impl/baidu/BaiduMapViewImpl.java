/*
 * Wraps a Baidu MapView as a CMapView. The view is created in the constructor, optionally with
 * options converted by DataConvertor, and a parent adds it through addTo. The CMap wrapper is
 * built on the first getMapAsync call. Child views can be placed at a screen point or at a
 * geographic position through Baidu MapViewLayoutParams. Resume, pause and destroy are forwarded
 * to the MapView, while create, low memory and save state only log.
 */
package com.jalrotor.map.impl.baidu;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.CMapViewLayoutParams;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.model.CLatLng;

public class BaiduMapViewImpl implements CMapView {
	private static final String TAG = BaiduMapViewImpl.class.getSimpleName();
	private MapView mapView = null;
	/**
	 * Built by the first getMapAsync call and reused afterwards, so all callers share one
	 * BaiduMapImpl and its overlay registry.
	 */
	private CMap map = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public BaiduMapViewImpl(Context context) {
		super();

		mapView = new MapView(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param options
	 */
	public BaiduMapViewImpl(Context context, CMapOptions options) {
		super();

		mapView = new MapView(context, DataConvertor.fromMapOptions(options));
	}

	@Override
	public void addTo(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
		parent.addView(mapView, layoutParams);
	}

	@Override
	public ViewGroup getMapViewGroup() {
		return mapView;
	}

	@Override
	public void addView(View child, CMapViewLayoutParams params, Point point) {
		MapViewLayoutParams.Builder builder = createLayoutParamsBuilder(params);
		// absoluteMode places the child at a fixed screen Point, so it does not follow map
		// panning.
		builder.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode);
		builder.point(point);
		mapView.addView(child, builder.build());
	}

	@Override
	public void addView(View child, CMapViewLayoutParams params, CLatLng ll) {
		MapViewLayoutParams.Builder builder = createLayoutParamsBuilder(params);
		// mapMode anchors the child to a geographic position, so it moves with the map.
		builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
		builder.position(DataConvertor.fromLatLng(ll));
		mapView.addView(child, builder.build());
	}

	@Override
	public void removeView(View view) {
		mapView.removeView(view);
	}

	@Override
	public CMap getMap() {
		// 在getMapAsync调用之前返回null
		return map;
	}

	@Override
	public void getMapAsync(OnCMapReadyCallback callback) {
		if (map == null) {
			map = new BaiduMapImpl(mapView.getMap());
		}

		// The callback runs synchronously inside this call, whether or not the map has finished
		// loading.
		callback.onMapReady(map);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MapLogger.debug(TAG, "do nothing");
	}

	@Override
	public void onResume() {
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
	}

	@Override
	public void onLowMemory() {
		MapLogger.debug(TAG, "do nothing");
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		MapLogger.debug(TAG, "do nothing");
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
	}

	/**
	 * Alignment is always set, so params must not be null. Width, height and yOffset are copied
	 * only when non-null, so Baidu's defaults apply otherwise.
	 */
	private MapViewLayoutParams.Builder createLayoutParamsBuilder(CMapViewLayoutParams params) {
		MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();

		builder.align(params.getAlignX(), params.getAlignY());
		if (params.getWidth() != null) {
			builder.width(params.getWidth());
		}

		if (params.getHeight() != null) {
			builder.height(params.getHeight());
		}

		if (params.getYOffset() != null) {
			builder.yOffset(params.getYOffset());
		}

		return builder;
	}
}
