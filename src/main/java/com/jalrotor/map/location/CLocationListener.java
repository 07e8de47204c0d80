/*
 * Callback interface through which a location client delivers each position fix.
 */
package com.jalrotor.map.location;

public interface CLocationListener {
    /**
     * 定位结果回调，重写此方法以获取定位结果
     */
    void onReceiveLocation(final CLocation location);
}
