/*
 * Stores a track point as latitude and longitude doubles, fixed at construction. It also holds the
 * segment and running lengths that callers set later, and the location record the point was built
 * from.
 */
package com.fentarex.niu.ui.ebicycle;

import com.baidu.mapapi.model.LatLng;
import com.fentarex.niu.entity.MyStorkeLocationBean;

/**
 * A point of a track in latitude/longitude with the length of the segment ending at it (L) and
 * the track length before (Sl) and after (El) that segment, and the location it comes from.
 */
public class MyStrokePoint2 {

    private double lat;
    private double lng;
    /**
     * l, sl and el start at 0 and change only through their setters.
     */
    private double l;
    private double sl;
    private double el;
    /**
     * Null until setLocation is called.
     */
    private MyStorkeLocationBean location;

    public MyStrokePoint2(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Builds a new Baidu LatLng from the stored coordinates on every call, so a caller that
     * changes the returned object doesn't change this point.
     */
    public LatLng getLatlng() {
        return new LatLng(lat, lng);
    }

    public MyStorkeLocationBean getLocation() {
        return location;
    }

    public void setLocation(MyStorkeLocationBean location) {
        this.location = location;
    }

    public double getL() {
        return l;
    }

    public void setL(double l) {
        this.l = l;
    }

    public double getSl() {
        return sl;
    }

    public void setSl(double sl) {
        this.sl = sl;
    }

    public double getEl() {
        return el;
    }

    public void setEl(double el) {
        this.el = el;
    }
}
