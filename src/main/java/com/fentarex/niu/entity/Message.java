/*
 * Holds one user message as stored locally and as sent by the server, plus four UI flags. Those
 * flags are marked transient, so serializers that honor the keyword skip them. The is... helpers
 * classify a message by its type and state codes alone. A pending invite, application or reverse
 * invitation is a message of that type whose state is still unread or read, and isPendingHandle is
 * true for any of the three.
 */
package com.fentarex.niu.entity;

import com.fentarex.niu.dao.table.MessageTable;
import com.fentarex.niu.util.StringUtils;

/**
 * A message of the user (table message, list key message of /service/notify). type and state
 * take the {@link MessageTable.Value} codes; source is the udid of the sending device.
 */
public class Message {
    private Integer rowid; //本地标识
    private Integer id; //消息ID
    private String uid; //消息接收方
    private Integer time; //时间(秒)
    private String source; //来源 发送方
    private Integer type; //消息类型
    private Integer state; //消息状态
    private String title;
    private String desc; //消息体, 活动消息为链接
    private String extra;
    private String append; //亲友邀请时附带的好友信息(json)
    private String name;

    // 界面状态, 不入库
    private transient int specialType; //1-推送开关提醒
    /**
     * Plain booleans default to false on every new object, and the transient modifier keeps them
     * out of anything that honors it.
     */
    private transient boolean toTop;
    private transient boolean newMessage;
    private transient boolean selector;

    /**
     * An invitation (type 99) still waiting for an answer.
     */
    public boolean isPendingInviteMessage() {
        return isType(MessageTable.Value.TYPE_INVITE) && isPendingState();
    }

    /**
     * A guardian application (type 110) still waiting for an answer.
     */
    public boolean isPendingApplyMessage() {
        return isType(MessageTable.Value.TYPE_GUARDIAN_APPLY) && isPendingState();
    }

    /**
     * A reverse invitation (type 111) still waiting for an answer.
     */
    public boolean isPendingReverseMessage() {
        return isType(MessageTable.Value.TYPE_INVITE_REVERSE) && isPendingState();
    }

    /**
     * Example: a type 110 message in the unread state gives true; the same message gives false
     * once its state changes to any code other than unread or read.
     */
    public boolean isPendingHandle() {
        return isPendingInviteMessage() || isPendingApplyMessage() || isPendingReverseMessage();
    }

    /**
     * An activity message (type 90) with a link to open.
     */
    public boolean isActivityForOpen() {
        // A type 90 message whose desc fails the blank check is not treated as openable, because
        // there is no link to follow.
        return isType(MessageTable.Value.TYPE_ACTIVITY) && !StringUtils.isBlank(desc);
    }

    /**
     * Null-safe: a null type matches nothing, so every is... helper returns false for a message
     * without a type.
     */
    private boolean isType(int value) {
        return type != null && type.intValue() == value;
    }

    /**
     * Both unread and read count as pending, since neither means the message was answered. Any
     * other state code, or null, is not pending.
     */
    private boolean isPendingState() {
        return state != null && (state.intValue() == MessageTable.Value.STATE_UNREAD
                || state.intValue() == MessageTable.Value.STATE_READ);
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAppend() {
        return append;
    }

    public void setAppend(String append) {
        this.append = append;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public boolean isToTop() {
        return toTop;
    }

    public void setToTop(boolean toTop) {
        this.toTop = toTop;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
