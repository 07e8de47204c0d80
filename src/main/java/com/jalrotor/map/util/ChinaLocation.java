/*
 * A coordinate counts as mainland China when it lies in at least one REGIONS rectangle and in none
 * of EXCLUDES; both tables use the rectangle layout that inRect reads.
 */
package com.jalrotor.map.util;

import com.jalrotor.map.model.CLatLng;

/**
 * 判断坐标是否位于中国大陆
 * <p>
 * 以若干矩形拼出大陆范围，再扣除台湾、香港、澳门及与邻国交界处落入矩形的区域。
 * 每个矩形为 {北纬, 西经, 南纬, 东经}。
 */
public class ChinaLocation {

    /** 大陆所在的矩形 */
    private static final double[][] REGIONS = {
            {49.220400, 79.446200, 42.889900, 96.330000},
            {54.141500, 109.687200, 39.374200, 135.000200},
            {42.889900, 73.124600, 29.529700, 124.143255},
            {29.529700, 82.968400, 26.718600, 97.035200},
            {29.529700, 97.025300, 20.414096, 124.367395},
            {20.414096, 107.975793, 17.871542, 111.744104},
    };

    /** 落在上述矩形中但不属于大陆的区域 */
    private static final double[][] EXCLUDES = {
            {25.398623, 119.921265, 21.785006, 122.497559},
            {22.284000, 101.865200, 20.098800, 106.665000},
            {21.542200, 106.452500, 20.487800, 108.051000},
            {55.817500, 109.032300, 50.325700, 119.127000},
            {55.817500, 127.456800, 49.557400, 137.022700},
            {44.892200, 131.266200, 42.569200, 137.022700},
            {22.562000, 113.835000, 22.150000, 114.440000},
            {22.220000, 113.525000, 22.105000, 113.600000},
    };

    public ChinaLocation() {
    }

    /**
     * 判断是否在中国大陆
     *
     * @param latLng 坐标，为null时返回false
     * @return true表示在中国大陆
     */
    public boolean isInChina(CLatLng latLng) {
        if (latLng == null) {
            return false;
        }

        double lat = latLng.getLatitude();
        double lng = latLng.getLongitude();
        // The excludes are checked in full whichever region matched, so the order of REGIONS never
        // changes the result. For example, (39.9, 116.4) lies in the second region and in no
        // exclude, so it returns true.
        for (double[] region : REGIONS) {
            if (inRect(region, lat, lng)) {
                for (double[] exclude : EXCLUDES) {
                    if (inRect(exclude, lat, lng)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Edges count as inside, so a point on the shared latitude 42.8899 can match two regions. NaN
     * fails every comparison and is never inside. No rectangle can wrap past ±180, because lng
     * must lie between west and east.
     */
    private static boolean inRect(double[] rect, double lat, double lng) {
        return lat <= rect[0] && lng >= rect[1] && lat >= rect[2] && lng <= rect[3];
    }
}
