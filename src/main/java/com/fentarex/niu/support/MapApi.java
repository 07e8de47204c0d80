/*
 * Chooses and builds the map SDK implementation for the whole app. The chosen service name is
 * saved in the "map_api" preferences and mirrored in a static field. init reloads it and switchTo
 * changes it, and both clear the cached CMapApi and CMapUtils. The next getInstance and
 * getMapUtils then rebuild them lazily through CMapApiFactory with the matching API keys.
 * MapParams turns metres per pixel into zoom levels for the current service, for device-location
 * and safe-region views.
 */
package com.fentarex.niu.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentarex.niu.AppConfig;
import com.fentarex.niu.AppContext;
import com.jalrotor.map.CMapApi;
import com.jalrotor.map.CMapApiFactory;
import com.jalrotor.map.CMapConfig;
import com.jalrotor.map.CMapUtils;

/**
 * 应用使用的地图服务入口：当前地图服务（百度或谷歌）保存在配置中，切换后重建。
 */
public class MapApi {

    public static final String SERVICE_BAIDU = "baidu";
    public static final String SERVICE_GOOGLE = "google";

    private static final String PREFS_NAME = "map_api";
    private static final String KEY_MAP_SERVICE = "map_service";

    // 当前地图服务，未初始化时为百度
    private static String currentMapService = SERVICE_BAIDU;

    private static Context appContext = null;
    private static CMapApi instance = null;
    private static CMapUtils mapUtils = null;

    private MapApi() {
    }

    /**
     * 初始化：读取保存的地图服务
     */
    public static synchronized void init(Context context) {
        // Keeps the application context for the lazy construction in getInstance.
        appContext = context.getApplicationContext();
        currentMapService = getPreferences(appContext).getString(KEY_MAP_SERVICE, SERVICE_BAIDU);
        // Dropping both cached objects forces them to be rebuilt for the service just read.
        instance = null;
        mapUtils = null;
    }

    /**
     * 当前地图服务："baidu"或"google"，不为null
     */
    public static String getCurrentMapService() {
        return currentMapService;
    }

    public static boolean isGoogleMap() {
        return SERVICE_GOOGLE.equals(currentMapService);
    }

    /**
     * 切换地图服务并保存，之后的getInstance返回新服务的实现
     *
     * @param service "baidu"或"google"
     * @param context 上下文
     */
    public static synchronized void switchTo(String service, Context context) {
        appContext = context.getApplicationContext();
        // commit writes synchronously, so the choice is on disk before the in-memory switch takes
        // effect.
        getPreferences(appContext).edit().putString(KEY_MAP_SERVICE, service).commit();
        currentMapService = service;
        // Same invalidation as init. getMapUtils is built from getInstance, so both must be
        // cleared together or the utils would stay on the old service.
        instance = null;
        mapUtils = null;
    }

    /**
     * 当前地图服务的实现
     */
    public static synchronized CMapApi getInstance() {
        if (instance == null) {
            // Falls back to the global application context when neither init nor switchTo has run
            // yet.
            Context context = (appContext != null ? appContext : AppContext.getInstance());
            instance = CMapApiFactory.create(context, currentMapService, createConfig(currentMapService));
        }
        return instance;
    }

    /**
     * 当前地图服务的工具（距离计算等）
     */
    public static synchronized CMapUtils getMapUtils() {
        if (mapUtils == null) {
            // Created from the current CMapApi, so it always follows the same service as
            // getInstance.
            mapUtils = getInstance().createMapUtils();
        }
        return mapUtils;
    }

    /**
     * 当前地图服务的缩放参数
     */
    public static MapParams getParams() {
        return isGoogleMap() ? MapParams.GOOGLE : MapParams.BAIDU;
    }

    private static CMapConfig createConfig(String service) {
        CMapConfig config = new CMapConfig();
        // Any name other than the two known ones yields a config with no keys set.
        if (SERVICE_BAIDU.equals(service)) {
            config.setApiKey(AppConfig.getInstance().getBaiduLbsApikey());
        } else if (SERVICE_GOOGLE.equals(service)) {
            config.setApiKey(AppConfig.getInstance().getGoogleGeoApikey());
            config.setServerKey(AppConfig.getInstance().getGoogleGeoServerkey());
        }
        return config;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 缩放参数：两种地图的缩放级别与比例尺的对应不同
     */
    public static class MapParams {

        // 百度：缩放级别0时每像素约2^18米，级别3~21
        static final MapParams BAIDU = new MapParams(262144.0, 17f, 3f);
        // 谷歌：缩放级别0时赤道处每像素约156543米，级别2~21
        static final MapParams GOOGLE = new MapParams(156543.03392, 16f, 2f);

        // 安全区域半径选项，单位：米
        private static final int[] SAFE_REGION_RADIUS = new int[]{100, 200, 500, 1000};

        // 缩放级别0时每像素对应的米数
        private final double metersPerPixelAtZoom0;
        // 设备定位时的默认缩放级别，也是按精度计算时的最大值
        private final float deviceLocationZoom;
        /**
         * Lower bound applied by zoomFor to every computed level.
         */
        private final float minZoom;

        private MapParams(double metersPerPixelAtZoom0, float deviceLocationZoom, float minZoom) {
            this.metersPerPixelAtZoom0 = metersPerPixelAtZoom0;
            this.deviceLocationZoom = deviceLocationZoom;
            this.minZoom = minZoom;
        }

        /**
         * 设备定位时的默认缩放级别
         */
        public float getDeviceLocationZoom() {
            return deviceLocationZoom;
        }

        /**
         * 按定位精度取缩放级别：精度圆约占屏幕宽度的三分之一
         *
         * @param accuracy 定位精度，单位：米，null或非正数时取默认级别
         */
        public float getDeviceLocationZoom(Float accuracy) {
            // Null, zero or negative accuracy gives the fixed default. Otherwise, on Baidu with
            // 600 m accuracy: 600*6/360 = 10 m per pixel, and log2(262144/10) ≈ 14.7 floors to 14.
            // With 30 m accuracy the result is 19, which is capped to 17.
            if (accuracy == null || accuracy <= 0) {
                return deviceLocationZoom;
            }
            // 精度圆直径的3倍显示在约360像素宽度内
            return zoomFor(accuracy.doubleValue() * 6 / 360, deviceLocationZoom);
        }

        /**
         * 安全区域各半径选项（100、200、500、1000米）对应的缩放级别：圆约占屏幕宽度的三分之二
         */
        public float[] getSafeRegionZooms() {
            float[] zooms = new float[SAFE_REGION_RADIUS.length];
            for (int i = 0; i < SAFE_REGION_RADIUS.length; i++) {
                // Each radius times 3 spread over 360 pixels puts the diameter across about two
                // thirds of the width, and the cap is one level above the device zoom. On Baidu,
                // 100 m gives 0.833 m per pixel; log2(262144/0.833) ≈ 18.3 floors to 18, and 1000
                // m gives 14.
                zooms[i] = zoomFor(SAFE_REGION_RADIUS[i] * 3.0 / 360, deviceLocationZoom + 1);
            }
            return zooms;
        }

        /* 取每像素米数不小于给定值的最大整数缩放级别，限定在[minZoom, maxZoom]内 */
        private float zoomFor(double metersPerPixel, float maxZoom) {
            // Level z shows metersPerPixelAtZoom0 / 2^z metres per pixel, so log2 of the ratio is
            // the level where one pixel covers exactly the wanted metres. Flooring picks the
            // coarser level, so each pixel covers at least that much and the area fits on screen.
            float zoom = (float) Math.floor(Math.log(metersPerPixelAtZoom0 / metersPerPixel) / Math.log(2));
            // Clamps the level: very small values cannot zoom past maxZoom, and very large ones
            // stay at minZoom.
            return Math.max(minZoom, Math.min(maxZoom, zoom));
        }
    }
}
