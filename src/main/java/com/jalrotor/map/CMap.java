/*
 * Gives the app one map contract independent of the Baidu or Google SDK. Event listeners and an
 * info-window adapter are set here. The add methods return wrappers for circles, markers,
 * polylines and polygons. Map type and layers are switched here, and the camera, projection and UI
 * settings are reached through their own objects. getNativeMap exposes the SDK object underneath.
 */
package com.jalrotor.map;

import android.view.View;

import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CCircle;
import com.jalrotor.map.model.CCircleOptions;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolygon;
import com.jalrotor.map.model.CPolygonOptions;
import com.jalrotor.map.model.CPolyline;
import com.jalrotor.map.model.CPolylineOptions;

/**
 * 地图
 */
public interface CMap {

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void setOnMapLoadedListener(OnMapLoadedListener listener);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMapLongClickListener(OnMapLongClickListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnPolylineClickListener(OnPolylineClickListener listener);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    CCircle addCircle(CCircleOptions options);

    CMarker addMarker(CMarkerOptions options);

    CPolyline addPolyline(CPolylineOptions options);

    CPolygon addPolygon(CPolygonOptions options);

    // 地图类型：1为普通图，2为卫星图
    int getMapType();

    /**
     * Uses the same 1 and 2 codes that getMapType returns; CMapOptions starts at 1.
     */
    void setMapType(int type);

    void setMyLocationEnabled(boolean enabled);

    boolean isMyLocationEnabled();

    void setBuildingsEnabled(boolean enabled);

    boolean isBuildingsEnabled();

    void stopAnimation();

    CCameraUpdater getCameraUpdater();

    CCameraPosition getCameraPosition();

    CProjection getProjection();

    CUiSettings getUiSettings();

    void clear();

    void destroy();

    void hideInfoWindow();

    // 获取底层的地图对象（BaiduMap或GoogleMap）
    Object getNativeMap();

    /**
     * 地图视角变化监听器
     */
    interface OnCameraChangeListener {
        /**
         * Whether this is called repeatedly while the camera moves is reported by
         * CMapApi.isSupportOnCameraChange.
         */
        void onCameraChange(CCameraPosition position);

        void onCameraChangeFinish(CCameraPosition position);
    }

    /**
     * 地图加载完成监听器
     */
    interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /**
     * 地图单击监听器
     */
    interface OnMapClickListener {
        void onMapClick(CLatLng latLng);
    }

    /**
     * 地图长按监听器
     */
    interface OnMapLongClickListener {
        void onMapLongClick(CLatLng latLng);
    }

    /**
     * 标注点击监听器
     */
    interface OnMarkerClickListener {
        boolean onMarkerClick(CMarker marker);
    }

    /**
     * 折线点击监听器
     */
    interface OnPolylineClickListener {
        boolean onPolylineClick(CPolyline polyline);
    }

    /**
     * 信息窗口内容提供者
     */
    interface InfoWindowAdapter {
        /**
         * BaiduMarkerImpl asks for a whole window first and falls back to getInfoContents when it
         * gets null; if both return null, no window is shown.
         */
        View getInfoWindow(CMarker marker);

        View getInfoContents(CMarker marker);
    }

    /**
     * 信息窗口点击监听器
     */
    interface OnInfoWindowClickListener {
        /**
         * In BaiduMarkerImpl this fires on a click on the view the adapter returned, and only if
         * the listener was given to the marker before showInfoWindow.
         */
        void onInfoWindowClick(CMarker marker);
    }
}
