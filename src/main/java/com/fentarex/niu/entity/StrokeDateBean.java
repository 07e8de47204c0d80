/*
 * Date-level row for trip history that holds alert, mileage and trip counts as strings, an
 * expanded flag and a list of child beans. Only the three @Expose fields take part when Gson is
 * built to exclude fields without that annotation. date, isExpanded and childTripShake are then
 * skipped in both directions and must be set in code.
 */
package com.fentarex.niu.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class StrokeDateBean extends StrokeBaseBean {

    @Expose
    private String alert_count;

    private String date;

    @Expose
    private String total_mile;

    @Expose
    private String trip_count;
    /**
     * View state only; false by default, so a new group starts collapsed.
     */
    private boolean isExpanded;
    /**
     * Typed as the base class, so the list can hold any StrokeBaseBean subtype, such as
     * StrokeShakeBean.
     */
    private List<StrokeBaseBean> childTripShake;


    public String getAlert_count() {

        return alert_count;
    }

    public void setAlert_count(String alert_count) {
        this.alert_count = alert_count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotal_mile() {
        return total_mile;
    }

    public void setTotal_mile(String total_mile) {
        this.total_mile = total_mile;
    }

    public String getTrip_count() {
        return trip_count;
    }

    public void setTrip_count(String trip_count) {
        this.trip_count = trip_count;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public List<StrokeBaseBean> getChildTripShake() {
        return childTripShake;
    }

    public void setChildTripShake(List<StrokeBaseBean> childTripShake) {
        this.childTripShake = childTripShake;
    }
}
