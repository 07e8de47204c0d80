/*
 * Plain holder for a vehicle status reading: imei, status codes, speed, mileage, vcur, battery,
 * vlevel and its own code. Unlike the other responses it does not extend BaseResponse, so code is
 * declared here. No logic beyond getters and setters.
 */
package com.fentarex.niu.entity;

public class TestUtilsEbikeResponse {

    private String imei;
    /**
     * Every numeric field is a primitive, so a value absent from the source reads as 0 or 0.0 and
     * looks the same as a real zero; only imei can be null.
     */
    private int dm_status;
    private int controller_status;
    private int hall_status;
    private int switch_status;
    private int vol_low;
    /**
     * These three are doubles, so fractional values are kept.
     */
    private double speed;
    private double mileage;
    private double vcur;
    private int battery;
    private int vlevel;
    /**
     * Declared here because this class does not inherit the fields of BaseResponse.
     */
    private int code;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getDm_status() {
        return dm_status;
    }

    public void setDm_status(int dm_status) {
        this.dm_status = dm_status;
    }

    public int getController_status() {
        return controller_status;
    }

    public void setController_status(int controller_status) {
        this.controller_status = controller_status;
    }

    public int getHall_status() {
        return hall_status;
    }

    public void setHall_status(int hall_status) {
        this.hall_status = hall_status;
    }

    public int getSwitch_status() {
        return switch_status;
    }

    public void setSwitch_status(int switch_status) {
        this.switch_status = switch_status;
    }

    public int getVol_low() {
        return vol_low;
    }

    public void setVol_low(int vol_low) {
        this.vol_low = vol_low;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public double getVcur() {
        return vcur;
    }

    public void setVcur(double vcur) {
        this.vcur = vcur;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getVlevel() {
        return vlevel;
    }

    public void setVlevel(int vlevel) {
        this.vlevel = vlevel;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
