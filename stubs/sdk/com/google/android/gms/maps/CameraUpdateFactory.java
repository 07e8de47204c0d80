// Stand-in for Google Play services maps (com.google.android.gms.maps): camera changes computed in Web Mercator pixels at the map's size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((map, current) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((map, current) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Centres the bounds and takes the largest zoom at which they fit in the map, padding pixels in from each edge. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((map, current) -> {
            if (map.getWidth() <= 0 || map.getHeight() <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, map.getWidth() - 2 * padding, map.getHeight() - 2 * padding, map.getDensity(), current);
        });
    }

    /** Centres the bounds and takes the largest zoom at which they fit in width x height, less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((map, current) -> fit(bounds, width - 2 * padding, height - 2 * padding, map.getDensity(), current));
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((map, current) -> {
            Projection projection = map.getProjection();
            Point center = projection.toScreenLocation(current.target);
            LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x + xPixel), Math.round(center.y + yPixel)));
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((map, current) -> new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing));
    }

    /** Zooms by amount keeping the geographic point under focus where it is on screen. */
    public static CameraUpdate zoomBy(final float amount, final Point focus) {
        return new CameraUpdate((map, current) -> {
            LatLng focusLatLng = map.getProjection().fromScreenLocation(focus);
            float zoom = GoogleMap.clampZoom(current.zoom + amount);
            double scale = Projection.worldSize(zoom, map.getDensity());
            double cx = Projection.mercatorX(focusLatLng.longitude) * scale - (focus.x - map.getWidth() / 2.0);
            double cy = Projection.mercatorY(focusLatLng.latitude) * scale - (focus.y - map.getHeight() / 2.0);
            LatLng target = new LatLng(Projection.latitudeOf(cy / scale), cx / scale * 360 - 180);
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        });
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, float density, CameraPosition current) {
        double dx = Math.abs(Projection.mercatorX(bounds.northeast.longitude) - Projection.mercatorX(bounds.southwest.longitude));
        double dy = Math.abs(Projection.mercatorY(bounds.northeast.latitude) - Projection.mercatorY(bounds.southwest.latitude));
        float zoom = GoogleMap.MAX_ZOOM;
        if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
            double world = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
            zoom = (float) (Math.log(world / (256 * density)) / Math.log(2));
        }
        // Tilt and bearing are kept from the current camera here, while the library's bounds
        // update gives a tilt and bearing of 0.
        return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
    }
}
