// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a change of camera, worked out against the map it is applied to.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    interface Change {
        MapStatus apply(BaiduMap map, MapStatus current);
    }

    private final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }

    MapStatus apply(BaiduMap map, MapStatus current) {
        return change.apply(map, current);
    }
}
