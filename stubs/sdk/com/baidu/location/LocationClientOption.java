// Stand-in for the Baidu location SDK (com.baidu.location): location request settings.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    String coorType = "gcj02";
    boolean isNeedAddress;
    int scanSpan;
    boolean openGps;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public LocationClientOption() {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        // Kept but never read here, whereas in the Baidu SDK it makes fixes carry an address.
        this.isNeedAddress = isNeedAddress;
    }

    /** Interval of periodic fixes in ms; below 1000 only single fixes are given. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }
}
