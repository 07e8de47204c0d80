/*
 * Converts between the library's map-neutral types (map options, coordinates, camera positions,
 * overlay options and location options) and the Google Maps and Android location types, using
 * static methods that hold no state. The Google implementations call these on the way into the map
 * and on the way back to callers. fromLatLng is the building block that the list, camera and
 * overlay conversions reuse, and it maps null to null. Marker icons are converted separately by
 * fromBitmapDescriptor and are not part of fromMarkerOptions.
 */
package com.jalrotor.map.impl.google;

import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CCircleOptions;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolygonOptions;
import com.jalrotor.map.model.CPolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据转换器（谷歌）
 */
public class DataConvertor {

    /**
     * 转换CMapOptions；谷歌地图没有比例尺和俯视手势，俯视对应tilt手势
     */
    public static GoogleMapOptions fromMapOptions(CMapOptions options) {
        GoogleMapOptions option = new GoogleMapOptions();
        option.compassEnabled(options.getCompassEnabled());
        // The library's map type code is translated rather than passed through as a Google
        // constant.
        option.mapType(fromMapType(options.getMapType()));
        option.rotateGesturesEnabled(options.getRotateGesturesEnabled());
        option.scrollGesturesEnabled(options.getScrollGesturesEnabled());
        option.tiltGesturesEnabled(options.getOverlookingGesturesEnabled());
        option.zoomGesturesEnabled(options.getZoomGesturesEnabled());
        option.zoomControlsEnabled(options.getZoomControlsEnabled());
        return option;
    }

    /**
     * 转换地图类型：2为卫星图，其余为普通图
     */
    public static int fromMapType(int mapType) {
        // For example, 2 gives MAP_TYPE_SATELLITE, while 1, 0 or any other code gives
        // MAP_TYPE_NORMAL, so unknown codes fall back to a normal map.
        return mapType == 2 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
    }

    /**
     * 转换地图类型：1为普通图，2为卫星图，其余为0
     */
    public static int toMapType(int mapType) {
        // Not an exact inverse of fromMapType. Hybrid, terrain and none all map to 0, and
        // fromMapType(0) yields a normal map, so the round trip goes 0 → normal → 1.
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                return 1;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return 2;
            default:
                return 0;
        }
    }

    public static LatLng fromLatLng(CLatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    public static CLatLng toLatLng(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new CLatLng(latLng.latitude, latLng.longitude);
    }

    public static CCameraPosition toCameraPosition(CameraPosition position) {
        // The target goes through toLatLng, so a null target stays null. The position itself must
        // not be null.
        return new CCameraPosition(toLatLng(position.target), position.zoom, position.tilt, position.bearing);
    }

    public static CameraPosition fromCameraPosition(CCameraPosition position) {
        // The position must not be null; its target is converted with fromLatLng.
        return new CameraPosition(fromLatLng(position.target), position.zoom, position.tilt, position.bearing);
    }

    /**
     * 转换CBitmapDescriptor，未知的方法返回null
     */
    public static BitmapDescriptor fromBitmapDescriptor(CBitmapDescriptor bitmapDescriptor) {
        BitmapDescriptor descriptor = null;
        // The method string decides which factory is called and what getValue must hold. Asset,
        // file and path methods take its toString, METHOD_BITMAP needs a Bitmap, and
        // METHOD_RESOURCE needs an Integer resource id. Any other type makes the cast throw
        // ClassCastException.
        String method = bitmapDescriptor.getMethod();
        if (CBitmapDescriptor.METHOD_ASSET.equals(method)) {
            descriptor = BitmapDescriptorFactory.fromAsset(bitmapDescriptor.getValue().toString());
        } else if (CBitmapDescriptor.METHOD_FILE.equals(method)) {
            descriptor = BitmapDescriptorFactory.fromFile(bitmapDescriptor.getValue().toString());
        } else if (CBitmapDescriptor.METHOD_PATH.equals(method)) {
            descriptor = BitmapDescriptorFactory.fromPath(bitmapDescriptor.getValue().toString());
        } else if (CBitmapDescriptor.METHOD_BITMAP.equals(method)) {
            descriptor = BitmapDescriptorFactory.fromBitmap((Bitmap) bitmapDescriptor.getValue());
        } else if (CBitmapDescriptor.METHOD_RESOURCE.equals(method)) {
            descriptor = BitmapDescriptorFactory.fromResource((Integer) bitmapDescriptor.getValue());
        }
        return descriptor;
    }

    /**
     * 转换CMarkerOptions（图标由调用方单独设置）
     */
    public static MarkerOptions fromMarkerOptions(CMarkerOptions markerOptions) {
        MarkerOptions options = new MarkerOptions();
        // The position goes through fromLatLng, so a null position leaves a null LatLng in the
        // options.
        options.position(fromLatLng(markerOptions.getPosition()));
        options.anchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        options.infoWindowAnchor(markerOptions.getInfoWindowAnchorU(), markerOptions.getInfoWindowAnchorV());
        options.draggable(markerOptions.isDraggable());
        options.visible(markerOptions.isVisible());
        options.title(markerOptions.getTitle());
        return options;
    }

    /**
     * 转换CPolylineOptions；必须可点击，否则谷歌地图不回调折线点击
     */
    public static PolylineOptions fromPolylineOptions(CPolylineOptions polylineOptions) {
        PolylineOptions options = new PolylineOptions();
        options.addAll(fromLatLngs(polylineOptions.getPoints()));
        options.color(polylineOptions.getColor());
        options.width(polylineOptions.getWidth());
        options.zIndex(polylineOptions.getZIndex());
        options.visible(polylineOptions.isVisible());
        options.clickable(true);
        return options;
    }

    public static PolygonOptions fromPolygonOptions(CPolygonOptions polygonOptions) {
        PolygonOptions options = new PolygonOptions();
        // The points go through fromLatLngs, so a null list gives a polygon with no vertices
        // instead of failing.
        options.addAll(fromLatLngs(polygonOptions.getPoints()));
        options.fillColor(polygonOptions.getFillColor());
        options.strokeColor(polygonOptions.getStrokeColor());
        options.strokeWidth(polygonOptions.getStrokeWidth());
        options.zIndex(polygonOptions.getZIndex());
        options.visible(polygonOptions.isVisible());
        return options;
    }

    public static CircleOptions fromCircleOptions(CCircleOptions circleOptions) {
        CircleOptions options = new CircleOptions();
        options.center(fromLatLng(circleOptions.getCenter()));
        // Radius, colors, width and z-index are copied without any unit or range change, so
        // CCircleOptions values must already be in the units Google's CircleOptions expects.
        options.radius(circleOptions.getRadius());
        options.fillColor(circleOptions.getFillColor());
        options.strokeColor(circleOptions.getStrokeColor());
        options.strokeWidth(circleOptions.getStrokeWidth());
        options.zIndex(circleOptions.getZIndex());
        options.visible(circleOptions.isVisible());
        return options;
    }

    /**
     * 转换CLocationClientOption
     */
    public static LocationRequest fromLocationClientOption(CLocationClientOption clientOption) {
        LocationRequest request = new LocationRequest();
        // Priority and intervals are passed through unchanged, so CLocationClientOption must hold
        // LocationRequest's own priority constants and millisecond intervals.
        request.setPriority(clientOption.getPriority());
        request.setInterval(clientOption.getInterval());
        request.setFastestInterval(clientOption.getFastestInterval());
        request.setSmallestDisplacement(clientOption.getSmallestDisplacement());
        return request;
    }

    /**
     * 转换Location，速度、精度、方向和海拔只在有值时设置
     */
    public static CLocation toLocation(Location location) {
        CLocation loc = new CLocation();
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());
        loc.setTime(location.getTime());
        // Guarding with hasSpeed and the other has-checks keeps CLocation's own defaults for
        // missing values instead of copying Android's 0.0 placeholders.
        if (location.hasSpeed()) {
            loc.setSpeed(location.getSpeed());
        }
        if (location.hasAccuracy()) {
            loc.setAccuracy(location.getAccuracy());
        }
        if (location.hasBearing()) {
            loc.setBearing(location.getBearing());
        }
        if (location.hasAltitude()) {
            loc.setAltitude(location.getAltitude());
        }
        loc.setProvider(location.getProvider());
        loc.setExtras(location.getExtras());
        return loc;
    }

    /* 转换坐标列表，null列表得到空列表 */
    private static List<LatLng> fromLatLngs(List<CLatLng> latLngs) {
        // A fresh list is always returned. A null element in the input becomes a null entry,
        // because fromLatLng maps null to null.
        List<LatLng> points = new ArrayList<LatLng>();
        if (latLngs != null) {
            for (CLatLng latLng : latLngs) {
                points.add(fromLatLng(latLng));
            }
        }
        return points;
    }
}
