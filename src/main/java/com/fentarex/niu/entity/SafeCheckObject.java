/*
 * Response that carries a vehicle's safety status as nullable Integer flags for GPS, being
 * offline, insurance, alarms, safe zone, controller, lock switch, hall sensor and low battery
 * voltage. It also carries a fault string array. The nested Value class gives the two codes 0 for
 * normal and 1 for abnormal. The class adds Serializable to BaseResponse, and each field has a
 * plain getter and setter with no checks.
 */
package com.fentarex.niu.entity;

import java.io.Serializable;

public class SafeCheckObject extends BaseResponse implements Serializable {
    public SafeCheckObject() {
        super();
    }

    /**
     * Holds only constants and is never instantiated here; compare a status Integer against these
     * codes only after checking it for null.
     */
    public static class Value {
        /** 正常 */
        public static final int ITEM_NORMAL = 0;
        /** 异常 */
        public static final int ITEM_ABNORMAL = 1;
    }

    /** GPS状态 */
    private Integer gps_status;
    /**
     * getFault returns this same array, so changes made by the caller affect this object.
     */
    private String[] fault;
    private Integer offline;
    private Integer ins_theft;
    private Integer ins_accident;
    private Integer ins_liability;
    private Integer alm_battery;//电池
    private Integer alm_forget;//忘记
    private Integer alm_abmove;//异常移动
    private Integer safe_zone;//安全区域
    //控制器
    private Integer controller_status;
    //车锁
    private Integer switch_status;
    //霍尔
    private Integer hall_status;
    //智能电池
    private Integer vol_low;

    /**
     * Every Integer getter here can return null when the response omitted that field; unboxing it
     * straight into an int would throw a NullPointerException.
     */
    public Integer getGps_status() {
        return gps_status;
    }

    public void setGps_status(Integer gps_status) {
        this.gps_status = gps_status;
    }

    public String[] getFault() {
        return fault;
    }

    public Integer getOffline() {
        return offline;
    }

    public Integer getIns_theft() {
        return ins_theft;
    }

    public Integer getIns_accident() {
        return ins_accident;
    }

    public Integer getIns_liability() {
        return ins_liability;
    }

    public Integer getAlm_battery() {
        return alm_battery;
    }

    public Integer getAlm_forget() {
        return alm_forget;
    }

    public Integer getAlm_abmove() {
        return alm_abmove;
    }

    public Integer getSafe_zone() {
        return safe_zone;
    }

    public void setFault(String[] fault) {
        this.fault = fault;
    }

    public void setOffline(Integer offline) {
        this.offline = offline;
    }

    public void setIns_theft(Integer ins_theft) {
        this.ins_theft = ins_theft;
    }

    public void setIns_accident(Integer ins_accident) {
        this.ins_accident = ins_accident;
    }

    public void setIns_liability(Integer ins_liability) {
        this.ins_liability = ins_liability;
    }

    public void setAlm_battery(Integer alm_battery) {
        this.alm_battery = alm_battery;
    }

    public void setAlm_forget(Integer alm_forget) {
        this.alm_forget = alm_forget;
    }

    public void setAlm_abmove(Integer alm_abmove) {
        this.alm_abmove = alm_abmove;
    }

    public void setSafe_zone(Integer safe_zone) {
        this.safe_zone = safe_zone;
    }

    public Integer getController_status() {
        return controller_status;
    }

    public void setController_status(Integer controller_status) {
        this.controller_status = controller_status;
    }

    public Integer getSwitch_status() {
        return switch_status;
    }

    public void setSwitch_status(Integer switch_status) {
        this.switch_status = switch_status;
    }

    public Integer getHall_status() {
        return hall_status;
    }

    public void setHall_status(Integer hall_status) {
        this.hall_status = hall_status;
    }

    public Integer getVol_low() {
        return vol_low;
    }

    public void setVol_low(Integer vol_low) {
        this.vol_low = vol_low;
    }
}
