/*
 * Response that pairs one device id (udid, empty by default) with a single SafeRegion, which is
 * null until set.
 */
package com.fentarex.niu.entity;

public class SettingZoneObject extends BaseResponse {

    public SettingZoneObject() {
        super();
    }

    private String udid = "";
    SafeRegion zone = null;

    public String getUdid() {
        return udid;
    }

    public SafeRegion getZone() {
        return zone;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setZone(SafeRegion zone) {
        this.zone = zone;
    }

}
