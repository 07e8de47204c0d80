/*
 * Bundles the settings a location client reads: service priority, GPS use, address lookup, update
 * intervals and minimum displacement. Each field starts at a default, and every setter stores its
 * argument without any range or consistency check.
 */
package com.jalrotor.map.location;

/**
 * 定位参数
 */
public class CLocationClientOption {
    /**
     * 记录优先使用的定位服务类型
     */
    private int priority = 102;
    /**
     * 记录是否开启gps定位
     */
    private boolean gpsEnable = true;

    /**
     * 设置是否需要地址信息
     * 默认不需要
     * */
    private boolean addressNeeded = false;

    /**
     * 记录定位服务请求的时间间隔
     */
    private long interval = 5000;

    /**
     * 设置定位服务最快的时间间隔
     */
    private long fastestInterval = 16;

    /**
     * 最小距离的变化更新
     */
    private float smallestDisplacement = 0F;

    /**
     * The default of 102 equals PRIORITY_BALANCED_POWER_ACCURACY; setPriority accepts any int, not
     * only the three constants declared below.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isGpsEnable() {
        return gpsEnable;
    }

    public void setGpsEnable(boolean gpsEnable) {
        this.gpsEnable = gpsEnable;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Default 5000; nothing here keeps it above fastestInterval, so the two values are
     * independent.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    /**
     * Default 16, well below the default interval of 5000; no check stops a caller from setting it
     * larger than interval.
     */
    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /**
     * Default 0F; negative values are stored as given.
     */
    public void setSmallestDisplacement(float smallestDisplacement) {
        this.smallestDisplacement = smallestDisplacement;
    }

    public boolean isAddressNeeded() {
        return addressNeeded;
    }

    /**
     * Default false.
     */
    public void setAddressNeeded(boolean addressNeeded) {
        this.addressNeeded = addressNeeded;
    }

    /**
     * 高精度定位模式
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /**
     * 低功耗定位模式
     */
    public static final int PRIORITY_LOW_POWER = 104;
    /**
     * 平衡功耗与精度的定位模式
     */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
}
