/*
 * Immutable coordinate pair with no range check; equality and hashing both work on the exact bit
 * patterns of the two doubles, which keeps them consistent with each other.
 */
package com.jalrotor.map.model;

/**
 * 经纬度坐标（不可变）
 */
public class CLatLng {

    private final double latitude;
    private final double longitude;

    public CLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CLatLng)) {
            return false;
        }
        CLatLng other = (CLatLng) o;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
        // matching the bits hashCode uses.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        // The long may have overflowed in the multiply above and wrapped; XOR of its high and low
        // halves then gives the int.
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "CLatLng(" + latitude + "," + longitude + ")";
    }
}
