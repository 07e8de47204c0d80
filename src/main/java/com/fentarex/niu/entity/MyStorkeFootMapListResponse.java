package com.fentarex.niu.entity;

import java.util.List;

/**
 * Answer of /device/getTripsAndTrails: one day's trips, each with its track, and the day's
 * trail points.
 */
public class MyStorkeFootMapListResponse extends BaseResponse {
    private List<TripsBean> trips;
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
     * One trip: start and end time (seconds), distance in km, average speed in km/h, duration in
     * seconds, energy in kWh, and its track points.
     */
    public static class TripsBean {
        private Integer begin;
        private Integer end;
        private Float mile;
        private Float speed;
        private Integer duration;
        private Float energy;
        private List<MyStorkeLocationBean> trail_mileage;

        public Integer getBegin() {
            return begin;
        }

        public void setBegin(Integer begin) {
            this.begin = begin;
        }

        public Integer getEnd() {
            return end;
        }

        public void setEnd(Integer end) {
            this.end = end;
        }

        public Float getMile() {
            return mile;
        }

        public void setMile(Float mile) {
            this.mile = mile;
        }

        public Float getSpeed() {
            return speed;
        }

        public void setSpeed(Float speed) {
            this.speed = speed;
        }

        public Integer getDuration() {
            return duration;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public Float getEnergy() {
            return energy;
        }

        public void setEnergy(Float energy) {
            this.energy = energy;
        }

        public List<MyStorkeLocationBean> getTrail_mileage() {
            return trail_mileage;
        }

        public void setTrail_mileage(List<MyStorkeLocationBean> trail_mileage) {
            this.trail_mileage = trail_mileage;
        }
    }
}
