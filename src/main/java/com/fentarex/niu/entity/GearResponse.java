/*
 * Adds the reported gear to BaseResponse as a primitive int, so a missing value reads as 0 rather
 * than null.
 */
package com.fentarex.niu.entity;

/**
 * Answer of /home/gear: the gear the vehicle reports (1 low, 2 medium, 3 high, 0 none).
 */
public class GearResponse extends BaseResponse {

    private int gear;

    public int getGear() {
        return gear;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }
}
