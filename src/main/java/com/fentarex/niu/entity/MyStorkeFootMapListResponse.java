/*
 * Holds one day's footprint data: a list of trips, each with the TripSummary figures plus its own
 * point list, and a separate flat list of the day's points. Both lists hold MyStorkeLocationBean,
 * so one point type serves the whole day and each trip.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * Answer of /device/getTripsAndTrails: one day's trips, each with its track, and the day's
 * trail points.
 */
public class MyStorkeFootMapListResponse extends BaseResponse {
    private List<TripsBean> trips;
    /**
     * These points stand apart from the per-trip lists in trips. The field is not initialised, so
     * it is null until set.
     */
    private List<MyStorkeLocationBean> trails;

    public List<TripsBean> getTrips() {
        return trips;
    }

    public void setTrips(List<TripsBean> trips) {
        this.trips = trips;
    }

    public List<MyStorkeLocationBean> getTrails() {
        return trails;
    }

    public void setTrails(List<MyStorkeLocationBean> trails) {
        this.trails = trails;
    }

    /**
     * One trip: its figures and its track points.
     */
    public static class TripsBean extends TripSummary {
        private List<MyStorkeLocationBean> trail_mileage;

        public List<MyStorkeLocationBean> getTrail_mileage() {
            return trail_mileage;
        }

        public void setTrail_mileage(List<MyStorkeLocationBean> trail_mileage) {
            this.trail_mileage = trail_mileage;
        }
    }
}
