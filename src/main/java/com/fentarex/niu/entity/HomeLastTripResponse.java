/*
 * Response with the previous trip's distance, that trip's end time as an int, and the current
 * distance. Every field is a primitive, so a missing value reads as zero rather than null.
 */
package com.fentarex.niu.entity;

public class HomeLastTripResponse extends BaseResponse {
    private float lastMile;// 上一次里程
    private int lastMileTime;// 上一次里程结束时间
    private float mileage;//本次里程

    public float getLastMile() {
        return lastMile;
    }

    public void setLastMile(float lastMile) {
        this.lastMile = lastMile;
    }

    public int getLastMileTime() {
        return lastMileTime;
    }

    public void setLastMileTime(int lastMileTime) {
        this.lastMileTime = lastMileTime;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }
}
