/*
 * Returns the distance in meters between two coordinates. Location.distanceBetween writes the
 * distance into element 0 and the initial bearing into element 1, which is ignored.
 */
package com.jalrotor.map.impl.google;

import android.location.Location;

import com.jalrotor.map.CMapUtils;
import com.jalrotor.map.model.CLatLng;

/**
 * 计算两点之间的距离
 */
public class GoogleMapUtilsImpl implements CMapUtils {
	@Override
    public float calculateDistance(CLatLng objectLatLng, CLatLng userLatLng) {
        float[] distanceResults = new float[2];
        Location.distanceBetween(objectLatLng.getLatitude(),
                objectLatLng.getLongitude(), userLatLng.getLatitude(),
                userLatLng.getLongitude(), distanceResults);
        return distanceResults[0];
    }
}
