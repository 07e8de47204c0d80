/*
 * Plain holder for the conversion answer. x and y stay as received, still encoded, and error is
 * boxed, so it is null when the key is missing.
 */
package com.fentarex.niu.entity;

/**
 * Answer of the coordinate conversion service: error 0 means success; x (longitude) and y
 * (latitude) come Base64-encoded.
 */
public class CoordConvertResponse {
    private Integer error;
    private String x;
    private String y;

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }
}
