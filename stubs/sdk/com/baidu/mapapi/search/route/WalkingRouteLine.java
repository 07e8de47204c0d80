// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): a walking route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    public WalkingRouteLine() {
    }

    public static class WalkingStep extends RouteStep {
        public WalkingStep() {
        }
    }
}
