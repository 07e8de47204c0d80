// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map controller of a MapView. Nothing is rendered; it keeps
// the overlays, camera, settings and listeners it is given, works out camera changes and projections for real,
// and passes taps on its view to the marker, polyline and map click listeners. Once the view has a size, each change
// drawn (overlays added or removed, camera moved) is reported as a finished render, as the SDK does after a frame.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();

    private MapStatus mapStatus;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;
    private boolean loaded;
    private volatile boolean renderPending;

    private OnMapStatusChangeListener mapStatusChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMapDrawFrameCallback mapDrawFrameCallback;
    private OnMapRenderCallback mapRenderCallback;
    private OnMapTouchListener mapTouchListener;

    BaiduMap(MapView mapView, MapStatus initialStatus) {
        this.mapView = mapView;
        this.mapStatus = initialStatus;
    }

    // ---- overlays ----

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        rendered();
        return overlay;
    }

    /** The overlays on the map, in drawing order (a copy). */
    public final List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    final void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        rendered();
    }

    final void bringToTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
        }
    }

    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
        rendered();
    }

    public final void showInfoWindow(InfoWindow infoWindow) {
        // The window is only stored and nothing here reads or draws it, whereas the SDK shows the
        // window's view on the map.
        this.infoWindow = infoWindow;
    }

    public final void hideInfoWindow() {
        this.infoWindow = null;
    }

    // ---- camera ----

    public final MapStatus getMapStatus() {
        return mapStatus;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        // The SDK reports the camera's moves while an animation runs; here the status listener
        // gets start, one change and finish before this call returns.
        changeStatus(update);
    }

    /** No animation is played: the camera takes its final place at once. */
    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        MapStatus target = update.apply(this, mapStatus);
        MapStatus next = new MapStatus(target.target != null ? target.target : mapStatus.target,
                clampZoom(Float.isNaN(target.zoom) ? mapStatus.zoom : target.zoom), target.rotate, target.overlook);
        OnMapStatusChangeListener listener = mapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(mapStatus);
        }
        mapStatus = next;
        if (listener != null) {
            listener.onMapStatusChange(next);
            listener.onMapStatusChangeFinish(next);
        }
        rendered();
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public final Projection getProjection() {
        return new Projection(this);
    }

    final int getWidth() {
        return mapView.getWidth();
    }

    final int getHeight() {
        return mapView.getHeight();
    }

    // ---- settings ----

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public final boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        this.buildingsEnabled = enabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    // ---- listeners ----

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.mapStatusChangeListener = listener;
    }

    /** Called once the map view has a size; at once (posted) if that has happened already. */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(() -> {
                if (mapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    /** Adds a marker click listener; null removes them all. */
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener == null) {
            markerClickListeners.clear();
        } else if (!markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public final void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) {
        this.polylineClickListener = listener;
    }

    public final void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
        // Kept but never called here, since no frames are drawn, whereas the SDK calls it on its
        // GL thread for each frame it draws.
        this.mapDrawFrameCallback = callback;
    }

    public final void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        this.mapRenderCallback = callback;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        this.mapTouchListener = listener;
    }

    // ---- events from the view ----

    final void onViewSized() {
        if (loaded) {
            return;
        }
        loaded = true;
        handler.post(() -> {
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        });
        rendered();
    }

    /** Reports one finished render for the changes made until it runs (from any thread); none before the view is sized. */
    private void rendered() {
        if (!loaded || renderPending) {
            return;
        }
        renderPending = true;
        handler.post(() -> {
            renderPending = false;
            if (mapRenderCallback != null) {
                mapRenderCallback.onMapRenderFinished();
            }
        });
    }

    final void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    /** A tap at (x, y): the topmost visible marker within the touch slop, else a polyline, else the map. */
    final void onTap(int x, int y, int slop) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.visible) {
                Point p = projection.toScreenLocation(((Marker) overlay).position);
                if (Math.hypot(p.x - x, p.y - y) <= slop) {
                    for (OnMarkerClickListener listener : new ArrayList<>(markerClickListeners)) {
                        if (listener.onMarkerClick((Marker) overlay)) {
                            break;
                        }
                    }
                    return;
                }
            }
        }
        if (polylineClickListener != null) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = overlays.get(i);
                if (overlay instanceof Polyline && overlay.visible && near((Polyline) overlay, projection, x, y, slop)) {
                    polylineClickListener.onPolylineClick((Polyline) overlay);
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    final void onLongPress(int x, int y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    private static boolean near(Polyline polyline, Projection projection, int x, int y, int slop) {
        List<LatLng> points = polyline.points;
        for (int i = 0; i + 1 < points.size(); i++) {
            Point a = projection.toScreenLocation(points.get(i));
            Point b = projection.toScreenLocation(points.get(i + 1));
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len2));
            if (Math.hypot(a.x + t * dx - x, a.y + t * dy - y) <= slop) {
                return true;
            }
        }
        return false;
    }

    // ---- listener types ----

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(javax.microedition.khronos.opengles.GL10 gl, MapStatus status);
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
