/*
 * One day's step count keyed by its date string. yyyyMMdd strings compare in calendar order as
 * plain text.
 */
package com.fentarex.niu.entity;

/**
 * The steps of one day (table step).
 */
public class Step {
    private String date; //yyyyMMdd
    private Integer steps;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }
}
