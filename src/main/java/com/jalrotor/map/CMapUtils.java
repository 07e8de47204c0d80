package com.jalrotor.map;

import com.jalrotor.map.model.CLatLng;

/**
 * 地图工具
 */
public interface CMapUtils {

    /**
     * 计算两点之间的距离，单位：米
     */
    float calculateDistance(CLatLng ll1, CLatLng ll2);
}
