/*
 * Prepay order from the server, read-only here. SerializedName maps the JSON key package, which is
 * a Java keyword, to packageValue, and maps the key oid to the field old. timestamp is a long, so
 * an absent value reads as 0.
 */
package com.fentarex.niu.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器生成的微信支付预付单，字段即 PayReq 所需；old 为订单号（服务器字段 oid）.
 */
public class WeixinPayData extends BaseResponse {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private long timestamp;
    @SerializedName("package")
    private String packageValue;
    private String sign;
    @SerializedName("oid")
    private String old;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getOld() {
        return old;
    }
}
