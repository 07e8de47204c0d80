package com.fentarex.niu.entity;

/**
 * A trip item of a day's trip detail (trip list of /device/tripDetail).
 */
public class StrokeTripBean extends StrokeBaseBean {
}
