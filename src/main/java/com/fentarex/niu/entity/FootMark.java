/*
 * Carries one month of the ride calendar on top of BaseResponse. Year and month name the month,
 * and the date list holds only day-of-month numbers, so building a full date needs all three
 * fields.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * Ride calendar of one month (/device/trailsCalendar): the days that have tracks.
 */
public class FootMark extends BaseResponse {
    private Integer year;
    private Integer month; //1-12
    private List<Integer> date; //有轨迹的日期(日)

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public List<Integer> getDate() {
        return date;
    }

    public void setDate(List<Integer> date) {
        this.date = date;
    }
}
