/*
 * Charge state of one vehicle as plain ints: state, offline flag, battery percentage, battery
 * temperature and pending user action. All are primitives, so a value missing from the answer
 * reads as 0. For state, 0 means not charging; for is_offline, 0 means not offline.
 */
package com.fentarex.niu.entity;

/**
 * Answer of /home/chargeInfo: the charging state of an e-bike.
 */
public class VehicleChargeResponse extends BaseResponse {

    private int state;//充电状态 0 未充电 1 充电中 2 可充电
    private int is_offline;//是否离线 1 离线
    private int battery;//充电电量百分比
    private int temp;//电池温度
    private int user_state;//用户操作状态 0 无 1 等待执行

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIs_offline() {
        return is_offline;
    }

    public void setIs_offline(int is_offline) {
        this.is_offline = is_offline;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getUser_state() {
        return user_state;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }
}
