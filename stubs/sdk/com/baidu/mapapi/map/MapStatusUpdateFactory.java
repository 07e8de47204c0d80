// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): camera changes computed in Web Mercator pixels at the map's size.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate((map, current) -> new MapStatus(
                status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : status.zoom,
                status.rotate, status.overlook));
    }

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return new MapStatusUpdate((map, current) -> new MapStatus(latLng, current.zoom, current.rotate, current.overlook));
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new MapStatusUpdate((map, current) -> new MapStatus(latLng, zoom, current.rotate, current.overlook));
    }

    /** Centres the bounds and takes the largest zoom at which they fit in the map view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate((map, current) -> fit(bounds, map.getWidth(), map.getHeight(), current));
    }

    /** Centres the bounds and takes the largest zoom at which they fit in width x height pixels. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate((map, current) -> fit(bounds, width, height, current));
    }

    public static MapStatusUpdate scrollBy(final int xPixel, final int yPixel) {
        return new MapStatusUpdate((map, current) -> {
            Projection projection = map.getProjection();
            Point center = projection.toScreenLocation(current.target);
            LatLng target = projection.fromScreenLocation(new Point(center.x + xPixel, center.y + yPixel));
            return new MapStatus(target, current.zoom, current.rotate, current.overlook);
        });
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate((map, current) -> new MapStatus(current.target, zoom, current.rotate, current.overlook));
    }

    public static MapStatusUpdate zoomBy(final float amount) {
        return new MapStatusUpdate((map, current) -> new MapStatus(current.target, current.zoom + amount, current.rotate, current.overlook));
    }

    /** Zooms by amount keeping the geographic point under focus where it is on screen. */
    public static MapStatusUpdate zoomBy(final float amount, final Point focus) {
        return new MapStatusUpdate((map, current) -> {
            LatLng focusLatLng = map.getProjection().fromScreenLocation(focus);
            float zoom = BaiduMap.clampZoom(current.zoom + amount);
            double scale = Projection.worldSize(zoom);
            double fx = Projection.mercatorX(focusLatLng.longitude) * scale;
            double fy = Projection.mercatorY(focusLatLng.latitude) * scale;
            double cx = fx - (focus.x - map.getWidth() / 2.0);
            double cy = fy - (focus.y - map.getHeight() / 2.0);
            LatLng target = new LatLng(Projection.latitudeOf(cy / scale), Projection.longitudeOf(cx / scale));
            return new MapStatus(target, zoom, current.rotate, current.overlook);
        });
    }

    public static MapStatusUpdate zoomIn() {
        return zoomBy(1);
    }

    public static MapStatusUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static MapStatus fit(LatLngBounds bounds, int width, int height, MapStatus current) {
        if (bounds == null) {
            return current;
        }
        LatLng center = bounds.getCenter();
        double dx = Math.abs(Projection.mercatorX(bounds.northeast.longitude) - Projection.mercatorX(bounds.southwest.longitude));
        double dy = Math.abs(Projection.mercatorY(bounds.northeast.latitude) - Projection.mercatorY(bounds.southwest.latitude));
        float zoom = BaiduMap.MAX_ZOOM;
        if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
            // world size needed so that the box spans at most width x height pixels
            double world = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
            zoom = (float) Projection.zoomOfWorldSize(world);
        } else if (width <= 0 || height <= 0) {
            zoom = current.zoom;
        }
        return new MapStatus(center, zoom, current.rotate, current.overlook);
    }
}
