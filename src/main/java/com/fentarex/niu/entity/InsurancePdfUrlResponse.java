/*
 * Adds only the policy file address to BaseResponse, with a getter and no setter.
 */
package com.fentarex.niu.entity;

/**
 * 电子保单的下载地址.
 */
public class InsurancePdfUrlResponse extends BaseResponse {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
