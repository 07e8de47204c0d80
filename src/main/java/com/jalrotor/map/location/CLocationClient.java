/*
 * Contract for a location source: callers set options, register listeners, start or stop updates,
 * and may ask for a single fix, whose int result is one of the REQUEST_ codes.
 */
package com.jalrotor.map.location;

public interface CLocationClient {

    /**
     * Result codes for requestLocation; the values are not consecutive and skip 3 to 5.
     */
    int REQUEST_SUCCESS = 0;
    int REQUEST_NO_SERVICE = 1;
    int REQUEST_NO_LISTENER = 2;
    int REQUEST_TIME_TOO_SHORT = 6;

    void stop();

    void start();

    boolean isStarted();

    // 设置sdk是否打印调试信息
    void setDebug(boolean isDebug);

    // 获取最后一次定位的位置
    CLocation getLastKnownLocation();

    // 设置定位参数
    void setLocationOption(CLocationClientOption option);

    // 注册定位监听函数
    void registerLocationListener(CLocationListener listener);

    // 反注册定位监听函数
    void unRegisterLocationListener(CLocationListener listener);

    // 请求单次定位
    int requestLocation();
}
