/*
 * Holds the keys handed to whichever map implementation CMapApiFactory builds; both start as null
 * and are set through plain setters.
 */
package com.jalrotor.map;

/**
 * 地图服务的配置：密钥
 */
public class CMapConfig {

    // 客户端密钥
    private String apiKey;

    // 服务端密钥（谷歌地理编码使用）
    private String serverKey;

    public CMapConfig() {
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }
}
