// Stand-in for the Baidu location SDK (com.baidu.location): one position fix. The stand-in fills it from an Android
// Location; no address data is held, so address, city and province stay null.
package com.baidu.location;

public class BDLocation {

    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeNone;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    boolean hasRadius;
    float radius;
    boolean hasAltitude;
    double altitude = Double.MIN_VALUE;
    boolean hasSpeed;
    float speed;
    float direction = -1;
    String time;
    String coorType;
    int satelliteNumber = -1;
    int operators;
    String addrStr;
    String city;
    String province;

    /**
     * The fields are package-private and are set by LocationClient; unlike the Baidu SDK's
     * BDLocation, this class has no public setters.
     */
    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasRadius() {
        return hasRadius;
    }

    public float getRadius() {
        return radius;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean hasSpeed() {
        return hasSpeed;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public int getOperators() {
        return operators;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
