/*
 * Static map helpers; the one check here rejects null and coordinates that are zero or outside the
 * valid ranges.
 */
package com.jalrotor.map;

import com.jalrotor.map.model.CLatLng;

/**
 * 地图工具
 */
public class MapUtils {

    private MapUtils() {
    }

    /**
     * 判断位置是否有效：不为null，经纬度均不为0且在取值范围内
     */
    public static boolean isLocationValid(CLatLng latLng) {
        if (latLng == null) {
            return false;
        }
        double lat = latLng.getLatitude();
        double lng = latLng.getLongitude();
        // A 1e-8 tolerance stands for zero: (0.0, 116.4) fails, (39.9, 116.4) passes, and (91.0,
        // 10.0) fails the latitude range.
        return Math.abs(lat) > 1e-8 && Math.abs(lng) > 1e-8 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }
}
