/*
 * Plain data holder for one distance record: distance covered, energy used, average speed, carbon
 * reduction, duration and power. Only setters write the fields, and no value is checked or derived
 * here.
 */
package com.fentarex.niu.entity.ebicycle;

import com.fentarex.niu.entity.BaseResponse;

public class EbicycleDistanceObject extends BaseResponse {

    /**
     * mile : 走的里程
     */
    private Float mile;
    /**
     * energy : 消耗能量
     */
    private Float energy;
    /**
     * speed : 平均速度
     */
    private Float speed;
    /**
     * reduction : 降碳
     */
    private Float reduction;
    /**
     * time : 时长
     */
    private Integer time;
    /**
     * power : 功率
     */
    private Float power;

    /**
     * Every field is boxed, so each getter returns null until its setter runs. Unboxing such a
     * result into a float or int throws a NullPointerException, and time is the only Integer among
     * the Floats.
     */
    public Float getMile() {
        return mile;
    }

    public void setMile(Float mile) {
        this.mile = mile;
    }

    public Float getEnergy() {
        return energy;
    }

    public Float getSpeed() {
        return speed;
    }

    public Float getReduction() {
        return reduction;
    }

    public void setEnergy(Float energy) {
        this.energy = energy;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setReduction(Float reduction) {
        this.reduction = reduction;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Float getPower() {
        return power;
    }

    public void setPower(Float power) {
        this.power = power;
    }
}
