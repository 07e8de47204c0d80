/*
 * Adds only the number the code was sent to on top of the BaseResponse fields. It is null until
 * the field is filled.
 */
package com.fentarex.niu.entity;

/**
 * Answer of the SMS-code requests (/user/verify, /user/register_verify, /user/phone_verify): the
 * mobile number the code was sent to.
 */
public class VerifyResponse extends BaseResponse {

    private String mobile;//验证码发送到的手机号

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
