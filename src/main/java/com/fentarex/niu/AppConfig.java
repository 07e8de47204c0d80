/*
 * Reads the application meta-data from the manifest into a new AppConfig on each init call. The
 * values are the channel, an optional numeric brand channel and keys for third-party SDKs. The
 * static instance is replaced only after every field has been read. getInstance returns null and
 * logs a warning until init has run. Each getter returns null when its key is missing or the
 * meta-data cannot be read.
 */
package com.fentarex.niu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fentarex.niu.util.Logger;

/**
 * 应用的打包配置: 渠道、品牌渠道以及第三方SDK的key<br>
 * 各值由打包时写入AndroidManifest.xml的application meta-data给出, 没有配置的项为null
 */
public class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();

    /**
     * Names of the meta-data entries; a name absent from the manifest leaves its field null.
     */
    private static final String KEY_APP_CHANNEL = "APP_CHANNEL";
    private static final String KEY_BRAND_CHANNEL = "BRAND_CHANNEL";
    private static final String KEY_BAIDU_LBS_APIKEY = "com.baidu.lbsapi.API_KEY";
    private static final String KEY_GOOGLE_GEO_APIKEY = "com.google.android.geo.API_KEY";
    private static final String KEY_GOOGLE_GEO_SERVERKEY = "GOOGLE_GEO_SERVERKEY";
    private static final String KEY_MIPUSH_APPID = "MIPUSH_APPID";
    private static final String KEY_MIPUSH_APPKEY = "MIPUSH_APPKEY";
    private static final String KEY_WEIXIN_APPID = "WEIXIN_APPID";
    private static final String KEY_QQ_APPID = "QQ_APPID";
    private static final String KEY_WEIBO_APPKEY = "WEIBO_APPKEY";

    /**
     * Null until init runs, then replaced wholesale by each call to init.
     */
    private static AppConfig instance = null;

    private String appChannel;
    /**
     * 品牌渠道号, 见ChannelHelper; null表示不是品牌渠道
     */
    private Integer brandChannel;
    private String baiduLbsApikey;
    private String googleGeoApikey;
    private String googleGeoServerkey;
    private String miPushAppid;
    private String miPushAppkey;
    private String weixinAppid;
    private String qqAppid;
    private String weiboAppKey;

    private AppConfig() {
    }

    /**
     * 读取meta-data, 重复调用会重新读取
     */
    public static void init(Context context) {
        // A fresh object, so a repeated init replaces the earlier values instead of merging with
        // them.
        AppConfig config = new AppConfig();

        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The platform leaves metaData null when the application declares no meta-data; every
            // field then stays null.
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package. On failure the error is only logged, and a
            // config with all fields null is still published.
            Logger.error(TAG, e.getMessage());
        }

        if (metaData != null) {
            config.appChannel = getString(metaData, KEY_APP_CHANNEL);
            String brand = getString(metaData, KEY_BRAND_CHANNEL);
            if (brand != null) {
                // The brand channel must be a decimal integer, such as "12", which becomes 12.
                // Otherwise Integer.valueOf throws NumberFormatException, and init ends without
                // publishing the config.
                config.brandChannel = Integer.valueOf(brand);
            }
            config.baiduLbsApikey = getString(metaData, KEY_BAIDU_LBS_APIKEY);
            config.googleGeoApikey = getString(metaData, KEY_GOOGLE_GEO_APIKEY);
            config.googleGeoServerkey = getString(metaData, KEY_GOOGLE_GEO_SERVERKEY);
            config.miPushAppid = getString(metaData, KEY_MIPUSH_APPID);
            config.miPushAppkey = getString(metaData, KEY_MIPUSH_APPKEY);
            config.weixinAppid = getString(metaData, KEY_WEIXIN_APPID);
            config.qqAppid = getString(metaData, KEY_QQ_APPID);
            config.weiboAppKey = getString(metaData, KEY_WEIBO_APPKEY);
        }

        // Logs only the channels, never the SDK keys.
        Logger.debug(TAG, "appChannel = " + config.appChannel + ", brandChannel = " + config.brandChannel);
        // Published last, after all fields are filled.
        instance = config;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            // Only logs a warning; callers still receive null and can check isInitialized first.
            Logger.warn(TAG, "AppConfig is null");
        }
        return instance;
    }

    /**
     * meta-data中纯数字的值会被解析成数字, 这里统一转成字符串
     */
    private static String getString(Bundle metaData, String key) {
        // Bundle.get returns the value with the type it was parsed as, such as an Integer for a
        // purely numeric manifest value. String.valueOf therefore turns 123 into "123", and a
        // missing key gives null.
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getAppChannel() {
        return appChannel;
    }

    public Integer getBrandChannel() {
        return brandChannel;
    }

    public String getBaiduLbsApikey() {
        return baiduLbsApikey;
    }

    public String getGoogleGeoApikey() {
        return googleGeoApikey;
    }

    public String getGoogleGeoServerkey() {
        return googleGeoServerkey;
    }

    public String getMiPushAppid() {
        return miPushAppid;
    }

    public String getMiPushAppkey() {
        return miPushAppkey;
    }

    public String getWeixinAppid() {
        return weixinAppid;
    }

    public String getQQAppid() {
        return qqAppid;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }
}
