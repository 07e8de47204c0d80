/*
 * Holds one device identifier string from the login answer's list; it is a plain bean with no
 * logic.
 */
package com.fentarex.niu.entity;

/**
 * A udid of the login answer's udids list.
 */
public class DeviceConfigUdid {
    private String udid;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
