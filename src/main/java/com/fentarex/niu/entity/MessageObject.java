/*
 * Response with the message list for one uid. uid defaults to an empty string and count to 0,
 * while message stays null until set. setCount takes an int, so count cannot be set back to null.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class MessageObject extends BaseResponse {
    private String uid = "";
    private Integer count = 0;
    List<Message> message = null;

    public String getUid() {
        return uid;
    }

    public Integer getCount() {
        return count;
    }

    public List<Message> getMessage() {
        return message;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMessage(List<Message> message) {
        this.message = message;
    }
}
