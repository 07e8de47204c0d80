/*
 * Carries a trip query's alert list of StrokeShakeBean and trip list of StrokeTripBean over
 * BaseResponse; both are null until set.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class TripInfoResponse extends BaseResponse {
    public List<StrokeShakeBean> alert;
    public List<StrokeTripBean> trip;

    public List<StrokeShakeBean> getAlert() {
        return alert;
    }

    public void setAlert(List<StrokeShakeBean> alert) {
        this.alert = alert;
    }

    public List<StrokeTripBean> getTrip() {
        return trip;
    }

    public void setTrip(List<StrokeTripBean> trip) {
        this.trip = trip;
    }
}
