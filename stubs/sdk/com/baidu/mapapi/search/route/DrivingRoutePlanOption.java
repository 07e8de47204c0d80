// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.route): start and end of a driving route.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption() {
    }

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
