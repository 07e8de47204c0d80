/*
 * Forward geocode outcome holding only a success flag, which stays false until a producer sets it.
 */
package com.jalrotor.map.search.geocode;

/**
 * 地理编码结果
 */
public class CGeoCodeResult {

    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
