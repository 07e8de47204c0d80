/*
 * Filled from the order answer alongside the inherited code and msg; both values are only read.
 */
package com.fentarex.niu.entity;

/**
 * 服务器生成的支付宝订单：args 为签名后的订单串（交给 PayTask.pay），oid 为订单号.
 */
public class AlipayData extends BaseResponse {

    private String args;
    private String oid;

    public String getArgs() {
        return args;
    }

    public String getOid() {
        return oid;
    }
}
