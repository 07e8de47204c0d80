/*
 * Read-only result. There are no setters, so only direct field assignment can fill it, and a
 * missing versionCode or upgrade reads as 0 or false.
 */
package com.fentarex.niu.entity;

/**
 * Answer of the version check (HttpConstants.URL_VERSION_UPGRADE): the newest version code,
 * whether an upgrade is offered, and where to download it.
 */
public class VersionUpgrade extends BaseResponse {

    private int versionCode;//最新版本号
    private boolean upgrade;//是否需要升级
    private String url;//安装包下载地址

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public String getUrl() {
        return url;
    }
}
