// Stand-in for Google Play services maps (com.google.android.gms.maps): the map controller of a MapView. Nothing is rendered; it keeps
// the markers, polylines, polygons and circles, camera, settings and listeners it is given, works out camera moves
// and projections for real and passes taps on its view to the marker, polyline and map click listeners.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final MapView mapView;
    private final List<Object> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextId = 0;

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPolylineClickListener polylineClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindowView;

    GoogleMap(MapView mapView, GoogleMapOptions options) {
        this.mapView = mapView;
        this.mapType = options.mapType;
        uiSettings.setCompassEnabled(options.compassEnabled);
        uiSettings.setRotateGesturesEnabled(options.rotateGesturesEnabled);
        uiSettings.setScrollGesturesEnabled(options.scrollGesturesEnabled);
        uiSettings.setTiltGesturesEnabled(options.tiltGesturesEnabled);
        uiSettings.setZoomGesturesEnabled(options.zoomGesturesEnabled);
        uiSettings.setZoomControlsEnabled(options.zoomControlsEnabled);
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextId++), options, overlays);
        overlays.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + (nextId++), options, overlays);
        overlays.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + (nextId++), options, overlays);
        overlays.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("ci" + (nextId++), options, overlays);
        overlays.add(circle);
        return circle;
    }

    public void clear() {
        overlays.clear();
        infoWindowView = null;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** No animation is played: the camera takes its final place at once and the callback is told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Empty here: camera changes finish at once, so there is never an animation to stop and no
     * onCancel is called, as the library would do for a running one.
     */
    public void stopAnimation() {
    }

    private void changeCamera(CameraUpdate update) {
        CameraPosition next = update.apply(this, cameraPosition);
        cameraPosition = new CameraPosition(next.target, clampZoom(next.zoom), next.tilt, next.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, getWidth(), getHeight(), getDensity());
    }

    int getWidth() {
        return mapView.getWidth();
    }

    int getHeight() {
        return mapView.getHeight();
    }

    float getDensity() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here: no my-location dot or button appears, and a missing location
        // permission raises no SecurityException, as it does in the library.
        this.myLocationEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        this.buildingsEnabled = enabled;
    }

    // ---- listeners ----

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    /** Called once the map view has a size; at once (posted) if that has happened already. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (callback != null && getWidth() > 0 && getHeight() > 0) {
            mapView.post(() -> {
                if (mapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        this.polylineClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    // ---- events from the view ----

    void onViewSized() {
        if (mapLoadedCallback != null) {
            final OnMapLoadedCallback callback = mapLoadedCallback;
            mapView.post(() -> {
                if (mapLoadedCallback == callback) {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /** A tap at (x, y): the topmost visible marker within the slop, else a clickable polyline, else the map. */
    void onTap(int x, int y, int slop) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Object overlay = overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).isVisible()) {
                Marker marker = (Marker) overlay;
                Point p = projection.toScreenLocation(marker.getPosition());
                // A hit is judged by distance from the marker's point, not by the area of its icon
                // as on the library's map.
                if (Math.hypot(p.x - x, p.y - y) <= slop) {
                    boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                    if (!consumed) {
                        showInfoWindow(marker);
                        changeCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                    return;
                }
            }
        }
        if (polylineClickListener != null) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Object overlay = overlays.get(i);
                if (overlay instanceof Polyline && ((Polyline) overlay).isVisible() && ((Polyline) overlay).isClickable()
                        && near(((Polyline) overlay).getPoints(), projection, x, y, slop)) {
                    polylineClickListener.onPolylineClick((Polyline) overlay);
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    void onLongPress(int x, int y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /* builds the info window view through the adapter, as the SDK does when a marker's window opens */
    private void showInfoWindow(final Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() == null) {
            return;
        }
        // The default window (no adapter view) gets no click listener here, so onInfoWindowClick
        // never fires for it, unlike in the library.
        if (view != null && infoWindowClickListener != null) {
            view.setOnClickListener(v -> infoWindowClickListener.onInfoWindowClick(marker));
        }
        infoWindowView = view;
        marker.showInfoWindow();
    }

    private static boolean near(List<LatLng> points, Projection projection, int x, int y, int slop) {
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

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
