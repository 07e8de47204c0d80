/*
 * Great-circle arithmetic on a sphere of radius EARTH_RADIUS: computeOffset turns the distance
 * into an arc angle, applies the spherical destination formulas for latitude and longitude, then
 * normalises the longitude.
 */
package com.jalrotor.map.util;

import com.jalrotor.map.model.CLatLng;

/**
 * 球面计算工具
 */
public class SphericalUtil {

    /** 地球平均半径，单位：米 */
    public static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /**
     * 从某点出发，沿给定方向移动给定距离后到达的点（大圆航线）
     *
     * @param from     出发点
     * @param distance 距离，单位：米
     * @param heading  方向，正北为0度，顺时针
     * @return 到达点
     */
    public static CLatLng computeOffset(CLatLng from, double distance, double heading) {
        // For example, from (0, 0) with heading 90 and distance EARTH_RADIUS·π/2, angular is π/2,
        // sinLat is about 0 and dLng is π/2, giving (0, 90). A null from throws
        // NullPointerException here.
        double angular = distance / EARTH_RADIUS;
        double headingRad = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.getLatitude());
        double fromLng = Math.toRadians(from.getLongitude());

        double sinLat = Math.sin(fromLat) * Math.cos(angular)
                + Math.cos(fromLat) * Math.sin(angular) * Math.cos(headingRad);
        double lat = Math.asin(sinLat);
        double dLng = Math.atan2(Math.sin(headingRad) * Math.sin(angular) * Math.cos(fromLat),
                Math.cos(angular) - Math.sin(fromLat) * sinLat);
        double lng = fromLng + dLng;
        // 经度归一化到[-180, 180)
        double lngDeg = ((Math.toDegrees(lng) + 540) % 360) - 180;
        return new CLatLng(Math.toDegrees(lat), lngDeg);
    }
}
