// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): a driving route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    public DrivingRouteLine() {
    }

    public static class DrivingStep extends RouteStep {
        public DrivingStep() {
        }
    }
}
