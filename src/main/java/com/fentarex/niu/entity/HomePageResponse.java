package com.fentarex.niu.entity;

/**
 * Home-screen status snapshot of lock mode, chip power, battery levels, gear, the has-vehicle
 * flag, remaining charge, range and power state. All fields are primitive ints, so a value missing
 * from the source reads as 0 and cannot be told apart from a real 0.
 */
public class HomePageResponse {
    private int turnon;//锁车模式
    private int chip_power;//芯片电量
    private int battery_status;//电池电量
    private int gear;//档位
    /**
     * This class does not extend BaseResponse, so the result code lives here as a plain int.
     */
    private int code;
    /**
     * Because ints default to 0, an absent value reads as "has a vehicle".
     */
    private int statusDataDeviceType;//有车和没车 0有车 1没车
    private int state;//剩余电量
    private int battery;//电量
    private int expect_mile;//里程
    /**
     * An absent value reads as 0, the powered-off state.
     */
    private int is_moto;//小牛电动开关机 1开机 0 关机

    public int getIs_moto() {
        return is_moto;
    }

    public void setIs_moto(int is_moto) {
        this.is_moto = is_moto;
    }

    public int getGear() {
        return gear;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getExpect_mile() {
        return expect_mile;
    }

    public void setExpect_mile(int expect_mile) {
        this.expect_mile = expect_mile;
    }

    public int getChip_power() {
        return chip_power;
    }

    public void setChip_power(int chip_power) {
        this.chip_power = chip_power;
    }

    public int getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(int battery_status) {
        this.battery_status = battery_status;
    }

    public int getTurnon() {
        return turnon;
    }

    public void setTurnon(int turnon) {
        this.turnon = turnon;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatusDataDeviceType() {
        return statusDataDeviceType;
    }

    public void setStatusDataDeviceType(int statusDataDeviceType) {
        this.statusDataDeviceType = statusDataDeviceType;
    }


}
