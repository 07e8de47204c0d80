/*
 * Converts between screen pixels and coordinates using the GoogleMap's current projection, which
 * is fetched again on every call so the results follow camera moves. It also turns a length in
 * meters into a horizontal pixel count at the camera target.
 */
package com.jalrotor.map.impl.google;

import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jalrotor.map.CProjection;
import com.jalrotor.map.model.CLatLng;

/**
 * Projection的实现
 */
public class GoogleProjectionImpl implements CProjection {
    private GoogleMap googleMap = null;

    public GoogleProjectionImpl(GoogleMap googleMap){
        this.googleMap = googleMap;
    }
    @Override
    public CLatLng fromScreenLocation(Point location) {
        LatLng latLng = googleMap.getProjection().fromScreenLocation(location);
        return DataConvertor.toLatLng(latLng);
    }

    @Override
    public Point toScreenLocation(CLatLng location) {
        LatLng location1 = DataConvertor.fromLatLng(location);
        return googleMap.getProjection().toScreenLocation(location1);
    }

    @Override
    public float metersToEquatorPixels(float meters) {

        CameraPosition cameraPosition = googleMap.getCameraPosition();
        LatLng cameraTarget = cameraPosition.target;

        // Two points 0.5 degrees of longitude apart at the camera's latitude show how many meters
        // that span covers there.
        Location cameraTargetLocation = new Location("");
        cameraTargetLocation.setLatitude(cameraTarget.latitude);
        cameraTargetLocation.setLongitude(cameraTarget.longitude);
        Location offsetLocation = new Location("");
        offsetLocation.setLatitude(cameraTarget.latitude);
        offsetLocation.setLongitude(cameraTarget.longitude + 0.5);

        double legDistance = cameraTargetLocation.distanceTo(offsetLocation);
        // Degrees of longitude per meter at this latitude. At the equator, 0.5 degrees is about
        // 55,660 meters, so 1,000 meters becomes about 0.00898 degrees.
        final double METER_DISTANCE = 0.5 / legDistance;
        final double offsetLongitude = meters * METER_DISTANCE;

        final Projection projection = googleMap.getProjection();
        // Convert LatLng to screen location and find x component for desired distance
        Point currentPoint = projection.toScreenLocation(cameraTarget);
        LatLng newLatLng = new LatLng(cameraTarget.latitude, (cameraTarget.longitude + offsetLongitude));
        Point otherPoint = projection.toScreenLocation(newLatLng);

        // The horizontal pixel gap between the two projected points is an int, so the float
        // returned is always a whole number.
        int newPixelDistance = Math.abs((otherPoint.x - currentPoint.x));
        return newPixelDistance;
    }
}
