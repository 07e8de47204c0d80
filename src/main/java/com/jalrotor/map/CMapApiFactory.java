/*
 * Maps a service name to its CMapApi implementation and passes the key configuration through. Only
 * the two constants are recognised. For Baidu, the SDK is initialised with the application context
 * before the implementation is built.
 */
package com.jalrotor.map;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.jalrotor.map.impl.baidu.BaiduMapApiImpl;
import com.jalrotor.map.impl.google.GoogleMapApiImpl;

/**
 * 按地图服务类型创建CMapApi
 */
public class CMapApiFactory {

    public static final String SERVICE_BAIDU = "baidu";
    public static final String SERVICE_GOOGLE = "google";

    /**
     * Private because only the static create is used.
     */
    private CMapApiFactory() {
    }

    /**
     * 创建地图服务
     *
     * @param context     上下文
     * @param serviceType "baidu"或"google"
     * @param config      密钥配置
     * @return 对应服务的CMapApi
     */
    public static CMapApi create(Context context, String serviceType, CMapConfig config) {
        if (SERVICE_BAIDU.equals(serviceType)) {
            // 百度地图SDK在使用前必须初始化
            SDKInitializer.initialize(context.getApplicationContext());
            return new BaiduMapApiImpl(config);
        } else if (SERVICE_GOOGLE.equals(serviceType)) {
            return new GoogleMapApiImpl(config);
        }
        // Any other string lands here, null included, because equals on the constants never
        // matches null; the message then ends in "null".
        throw new IllegalArgumentException("不支持的地图服务：" + serviceType);
    }
}
