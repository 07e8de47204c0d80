/*
 * Adapts a native GoogleMap to the CMap interface. Each listener setter wraps the caller's
 * listener in a native callback that converts arguments through DataConvertor. Each overlay method
 * converts the options, adds the native overlay and wraps it. Markers and polylines are kept in
 * maps keyed by native id, so click and info-window callbacks can turn a native object back into
 * the wrapper that addMarker or addPolyline returned. Marker icons are cached by descriptor id.
 * The camera updater, projection and UI settings wrappers are built on first use and reused, and
 * clear and destroy drop the marker registry and icon cache along with the native overlays.
 */
package com.jalrotor.map.impl.google;

import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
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
import com.jalrotor.map.CCameraUpdater;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CProjection;
import com.jalrotor.map.CUiSettings;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.impl.google.model.GoogleCircleImpl;
import com.jalrotor.map.impl.google.model.GoogleMarkerImpl;
import com.jalrotor.map.impl.google.model.GooglePolygonImpl;
import com.jalrotor.map.impl.google.model.GooglePolylineImpl;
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

/**
 * GoogleMap的实现
 */
public class GoogleMapImpl implements CMap {

    private static final String logTag = GoogleMapImpl.class.getSimpleName();


    /**
     * Filled by addMarker and read by the marker-click and info-window callbacks and by
     * hideInfoWindow; clear empties it.
     */
    private Map<String, GoogleMarkerImpl> markerImpls = new HashMap<>();
    /**
     * Filled by addPolyline and read through getPolylineImpl when a polyline is clicked.
     */
    private Map<String, GooglePolylineImpl> polylineImpls = new HashMap<>();
    /**
     * Keyed by CBitmapDescriptor id, so markers that share an icon reuse one native descriptor.
     */
    private Map<String, BitmapDescriptor> bitmapDescriptorCache = new HashMap<>();

    private GoogleMap googleMap = null;
    private CCameraUpdater cameraUpdater = null;
    private GoogleProjectionImpl projection = null;
    private CUiSettings uiSettings = null;

    /**
     * 构造函数
     *
     * @param googleMap GoogleMap对象
     */
    public GoogleMapImpl(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        // Passing null to the native setter removes any wrapper installed earlier; the other
        // listener setters follow the same pattern.
        if (null == listener) {
            googleMap.setOnCameraChangeListener(null);
        } else {
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // One native callback drives both listener methods with the same converted
                    // position, so onCameraChangeFinish always follows onCameraChange immediately.
                    CCameraPosition position = DataConvertor.toCameraPosition(cameraPosition);
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            });
        }
    }

    @Override
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (null == listener) {
            googleMap.setOnMapLoadedCallback(null);
        } else {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    @Override
    public void setOnMapClickListener(final OnMapClickListener listener) {
        if (null == listener) {
            googleMap.setOnMapClickListener(null);
        } else {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    listener.onMapClick(DataConvertor.toLatLng(latLng));
                }
            });
        }
    }


    @Override
    public void setOnMapLongClickListener(final OnMapLongClickListener listener) {
        if (null == listener) {
            googleMap.setOnMapLongClickListener(null);
        } else {
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    listener.onMapLongClick(DataConvertor.toLatLng(latLng));
                }
            });
        }
    }

    @Override
    public void setOnMarkerClickListener(CMap.OnMarkerClickListener listener) {
        final CMap.OnMarkerClickListener markerClickListener = listener;
        if (null == listener) {
            googleMap.setOnMarkerClickListener(null);
        } else {
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    String id = marker.getId();
                    GoogleMarkerImpl markerImpl = getMarkerImpl(id);
                    if (null == markerImpl) {
                        // Returning true tells the library the click is consumed. For a marker not
                        // registered through addMarker, this suppresses the default camera move
                        // and info window, and the caller's listener is not called.
                        return true;
                    }
                    // The caller's return value is passed back with the same meaning: true
                    // consumes the click.
                    return markerClickListener.onMarkerClick(markerImpl);

                }
            });
        }

    }

    @Override
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        final OnPolylineClickListener polylineClickListener = listener;
        if (null == listener) {
            googleMap.setOnPolylineClickListener(null);
        } else {
            googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                @Override
                public void onPolylineClick(Polyline polyline) {
                    GooglePolylineImpl polylineImpl = getPolylineImpl(polyline);
                    if (null == polylineImpl) {
                        // A polyline that can't be resolved is only logged, and the listener is
                        // not called.
                        MapLogger.warn(logTag, "onPolylineClick无法获得GooglePolylineImpl");
                    } else {
                        polylineClickListener.onPolylineClick(polylineImpl);
                    }
                }
            });
        }
    }

    /**
     * Looks up the wrapper by native marker id. It logs an error and returns null when the id is
     * empty or isn't in markerImpls, either because addMarker never registered it or because clear
     * removed it.
     */
    private GoogleMarkerImpl getMarkerImpl(String id) {
        GoogleMarkerImpl markerImpl = null;
        if (TextUtils.isEmpty(id)) {
            MapLogger.error(logTag, "不能从getExtraInfo中得到Marker的id，无法执行Marker的相关操作");
        } else {
            markerImpl = markerImpls.get(id);
            if (null == markerImpl) {
                MapLogger.error(logTag, "不能得到id为" + id + "对应的CMarker对象，无法执行Marker的相关操作");
            }
        }
        return markerImpl;
    }

    /**
     * Same lookup for polylines, which also accepts a null polyline; any miss is logged and yields
     * null.
     */
    private GooglePolylineImpl getPolylineImpl(Polyline polyline) {
        GooglePolylineImpl result = null;
        if (null == polyline || TextUtils.isEmpty(polyline.getId())) {
            MapLogger.error(logTag, "不能得到Polyline的id，无法执行Polyline相关的操作");
        } else {
            String id = polyline.getId();
            result = polylineImpls.get(id);
            if (null == result) {
                MapLogger.error(logTag, "不能得到id为" + id + "对应的CPolyline对象，无法执行Polyline相关的操作");
            }
        }
        return result;
    }

    @Override
    public void setInfoWindowAdapter(final CMap.InfoWindowAdapter adapter) {
        // A null adapter restores the default window; otherwise a wrapper is installed. If
        // getInfoWindow returns null the library falls back to getInfoContents, and if both
        // return null it uses its default window.
        if (null == adapter) {
            googleMap.setInfoWindowAdapter(null);
            return;
        }
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                String id = marker.getId();
                GoogleMarkerImpl markerImpl = getMarkerImpl(id);
                if (null == markerImpl) {
                    return null;
                }
                return adapter.getInfoWindow(markerImpl);
            }

            @Override
            public View getInfoContents(Marker marker) {
                String id = marker.getId();
                GoogleMarkerImpl markerImpl = getMarkerImpl(id);
                if (null == markerImpl) {
                    return null;
                }
                return adapter.getInfoContents(markerImpl);
            }

        });
    }

    @Override
    public void setOnInfoWindowClickListener(final CMap.OnInfoWindowClickListener listener) {
        if (null == listener) {
            googleMap.setOnInfoWindowClickListener(null);
            return;
        }
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String id = marker.getId();
                GoogleMarkerImpl markerImpl = getMarkerImpl(id);
                // markerImpl is null when the lookup fails, and it is still passed on, so the
                // listener has to accept a null marker.
                listener.onInfoWindowClick(markerImpl);
            }

        });
    }

    @Override
    public CCircle addCircle(CCircleOptions circleOptions) {
        // The circle is returned wrapped but not registered, so no callback can map a native
        // circle back to this wrapper; polygons below work the same way.
        CircleOptions options = DataConvertor.fromCircleOptions(circleOptions);
        Circle circle = googleMap.addCircle(options);
        return new GoogleCircleImpl(circle);
    }

    @Override
    public CMarker addMarker(CMarkerOptions markerOptions) {
        MarkerOptions options = DataConvertor.fromMarkerOptions(markerOptions);
        // When an icon is given, the cached native descriptor is applied after conversion and
        // replaces any icon the converted options already carry.
        CBitmapDescriptor iconDescription = markerOptions.getIcon();
        if (null != iconDescription) {
            BitmapDescriptor descriptor = bitmapDescriptorCache.get(iconDescription.getId());
            MapLogger.debug(logTag, "get BitmapDescriptor(id=" + iconDescription.getId() + ") from cache ");
            // On a miss the descriptor is converted and stored. A null result is stored too, but
            // get returns null for it again, so conversion is retried for the next marker with
            // that id.
            if (null == descriptor) {
                MapLogger.debug(logTag, " no cache,create it ");
                descriptor = DataConvertor.fromBitmapDescriptor(iconDescription);
                bitmapDescriptorCache.put(iconDescription.getId(), descriptor);
            }

            if (null != descriptor) {
                options.icon(descriptor);
            }
        }


        Marker marker = googleMap.addMarker(options);
        GoogleMarkerImpl markerImpl = new GoogleMarkerImpl(marker);
        MapLogger.debug(logTag, "marker id is " + marker.getId());
        // Registering under the native id is what lets getMarkerImpl resolve this marker in the
        // click and info-window callbacks.
        markerImpls.put(marker.getId(), markerImpl);
        return markerImpl;
    }

    @Override
    public CPolyline addPolyline(CPolylineOptions polylineOptions) {
        PolylineOptions polylineOptions1 = DataConvertor.fromPolylineOptions(polylineOptions);
        Polyline polyline = googleMap.addPolyline(polylineOptions1);
        GooglePolylineImpl polylineImpl = new GooglePolylineImpl(polyline);
        // Stored under the wrapper's id, while getPolylineImpl looks up by the native polyline's
        // id, so GooglePolylineImpl.getId has to return the native id for clicks to resolve.
        polylineImpls.put(polylineImpl.getId(), polylineImpl);
        return polylineImpl;
    }

    @Override
    public CPolygon addPolygon(CPolygonOptions polygonOptions) {
        PolygonOptions polygonOptions1 = DataConvertor.fromPolygonOptions(polygonOptions);
        Polygon polygon = googleMap.addPolygon(polygonOptions1);
        return new GooglePolygonImpl(polygon);
    }

    @Override
    public int getMapType() {
        int type = googleMap.getMapType();
        // Map types are translated through DataConvertor in both directions, so callers use the
        // interface's constants rather than GoogleMap's.
        return DataConvertor.toMapType(type);
    }

    @Override
    public void setMapType(int type) {
        googleMap.setMapType(DataConvertor.fromMapType(type));
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // The library throws SecurityException when enabling this without location permission.
        googleMap.setMyLocationEnabled(enabled);
    }

    @Override
    public boolean isMyLocationEnabled() {
        return googleMap.isMyLocationEnabled();
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
        googleMap.setBuildingsEnabled(enabled);
    }

    @Override
    public boolean isBuildingsEnabled() {
        return googleMap.isBuildingsEnabled();
    }

    @Override
    public CCameraUpdater getCameraUpdater() {
        // Created on the first request and then reused.
        if (null == cameraUpdater) {
            cameraUpdater = new GoogleCameraUpdaterImpl(googleMap);
        }
        return cameraUpdater;
    }

    @Override
    public CCameraPosition getCameraPosition() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        return DataConvertor.toCameraPosition(cameraPosition);
    }

    @Override
    public CProjection getProjection() {
        // Returns null while the native map has no projection. The cached wrapper fetches
        // googleMap.getProjection on each use, so keeping one instance doesn't freeze an old
        // projection.
        if (null == googleMap.getProjection()) {
            return null;
        } else {
            if (null == projection) {
                projection = new GoogleProjectionImpl(googleMap);
            }
        }
        return projection;
    }

    @Override
    public CUiSettings getUiSettings() {
        // Built on first use around the native UiSettings and reused afterwards.
        if (null == this.uiSettings) {
            com.google.android.gms.maps.UiSettings googleUiSetting = googleMap.getUiSettings();
            this.uiSettings = new GoogleUiSettingsImpl(googleUiSetting);
        }
        return this.uiSettings;
    }

    @Override
    public void clear() {
        // hideInfoWindow iterates markerImpls, so it has to run before the registry is emptied.
        // The native clear then removes every marker, polyline, polygon and circle from the map.
        hideInfoWindow();
        markerImpls.clear();
        bitmapDescriptorCache.clear();
        googleMap.clear();
    }

    @Override
    public void destroy() {

        // Each marker wrapper is destroyed while it is still reachable; clear then empties the
        // registry and the native map.
        for (Map.Entry<String, GoogleMarkerImpl> entry : markerImpls.entrySet()) {
            GoogleMarkerImpl markerImpl = entry.getValue();
            if (null != markerImpl) {
                markerImpl.destroy();
            }
        }

        clear();
    }

    @Override
    public void stopAnimation() {
        googleMap.stopAnimation();
    }

    @Override
    public void hideInfoWindow() {
        // Only markers registered through addMarker are visited.
        for (Map.Entry<String, GoogleMarkerImpl> entry : markerImpls.entrySet()) {
            GoogleMarkerImpl markerImpl = entry.getValue();
            if (null != markerImpl) {
                markerImpl.hideInfoWindow();
            }
        }
    }

    @Override
    public Object getNativeMap() {
        // Exposes the underlying GoogleMap. Anything added directly through it bypasses the
        // registries above, so such markers won't resolve in click or info-window callbacks.
        return this.googleMap;
    }
}
