/*
 * Holds one row of the key list: a battery value and a device number, both kept as strings. The
 * no-argument constructor leaves both null until the setters are called.
 */
package com.fentarex.niu.ui.keyboard.adapter;

public class BlueKeyItemData {
    private String batteryDnergy;
    private String deviceNum;

    public BlueKeyItemData(){

    }

    public BlueKeyItemData(String batteryDnergy, String deviceNum) {
        this.batteryDnergy = batteryDnergy;
        this.deviceNum = deviceNum;
    }

    public String getBatteryDnergy() {
        return batteryDnergy;
    }

    public void setBatteryDnergy(String batteryDnergy) {
        this.batteryDnergy = batteryDnergy;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }
}
