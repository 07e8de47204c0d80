/*
 * Holds one push notification: its text, user and device ids, timestamps, database ids, push SDK,
 * server message id and an upload flag. fromIntent and setToIntent move a subset of these fields
 * through Intent extras under fixed keys. setToIntent writes seven keys, but fromIntent reads back
 * only title, desc, udid, uid and type, so msg_desc and addtime do not survive a round trip
 * through these two methods. Every other field is set only through its setter.
 */
package com.fentarex.niu.entity;

import android.content.Intent;
import android.util.Log;

public class PushMessage {

    public PushMessage() {
        super();
    }

    private String title;
    private String desc;
    private Integer type;
    private String udid;
    private String uid;
    private Integer time;
    private String addtime;
    private String msg_desc;
    private String extra;
    private Integer id;
    private Integer rowid;
    private Integer pushSdk;
    private String serviceMsgId;
    /**
     * A primitive that starts at 0, so getUpload never returns null, unlike the Integer fields.
     */
    private int upload = 0;
    private String pushRegId;


    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getMsg_desc() {
        return msg_desc;
    }

    public void setMsg_desc(String msg_desc) {
        this.msg_desc = msg_desc;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getRowid() {
        return rowid;
    }

    public void setRowid(Integer rowid) {
        this.rowid = rowid;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getPushSdk() {
        return pushSdk;
    }

    public void setPushSdk(Integer pushSdk) {
        this.pushSdk = pushSdk;
    }

    public String getServiceMsgId() {
        return serviceMsgId;
    }

    public void setServiceMsgId(String serviceMsgId) {
        this.serviceMsgId = serviceMsgId;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public String getPushRegId() {
        return pushRegId;
    }

    public void setPushRegId(String pushRegId) {
        this.pushRegId = pushRegId;
    }

    /**
     * Includes only title, desc, uid, type, udid and msg_desc; ids, timestamps and upload state
     * are left out.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("title = " + title).append(",desc = " + desc).append(",uid = " + uid)
                .append(",type = " + type).append(",udid = " + udid)
                .append(",msg_desc" + msg_desc);
        return sb.toString();
    }

    /**
     * A missing string extra leaves that field null; a missing type becomes -1 through the
     * getIntExtra default.
     */
    public static PushMessage fromIntent(Intent intent) {
        PushMessage pm = new PushMessage();
        pm.setTitle(intent.getStringExtra("title"));
        pm.setDesc(intent.getStringExtra("desc"));
        pm.setUdid(intent.getStringExtra("udid"));
        pm.setUid(intent.getStringExtra("uid"));
        pm.setType(intent.getIntExtra("type", -1));
        return pm;
    }

    public static void setToIntent(Intent intent, PushMessage pm) {
        intent.putExtra("title", pm.getTitle());
        intent.putExtra("desc", pm.getDesc());
        intent.putExtra("udid", pm.getUdid());
        intent.putExtra("uid", pm.getUid());
        intent.putExtra("type", pm.getType());
        intent.putExtra("msg_desc", pm.getMsg_desc());
        intent.putExtra("addtime",pm.getAddtime());
        // Logs the message description at info level under a fixed tag every time a message is
        // written to an intent.
        Log.i("sncksjnvksxc","setToIntent: "+pm.getMsg_desc());
    }

}
