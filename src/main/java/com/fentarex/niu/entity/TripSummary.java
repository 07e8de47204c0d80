/*
 * The figures shared by a trip: the parsed trip in MyStorkeFootMapListResponse and the displayed
 * MyStrokeTripInfo both inherit them, so values pass between the two without renaming. All fields
 * are boxed and null until set.
 */
package com.fentarex.niu.entity;

/**
 * The figures of one trip: start and end time (seconds), distance in km, average speed in km/h,
 * duration in seconds, energy in kWh.
 */
public class TripSummary {
    private Integer begin;
    private Integer end;
    private Float mile;
    private Float speed;
    /**
     * Stored separately from begin and end. No method here checks that it equals end - begin, e.g.
     * begin 3600 and end 5400 would give 1800.
     */
    private Integer duration;
    private Float energy;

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
}
