/*
 * Gives every history item a sort time. itemTime is transient, so serialization skips it, and it
 * reads 0 until setItemTime is called.
 */
package com.fentarex.niu.entity;

/**
 * Common base of the items of the grouped trip-history list (days, alerts, trips): each item
 * sorts by its time in seconds.
 */
public class StrokeBaseBean {
    private transient int itemTime;

    public int getTime() {
        return itemTime;
    }

    public void setItemTime(int itemTime) {
        this.itemTime = itemTime;
    }
}
