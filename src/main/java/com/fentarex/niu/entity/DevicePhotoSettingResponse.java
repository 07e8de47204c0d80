/*
 * Extends BaseResponse with the one string the photo upload answer returns, the stored image
 * address, which is null until set.
 */
package com.fentarex.niu.entity;

/**
 * Answer of service/device_img: the address of the uploaded vehicle photo.
 */
public class DevicePhotoSettingResponse extends BaseResponse {
    private String originalUrl;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }
}
