/*
 * Stores each received push message locally by inserting it into a PushMessageSQLite store that
 * the manager creates for itself.
 */
package com.fentarex.niu.support.biz;

import com.fentarex.niu.dao.sqlite.PushMessageSQLite;
import com.fentarex.niu.entity.PushMessage;

/**
 * 推送消息管理器
 */
public class PushMessageManager {

    private PushMessageSQLite pushMessageStore;

    public PushMessageManager() {
        this.pushMessageStore = new PushMessageSQLite();
    }

    /**
     * 本地保存收到的推送消息
     */
    public void save(PushMessage pushMessage) {
        pushMessageStore.insert(pushMessage);
    }
}
