/*
 * Vehicle status snapshot covering GPS online state, satellite count, cell signal, upload time and
 * current time, motor, hall, lock switch and battery status, and remaining battery percent. All
 * fields are primitive ints, so any value missing from the source reads as 0.
 */
package com.fentarex.niu.entity;

public class NewVehicleInfpResponse extends BaseResponse{
    private int is_online; // gps是否在线
    private int gps; // 当前卫星数
    private int gsm; // 基站信号
    /**
     * time and now_time arrive in the same response, so now_time minus time gives how old the
     * uploaded data is in their shared unit. For example, time 100 and now_time 160 means the data
     * is 60 units old.
     */
    private int time; // 数据上传时间
    private int now_time; // 当前时间
    private int controller_status; // 电机状态
    private int hall_status; // 霍尔状态
    private int switch_status; // 是否上锁
    private int battery_status; // 电池状态
    /**
     * Holds the remaining battery percentage, while battery_status holds a separate status value.
     */
    private int state; // 剩余电池百分比

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public int getGsm() {
        return gsm;
    }

    public void setGsm(int gsm) {
        this.gsm = gsm;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getNow_time() {
        return now_time;
    }

    public void setNow_time(int now_time) {
        this.now_time = now_time;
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

    public int getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(int battery_status) {
        this.battery_status = battery_status;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
