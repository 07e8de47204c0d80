/*
 * Merges a server-side ebike snapshot into a cached device object field by field, and compares two
 * device lists by udid order. copyEbikeInfo changes its first argument in place and only reads the
 * second, so callers keep the same cached instance while its location and status values are
 * refreshed. Each optional field is copied only when the incoming value is non-null, so a partial
 * response leaves the older values in place. isSameUdids is a read-only positional check with no
 * side effects.
 */
package com.fentarex.niu.support;

import android.text.TextUtils;

import com.fentarex.niu.entity.DeviceConfig;

import java.util.List;

/**
 * 设备数据的复制和比较
 */
public class DeviceDataUtils {

    private DeviceDataUtils() {
    }

    /**
     * 将服务端返回的电动车最新信息(/ebike/info)复制到缓存的设备中<br>
     * 只复制位置和状态, 设备标识、名称、头像、权限等不变; 服务端没有返回(null)的字段保留原值
     *
     * @param to   缓存中的设备
     * @param from 服务端返回的设备信息
     */
    public static void copyEbikeInfo(DeviceConfig to, DeviceConfig from) {
        // 位置
        if (from.getLat() != null) {
            // Only the latitude is tested, and when it is present the longitude is replaced along
            // with it. The gcj and wgs coordinates below are paired the same way, and so is each
            // address with its landmark.
            to.setLat(from.getLat());
            to.setLng(from.getLng());
        }
        if (from.getLat_gcj() != null) {
            to.setLat_gcj(from.getLat_gcj());
            to.setLng_gcj(from.getLng_gcj());
        }
        if (from.getLat_wgs() != null) {
            to.setLat_wgs(from.getLat_wgs());
            to.setLng_wgs(from.getLng_wgs());
        }
        if (from.getAddress() != null) {
            to.setAddress(from.getAddress());
            to.setLandmark(from.getLandmark());
        }
        if (from.getAddress_gcj() != null) {
            to.setAddress_gcj(from.getAddress_gcj());
            to.setLandmark_gcj(from.getLandmark_gcj());
        }
        if (from.getAddress_wgs() != null) {
            to.setAddress_wgs(from.getAddress_wgs());
            to.setLandmark_wgs(from.getLandmark_wgs());
        }
        if (from.getTime() != null) {
            to.setTime(from.getTime());
        }
        if (from.getBegin() != null) {
            to.setBegin(from.getBegin());
        }
        if (from.getType() != null) {
            to.setType(from.getType());
        }
        if (from.getAccuracy() != null) {
            to.setAccuracy(from.getAccuracy());
        }
        if (from.getSpeed() != null) {
            to.setSpeed(from.getSpeed());
        }
        if (from.getCourse() != null) {
            to.setCourse(from.getCourse());
        }
        if (from.getLocationId() != null) {
            to.setLocationId(from.getLocationId());
        }

        // 状态
        if (from.getState() != null) {
            to.setState(from.getState());
        }
        if (from.getBattery() != null) {
            to.setBattery(from.getBattery());
        }
        if (from.getBattery_status() != null) {
            to.setBattery_status(from.getBattery_status());
        }
        if (from.getMode() != null) {
            to.setMode(from.getMode());
        }
        if (from.getGspeed() != null) {
            to.setGspeed(from.getGspeed());
        }
        if (from.getRt() != null) {
            to.setRt(from.getRt());
        }
        if (from.getEbike() != null) {
            to.setEbike(from.getEbike());
        }
    }

    /**
     * 两个设备列表的udid及顺序是否完全相同; 列表中的"添加"项没有udid
     */
    public static boolean isSameUdids(List<DeviceConfig> list1, List<DeviceConfig> list2) {
        // Different sizes end the check at once. Otherwise entries are compared index by index, so
        // the same udids in a different order count as different.
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            // TextUtils.equals treats two null udids as equal, so an "add" entry at the same
            // position in both lists matches.
            if (!TextUtils.equals(list1.get(i).getUdid(), list2.get(i).getUdid())) {
                return false;
            }
        }
        return true;
    }
}
