/*
 * Static map helpers. One tests whether a new fix moved more than 10 from a device's stored
 * position, using the current map service's distance function. One checks a coordinate against the
 * China region through a shared ChinaLocation. One computes where two screen-space segments cross,
 * using integer arithmetic.
 */
package com.fentarex.niu.support;

import android.graphics.Point;

import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.util.ChinaLocation;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;

public class MapUtils {
    private static final String logTag = MapUtils.class.getSimpleName();
    /**
     * Created once in the static block and shared by every isInChina call.
     */
    private static ChinaLocation chinaLocation;
    static {
        chinaLocation = new ChinaLocation();
    }

    /**
     * 检查新位置和原始位置对比，变化是否大于10米
     * @param deviceConfig 设备配置
     * @param newLocation 新位置
     * @return 变化大于10米或没有原始坐标时返回true
     */
    public static boolean isLocationChanged(DeviceConfig deviceConfig, CLocation newLocation) {

        boolean flag = true;

        CLatLng latLng = LocationHelper.getLastPosition(deviceConfig);
        CLatLng locLatLng = new CLatLng(newLocation.getLatitude(), newLocation.getLongitude());

        // A null last position gives false. A stored latitude or longitude of exactly 0 gives true
        // without measuring anything.
        if (latLng == null || locLatLng == null) {
            flag = false;
        } else if (deviceConfig == null || deviceConfig.getLat() == 0 || deviceConfig.getLng() == 0) {
            flag = true;
        } else {
            // The distance comes from whichever map service is currently active, and it is
            // compared with the 10-metre threshold from the method doc.
            double p2pDistance = MapApi.getMapUtils().calculateDistance(latLng, locLatLng);
            // Only a distance strictly above 10.0 counts as a change: 10.0 gives false and 10.5
            // gives true.
            if (!(p2pDistance > 10.0)) {
                flag = false;
            }
        }

        return flag;
    }

    public static boolean isInChina(CLatLng cLatLng) {
        return chinaLocation.isInChina(cLatLng);
    }

    /**
     * 求解线段P1P2和P3P4的交点坐标，不相交时返回null
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @return 交点，不相交时为null
     */
    public static Point getIntersection(Point p1, Point p2, Point p3, Point p4) {
        // Begins at (0,0). The method returns a point only if the computed crossing lies within
        // both segments; otherwise it returns null.
        Point intersection = new Point(0, 0);
        Point point = null;
        // The sum of absolute differences is zero only when both segments collapse to single
        // points. These degenerate branches only log and then return null.
        if (Math.abs(p2.y - p1.y) + Math.abs(p2.x - p1.x) + Math.abs(p4.y - p3.y) + Math.abs(p4.x - p3.x) == 0) {
            if ((p3.x - p1.x + p3.y - p1.y) == 0) {
                Logger.debug(logTag, "ABCD是同一个点！");
            } else {
                Logger.debug(logTag, "AB是一个点，CD是一个点，且AC不同！");
            }
        } else {
            if (Math.abs(p2.y - p1.y) + Math.abs(p2.x - p1.x) == 0) {
                // A cross product of zero means A lies on the line through C and D. Either way the
                // method still returns null.
                if (((p1.x - p4.x) * (p3.y - p4.y) - (p1.y - p4.y) * (p3.x - p4.x)) == 0) {
                    Logger.debug(logTag, "A、B是一个点，且在CD线段上！");
                } else {
                    Logger.debug(logTag, "A、B是一个点，且不在CD线段上！");
                }
            } else {
                if (Math.abs(p4.y - p3.y) + Math.abs(p4.x - p3.x) == 0) {
                    if (((p4.x - p2.x) * (p1.y - p2.y) - (p4.y - p2.y) * (p1.x - p2.x)) == 0) {
                        Logger.debug(logTag, "C、D是一个点，且在AB线段上！");
                    } else {
                        Logger.debug(logTag, "C、D是一个点，且不在AB线段上！");
                    }
                } else {
                    // A zero determinant means the lines are parallel or collinear, so there is no
                    // single crossing point.
                    if ((p2.y - p1.y) * (p3.x - p4.x) - (p2.x - p1.x) * (p3.y - p4.y) == 0) {
                        Logger.debug(logTag, "线段平行，无交点！");
                    } else {
                        // This is integer arithmetic. Products of three coordinates are computed in
                        // long, and division truncates toward zero, so each coordinate is off by less
                        // than one.
                        intersection.x = (int) (((long) (p2.x - p1.x) * (p3.x - p4.x) * (p3.y - p1.y) - (long) p3.x * (p2.x - p1.x)
                            * (p3.y - p4.y) + (long) p1.x * (p2.y - p1.y) * (p3.x - p4.x))
                            / ((long) (p2.y - p1.y) * (p3.x - p4.x) - (long) (p2.x - p1.x) * (p3.y - p4.y)));
                        // The denominator is the x formula's determinant with its sign flipped.
                        // Example: p1=(0,0), p2=(4,4), p3=(0,4), p4=(4,0) gives x = -64 / -32 = 2
                        // and y = 64 / 32 = 2, so the crossing is (2,2).
                        intersection.y = (int) (((long) (p2.y - p1.y) * (p3.y - p4.y) * (p3.x - p1.x) - (long) p3.y * (p2.y - p1.y)
                            * (p3.x - p4.x) + (long) p1.y * (p2.x - p1.x) * (p3.y - p4.y))
                            / ((long) (p2.x - p1.x) * (p3.y - p4.y) - (long) (p2.y - p1.y) * (p3.x - p4.x)));
                        // A product of zero or less means the coordinate lies between that
                        // segment's two endpoints, inclusive. All four must hold; otherwise the
                        // lines meet outside a segment and null is returned.
                        if (((intersection.x - p1.x) * (intersection.x - p2.x) <= 0)
                            && ((intersection.x - p3.x) * (intersection.x - p4.x) <= 0)
                            && ((intersection.y - p1.y) * (intersection.y - p2.y) <= 0)
                            && ((intersection.y - p3.y) * (intersection.y - p4.y) <= 0)) {
                            Logger.debug(logTag, "线段相交于点(" + intersection.x + "," + intersection.y + ")！");
                            point = intersection;
                        } else {
                            Logger.debug(logTag, "线段相交于虚交点(" + intersection.x + "," + intersection.y + ")！");
                        }
                    }
                }
            }
        }
        return point;
    }
}
