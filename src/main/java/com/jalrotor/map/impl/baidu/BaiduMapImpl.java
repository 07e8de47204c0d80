/*
 * Adapts a BaiduMap to the library's CMap interface. Listeners are wrapped in Baidu callbacks that
 * convert Baidu types with DataConvertor. Overlays are added through addOverlay and wrapped in
 * Baidu*Impl objects, and the camera updater, projection and UI settings are created on first use
 * and cached. Every overlay gets an "overlay_N" id from a per-instance counter. Markers and
 * polylines are kept in maps under that id, so click callbacks, which receive raw Baidu objects,
 * can find their wrapper from an id stored in the overlay's extra-info Bundle. Marker clicks also
 * manage info windows, showing one only when the listener leaves the click unconsumed and an
 * adapter is set.
 */
package com.jalrotor.map.impl.baidu;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalrotor.map.CCameraUpdater;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CProjection;
import com.jalrotor.map.CUiSettings;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.impl.baidu.model.BaiduCircleImpl;
import com.jalrotor.map.impl.baidu.model.BaiduMarkerImpl;
import com.jalrotor.map.impl.baidu.model.BaiduPolygonImpl;
import com.jalrotor.map.impl.baidu.model.BaiduPolylineImpl;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CCircle;
import com.jalrotor.map.model.CCircleOptions;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolygon;
import com.jalrotor.map.model.CPolygonOptions;
import com.jalrotor.map.model.CPolyline;
import com.jalrotor.map.model.CPolylineOptions;

import java.util.HashMap;
import java.util.Map;

public class BaiduMapImpl implements CMap {
	private static final String TAG = BaiduMapImpl.class.getSimpleName();
	/**
	 * Read and incremented only by generateOverlayId, so within one instance ids are never reused,
	 * even after clear().
	 */
	private int overlayCount = 0;
	/**
	 * Marker wrappers by overlay id; click handling looks wrappers up here, and hideInfoWindow and
	 * destroy walk every entry.
	 */
	private Map<String, BaiduMarkerImpl> markers = new HashMap<String, BaiduMarkerImpl>();
	private Map<String, BaiduPolylineImpl> polylines = new HashMap<String, BaiduPolylineImpl>();
	/**
	 * Icon cache keyed by CBitmapDescriptor id, so markers sharing one descriptor id convert the
	 * icon once and reuse the Baidu BitmapDescriptor.
	 */
	private Map<String, BitmapDescriptor> bitmapDescriptors = new HashMap<>();
	private BaiduMap baiduMap = null;
	private CCameraUpdater cameraUpdater = null;
	private BaiduProjectionImpl projection = null;
	private CUiSettings uiSettings = null;
	private InfoWindowAdapter infoWindowAdapter = null;
	private OnInfoWindowClickListener infoWindowClickListener = null;
	/**
	 * Marker from the most recent click that reached the listener; its info window is hidden when
	 * the next marker click arrives.
	 */
	private BaiduMarkerImpl lastClickedMarker = null;

	/**
	 * 构造函数
	 * 
	 * @param baiduMap
	 */
	public BaiduMapImpl(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	@Override
	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		// A null listener unregisters the Baidu callback instead of wrapping null.
		if (listener == null) {
			baiduMap.setOnMapStatusChangeListener(null);
		} else {
			baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				@Override
				public void onMapStatusChangeStart(MapStatus arg0) {
				}

				@Override
				public void onMapStatusChangeFinish(MapStatus status) {
					listener.onCameraChangeFinish(DataConvertor.toCameraPosition(status));
				}

				@Override
				public void onMapStatusChange(MapStatus status) {
					listener.onCameraChange(DataConvertor.toCameraPosition(status));
				}
			});
		}
	}

	@Override
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		if (listener == null) {
			baiduMap.setOnMapLoadedCallback(null);
		} else {
			baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					listener.onMapLoaded();
				}
			});
		}
	}

	@Override
	public void setOnMapClickListener(final OnMapClickListener listener) {
		if (listener == null) {
			baiduMap.setOnMapClickListener(null);
		} else {
			baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng arg0) {
					listener.onMapClick(DataConvertor.toLatLng(arg0));
				}

				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					// Baidu POI taps are not turned into onMapClick calls and are reported as
					// unhandled.
					return false;
				}
			});
		}

	}

	@Override
	public void setOnMapLongClickListener(final OnMapLongClickListener listener) {
		if (listener == null) {
			baiduMap.setOnMapLongClickListener(null);
		} else {
			baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng arg0) {
					listener.onMapLongClick(DataConvertor.toLatLng(arg0));
				}
			});
		}

	}

	@Override
	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		if (listener == null) {
			baiduMap.setOnMarkerClickListener(null);
		} else {
			baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					BaiduMarkerImpl markerImpl = getMarkerImpl(marker);

					// With no wrapper, for example a marker removed from the map by clear(), the
					// click is reported as consumed and the listener is never called.
					if (markerImpl == null)
						return true;

					// The listener runs first; a false result means the click was not consumed and
					// an info window may be shown.
					boolean result = listener.onMarkerClick(markerImpl);
					// The previous marker's window is hidden even when the same marker is clicked
					// again; it is reopened just below if the conditions still hold.
					if (lastClickedMarker != null) {
						lastClickedMarker.hideInfoWindow();
					}
					lastClickedMarker = markerImpl;
					// 事件未被消费时显示信息窗口
					if (!result && infoWindowAdapter != null) {
						// The current adapter and click listener are applied again at click time,
						// so an adapter set after addMarker still takes effect.
						markerImpl.setInfoWindow(infoWindowAdapter, infoWindowClickListener);
						markerImpl.showInfoWindow();
					}

					return result;
				}
			});
		}
	}

	@Override
	public void setOnPolylineClickListener(final OnPolylineClickListener listener) {
		if (listener == null) {
			baiduMap.setOnPolylineClickListener(null);
		} else {
			baiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
				@Override
				public boolean onPolylineClick(Polyline polyline) {
					BaiduPolylineImpl polylineImpl = getPolylineImpl(polyline);
					// As with markers, a polyline with no registered wrapper consumes the click
					// without calling the listener.
					if (polylineImpl == null)
						return true;

					return listener.onPolylineClick(polylineImpl);
				}
			});
		}
	}

	/**
	 * Reads the id stored under "__marker_id" in the marker's extra info and looks it up in
	 * markers; a missing Bundle, an empty id or an unknown id logs an error and returns null.
	 */
	private BaiduMarkerImpl getMarkerImpl(Marker marker) {
		BaiduMarkerImpl markerImpl = null;

		String markerId = null;
		Bundle extraInfo = marker.getExtraInfo();
		if (extraInfo != null) {
			markerId = extraInfo.getString("__marker_id");
		}

		if (TextUtils.isEmpty(markerId)) {
			MapLogger.error(TAG, "不能从getExtraInfo中得到Marker的id，无法执行Marker相关的操作");
		} else {
			markerImpl = markers.get(markerId);
			if (markerImpl == null) {
				MapLogger.error(TAG, "不能得到id为" + markerId + "对应的CMarker对象，无法执行Marker相关的操作");
			}
		}

		return markerImpl;
	}

	/**
	 * Same lookup as getMarkerImpl, using the "__polyline_id" key and the polylines map.
	 */
	private BaiduPolylineImpl getPolylineImpl(Polyline polyline) {
		BaiduPolylineImpl polylineImpl = null;

		String polylineId = null;
		Bundle extraInfo = polyline.getExtraInfo();
		if (extraInfo != null) {
			polylineId = extraInfo.getString("__polyline_id");
		}

		if (TextUtils.isEmpty(polylineId)) {
			MapLogger.error(TAG, "不能从getExtraInfo中得到Polyline的id，无法执行Polyline相关的操作");
		} else {
			polylineImpl = polylines.get(polylineId);
			if (polylineImpl == null) {
				MapLogger.error(TAG, "不能得到id为" + polylineId + "对应的CPolyline对象，无法执行Polyline相关的操作");
			}
		}

		return polylineImpl;
	}

	@Override
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		// Existing markers keep the adapter they were created with until they are clicked, when
		// the click handler applies this value.
		infoWindowAdapter = adapter;
	}

	@Override
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	@Override
	public CCircle addCircle(CCircleOptions options) {
		String id = generateOverlayId();

		CircleOptions circleOptions = DataConvertor.fromCircleOptions(options);
		Circle c = (Circle) baiduMap.addOverlay(circleOptions);

		// Circles, like polygons, are not stored in a map, so no click lookup can resolve them.
		return new BaiduCircleImpl(c, id);
	}

	@Override
	public CMarker addMarker(CMarkerOptions options) {
		String id = generateOverlayId();

		MarkerOptions markerOptions = DataConvertor.fromMarkerOptions(options);
		CBitmapDescriptor cicon = options.getIcon();
		if (cicon != null) {
			// Example: two markers whose icon has id "a": the first misses, converts and stores
			// the result; the second reuses it. A null conversion is stored as null, so the next
			// lookup misses and converts again.
			BitmapDescriptor icon = bitmapDescriptors.get(cicon.getId());
			MapLogger.debug(TAG, "get BitmapDescriptor(id=" + cicon.getId() + ") from cache ");
			if (icon == null) {
				MapLogger.debug(TAG, " no cache,create it ");
				icon = DataConvertor.fromBitmapDescriptor(cicon);
				bitmapDescriptors.put(cicon.getId(), icon);
			}
			// The icon on markerOptions is replaced only when a Baidu descriptor was found or
			// created.
			if (icon != null) {
				markerOptions.icon(icon);
			}
		}
		Marker m = (Marker) baiduMap.addOverlay(markerOptions);

		BaiduMarkerImpl markerImpl = new BaiduMarkerImpl(baiduMap, m, options, id);
		markerImpl.setInfoWindow(infoWindowAdapter, infoWindowClickListener);
		// Registering the wrapper is what lets getMarkerImpl resolve later clicks on this marker.
		markers.put(id, markerImpl);

		return markerImpl;
	}

	@Override
	public CPolyline addPolyline(CPolylineOptions options) {
		String id = generateOverlayId();

		PolylineOptions polylineOptions = DataConvertor.fromPolylineOptions(options);
		Polyline p = (Polyline) baiduMap.addOverlay(polylineOptions);

		BaiduPolylineImpl polylineImpl = new BaiduPolylineImpl(p, id);
		// Registered so getPolylineImpl can resolve clicks on this polyline.
		polylines.put(id, polylineImpl);

		return polylineImpl;
	}

	@Override
	public CPolygon addPolygon(CPolygonOptions options) {
		String id = generateOverlayId();

		PolygonOptions polygonOptions = DataConvertor.fromPolygonOptions(options);
		Polygon p = (Polygon) baiduMap.addOverlay(polygonOptions);

		return new BaiduPolygonImpl(p, id);
	}

	@Override
	public int getMapType() {
		return DataConvertor.toMapType(baiduMap.getMapType());
	}

	@Override
	public void setMapType(int type) {
		baiduMap.setMapType(DataConvertor.fromMapType(type));
	}

	@Override
	public void setMyLocationEnabled(boolean enabled) {
		baiduMap.setMyLocationEnabled(enabled);
	}

	@Override
	public boolean isMyLocationEnabled() {
		return baiduMap.isMyLocationEnabled();
	}

	@Override
	public void setBuildingsEnabled(boolean enabled) {
		baiduMap.setBuildingsEnabled(enabled);
	}

	@Override
	public boolean isBuildingsEnabled() {
		return baiduMap.isBuildingsEnabled();
	}

	@Override
	public void stopAnimation() {
		// do nothing
	}

	@Override
	public CCameraUpdater getCameraUpdater() {
		// Created on first request; later calls return the same updater bound to the same
		// BaiduMap.
		if (cameraUpdater == null) {
			cameraUpdater = new BaiduCameraUpdaterImpl(baiduMap);
		}

		return cameraUpdater;
	}

	@Override
	public CCameraPosition getCameraPosition() {
		return DataConvertor.toCameraPosition(baiduMap.getMapStatus());
	}

	@Override
	public CProjection getProjection() {
		// Returns null while Baidu has no projection yet; once one exists, a single
		// BaiduProjectionImpl is created and reused.
		return baiduMap.getProjection() == null ? null
				: projection != null ? projection : (projection = new BaiduProjectionImpl(baiduMap));
	}

	@Override
	public CUiSettings getUiSettings() {
		if (uiSettings == null) {
			uiSettings = new BaiduUiSettingsImpl(baiduMap.getUiSettings());
		}

		return uiSettings;
	}

	@Override
	public void clear() {
		// Emptying markers together with the Baidu overlays means clicks can no longer resolve old
		// marker ids.
		markers.clear();
		baiduMap.clear();
	}

	@Override
	public void destroy() {
		// Each marker wrapper is destroyed before clear() runs, because clear() drops the
		// references held in markers.
		for (Map.Entry<String, BaiduMarkerImpl> entry : markers.entrySet()) {
			BaiduMarkerImpl baiduMarkerImpl = entry.getValue();
			if (baiduMarkerImpl != null) {
				baiduMarkerImpl.destroy();
			}
		}

		clear();
	}

	/**
	 * 隐藏信息窗口
	 */
	@Override
	public void hideInfoWindow() {
		for (Map.Entry<String, BaiduMarkerImpl> entry : markers.entrySet()) {
			BaiduMarkerImpl baiduMarkerImpl = entry.getValue();
			if (baiduMarkerImpl != null) {
				baiduMarkerImpl.hideInfoWindow();
			}
		}
	}

	@Override
	public Object getNativeMap() {
		return baiduMap;
	}

	private String generateOverlayId() {
		// The first call returns "overlay_0" and leaves the counter at 1; the next returns
		// "overlay_1".
		String id = "overlay_" + overlayCount;
		++overlayCount;

		return id;
	}
}
