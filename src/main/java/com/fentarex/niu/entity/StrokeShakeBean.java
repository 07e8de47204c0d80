/*
 * Trip history entry with a count, time, type, expanded flag and child list, which extends
 * StrokeBaseBean and overrides getTime with its own field.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class StrokeShakeBean extends StrokeBaseBean {

    private int count;

    private int time;

    private String type;

    private boolean isExpanded;

    private List<StrokeBaseBean> childAlertShake;

    public List<StrokeBaseBean> getChildAlertShake() {
        return childAlertShake;
    }

    public void setChildAlertShake(List<StrokeBaseBean> childAlertShake) {
        this.childAlertShake = childAlertShake;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public StrokeShakeBean() {
        super();
        // time still holds its field default of 0 here, so setItemTime always receives 0; the
        // later setTime call changes only this class's field and does not call setItemTime again.
        setItemTime(this.time);
    }


    /**
     * Returns this subclass's time field, the one set through setTime, not the value passed to
     * setItemTime.
     */
    @Override
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
