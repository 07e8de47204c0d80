// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): route planning. No road network is held here, so a route
// is planned plainly from the two points given: one straight step from start to end, its length the great-circle
// distance and its duration that length at a plain speed (walking 5 km/h, driving 30 km/h). Results arrive on the
// main thread; start and end closer than 5 m answer ST_EN_TOO_NEAR.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the Baidu SDK's RoutePlanSearch, which queries Baidu's servers and also offers transit,
 * mass-transit, biking and indoor searches, only walking and driving routes are planned here,
 * locally.
 */
public class RoutePlanSearch {

    private static final double WALKING_SPEED = 5000.0 / 3600;
    private static final double DRIVING_SPEED = 30000.0 / 3600;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null || option.from == null || option.to == null) {
            return false;
        }
        final WalkingRouteResult result = new WalkingRouteResult();
        WalkingRouteLine line = new WalkingRouteLine();
        result.error = plan(line, new WalkingRouteLine.WalkingStep(), option.from.location, option.to.location, WALKING_SPEED);
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            result.routeLines = new ArrayList<>(Arrays.asList(line));
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null || option.from == null || option.to == null) {
            return false;
        }
        final DrivingRouteResult result = new DrivingRouteResult();
        DrivingRouteLine line = new DrivingRouteLine();
        result.error = plan(line, new DrivingRouteLine.DrivingStep(), option.from.location, option.to.location, DRIVING_SPEED);
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            result.routeLines = new ArrayList<>(Arrays.asList(line));
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    private static <T extends RouteStep> SearchResult.ERRORNO plan(RouteLine<T> line, T step, LatLng from, LatLng to, double speed) {
        if (from == null || to == null) {
            return SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        double distance = DistanceUtil.getDistance(from, to);
        if (distance < 5) {
            return SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        }
        int meters = (int) Math.round(distance);
        // With these fixed speeds, 1000 m takes round(1000 / 1.389) = 720 s walking and 120 s
        // driving, whereas the Baidu service times routes from its own road data.
        int seconds = (int) Math.round(distance / speed);
        step.setDistance(meters);
        step.setDuration(seconds);
        step.setWayPoints(new ArrayList<>(Arrays.asList(from, to)));
        List<T> steps = new ArrayList<>();
        steps.add(step);
        line.setStarting(new RouteNode(from));
        line.setTerminal(new RouteNode(to));
        line.setSteps(steps);
        line.setDistance(meters);
        line.setDuration(seconds);
        return SearchResult.ERRORNO.NO_ERROR;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
