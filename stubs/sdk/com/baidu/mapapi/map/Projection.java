// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): Web Mercator projection of the map's camera onto its view,
// with the Baidu zoom scale (2^(18 - zoom) metres per pixel at the equator). Rotation and overlook are not applied.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double scale = worldSize(status.zoom);
        double x = (mercatorX(latLng.longitude) - mercatorX(status.target.longitude)) * scale + map.getWidth() / 2.0;
        double y = (mercatorY(latLng.latitude) - mercatorY(status.target.latitude)) * scale + map.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double scale = worldSize(status.zoom);
        double mx = mercatorX(status.target.longitude) + (point.x - map.getWidth() / 2.0) / scale;
        double my = mercatorY(status.target.latitude) + (point.y - map.getHeight() / 2.0) / scale;
        return new LatLng(latitudeOf(my), longitudeOf(mx));
    }

    /** OpenGL coordinates of a point for the given camera: origin at the view centre, y upwards. */
    public PointF toOpenGLLocation(LatLng latLng, MapStatus status) {
        double scale = worldSize(status.zoom);
        double x = (mercatorX(latLng.longitude) - mercatorX(status.target.longitude)) * scale;
        double y = (mercatorY(latLng.latitude) - mercatorY(status.target.latitude)) * scale;
        return new PointF((float) x, (float) -y);
    }

    /* width of the whole world in pixels at this zoom */
    static double worldSize(float zoom) {
        return EARTH_CIRCUMFERENCE / Math.pow(2, 18 - zoom);
    }

    static double zoomOfWorldSize(double worldSize) {
        return 18 - Math.log(EARTH_CIRCUMFERENCE / worldSize) / Math.log(2);
    }

    /* x in [0, 1) of a longitude */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /* y in [0, 1] of a latitude, 0 at the top */
    static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double mercatorX) {
        return mercatorX * 360 - 180;
    }

    static double latitudeOf(double mercatorY) {
        double n = Math.PI * (1 - 2 * mercatorY);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
