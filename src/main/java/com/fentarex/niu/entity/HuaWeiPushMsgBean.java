/*
 * Read-only bean for the JSON body of a Huawei pass-through push. It has no setters and no
 * constructor taking values, so only reflection-based parsing fills its fields. The field names
 * keep the JSON keys' underscores so that they match those keys.
 */
package com.fentarex.niu.entity;

/**
 * 华为透传消息的内容(JSON), 由HuaweiPushMessageReceiver解析后转为PushMessage
 */
public class HuaWeiPushMsgBean {
    private String msg_desc;
    private String udid;
    private String alert;
    private String type;
    private String uid;
    private Integer time;
    private String addtime;

    public String getMsg_desc() {
        return msg_desc;
    }

    public String getUdid() {
        return udid;
    }

    public String getAlert() {
        return alert;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public Integer getTime() {
        return time;
    }

    public String getAddtime() {
        return addtime;
    }
}
