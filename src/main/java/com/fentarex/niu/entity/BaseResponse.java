/*
 * Base for the server answer types, which add their own fields next to code and msg.
 */
package com.fentarex.niu.entity;

/**
 * Envelope of every server answer: code (200 means success) and msg, the text to show.
 */
public class BaseResponse {

    private Integer code;//返回码，200为成功
    private String msg;//返回的提示信息
    /**
     * transient keeps showMsg out of JSON, so it starts true and changes only through setShowMsg.
     */
    private transient boolean showMsg = true;//是否需要提示给用户看

    public BaseResponse() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isShowMsg() {
        return showMsg;
    }

    public void setShowMsg(boolean showMsg) {
        this.showMsg = showMsg;
    }
}
