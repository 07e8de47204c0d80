/*
 * Stores synced messages and answers list and count queries over them. Each public method builds a
 * MessageQuery (uid, optional udid, a type include or exclude set, states, a time window) and
 * passes it to MessageSQLite. Methods that change data then call updateUnreadAmount, which
 * recounts system, activity and pending messages into UserMemoryCache and broadcasts the total.
 * The sync breakpoint is kept both on the cached UserSession and in UserSQLite, and the last-read
 * time for each category in shared preferences.
 */
package com.fentarex.niu.support.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.dao.sqlite.MessageSQLite;
import com.fentarex.niu.dao.sqlite.UserSQLite;
import com.fentarex.niu.dao.table.MessageTable;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.entity.MessageQuery;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.Logger;

import java.util.List;

/**
 * 消息管理器
 * <p/>
 * 消息分两类: 系统消息(category为1, 活动消息以外的所有类型)和活动消息({@link MessageTable.Value#TYPE_ACTIVITY}).
 * 待处理的消息(邀请, 申请, 反向邀请, 未处理)置顶显示, 不计入系统消息的列表和未读数.
 */
public class MessageManager {
    private static final String logTag = MessageManager.class.getSimpleName();

    /**
     * 系统消息分类
     */
    private static final int CATEGORY_SYSTEM = 1;

    private static final String PREFERENCES_NAME = "niu";

    /**
     * The category number is appended, e.g. category 1 is stored under message_last_read_time_1.
     */
    private static final String KEY_LAST_READ_TIME = "message_last_read_time_";

    private static final String ACTION_MESSAGE_LIST_CHANGED = "com.fentarex.niu.intent.action.MESSAGE_LIST_CHANGED";

    /**
     * The same single-element array is included by activity queries and excluded by system
     * queries, so the two groups never overlap.
     */
    private static final Integer[] ACTIVITY_TYPES = {MessageTable.Value.TYPE_ACTIVITY};

    private MessageSQLite messageStore;
    private UserSQLite userStore;

    public MessageManager() {
        this.messageStore = new MessageSQLite();
        this.userStore = new UserSQLite();
    }

    /**
     * 保存从服务器同步的消息, 推进用户的消息断点, 更新未读数目, 并通知消息列表刷新
     *
     * @param uid      消息接收方
     * @param messages 服务器返回的消息
     */
    public void syncMessages(String uid, List<Message> messages) {
        int maxTime = 0;
        for (Message message : messages) {
            // Each message is stamped with the receiving uid before saving, and a null state is
            // saved as unread.
            message.setUid(uid);
            if (message.getState() == null) {
                message.setState(MessageTable.Value.STATE_UNREAD);
            }
            // maxTime stays 0 for an empty list or for messages without times.
            if (message.getTime() != null && message.getTime() > maxTime) {
                maxTime = message.getTime();
            }
        }
        int count = messageStore.batchSave(messages);
        Logger.debug(logTag, "保存消息" + count + "条，uid = " + uid);

        // 下次从最新消息的时间开始同步
        UserSession user = UserMemoryCache.getInstance().getUser();
        // Skipped when no user is logged in, so the messages are still saved but the breakpoint
        // does not move.
        if (user != null) {
            Integer breakpoint = user.getBreakpoint();
            // The breakpoint only moves forward: 500 with newest 480 stays 500, and with newest
            // 620 it becomes 620. A null breakpoint is replaced even by 0. Memory and database are
            // updated together.
            if (breakpoint == null || maxTime > breakpoint) {
                user.setBreakpoint(maxTime);
                userStore.updateBreakpoint(uid, maxTime);
            }
        }

        // Counts are refreshed first, so the cache already holds the new totals when the
        // list-changed broadcast goes out.
        updateUnreadAmount(uid);
        BroadcastManager.getInstance().sendBroadcast(ACTION_MESSAGE_LIST_CHANGED);
    }

    /**
     * 未读的系统消息数目(不含待处理的消息)
     */
    public int countUnreadSystemMessage(String uid) {
        MessageQuery query = new MessageQuery();
        query.setUid(uid);
        query.setExcludeTypes(ACTIVITY_TYPES);
        // Excludes activity types and keeps only the unread state, across all source devices.
        query.setIncludeStates(new Integer[]{MessageTable.Value.STATE_UNREAD});
        return messageStore.count(query, false);
    }

    /**
     * 未读的活动消息数目
     */
    public int countUnreadActivityMessage(String uid) {
        MessageQuery query = new MessageQuery();
        query.setUid(uid);
        query.setIncludeTypes(ACTIVITY_TYPES);
        query.setIncludeStates(new Integer[]{MessageTable.Value.STATE_UNREAD});
        return messageStore.count(query, true);
    }

    /**
     * 待处理(待审核)的消息数目
     */
    public int countPendingCheckMessage(String uid) {
        // Pending types and states come from MessageSQLite; a null udid covers every device.
        return messageStore.count(newPendingQuery(uid, null), true);
    }

    /**
     * 某设备的未读系统消息数目
     */
    public int countUnreadMessage(String uid, String udid) {
        MessageQuery query = new MessageQuery();
        query.setUid(uid);
        // Same as the system count, but limited to one source device.
        query.setUdid(udid);
        query.setExcludeTypes(ACTIVITY_TYPES);
        query.setIncludeStates(new Integer[]{MessageTable.Value.STATE_UNREAD});
        return messageStore.count(query, true);
    }

    /**
     * 时间在time之后的系统消息, 时间降序
     *
     * @param udid 消息来源设备, null为全部
     * @param time 秒, null为不限
     */
    public List<Message> findLimitSystemMessagesAfter(String uid, String udid, String limit, Integer time) {
        // A null time means no bound; the before flag in newSystemQuery chooses which side of time
        // is returned.
        return messageStore.findList(newSystemQuery(uid, udid, limit, time, false), false);
    }

    /**
     * 时间在time之前的系统消息, 时间降序
     */
    public List<Message> findLimitSystemMessagesBefore(String uid, String udid, String limit, Integer time) {
        return messageStore.findList(newSystemQuery(uid, udid, limit, time, true), false);
    }

    /**
     * 时间在time之后的活动消息, 时间降序
     */
    public List<Message> findLimitActivityMessagesAfter(String uid, String limit, Integer time) {
        return messageStore.findList(newActivityQuery(uid, limit, time, false), true);
    }

    /**
     * 时间在time之前的活动消息, 时间降序
     */
    public List<Message> findLimitActivityMessagesBefore(String uid, String limit, Integer time) {
        return messageStore.findList(newActivityQuery(uid, limit, time, true), true);
    }

    /**
     * 置顶的消息: 待处理的邀请和申请
     *
     * @param udid 消息来源设备, null为全部
     */
    public List<Message> findTopMessages(String uid, String udid) {
        List<Message> messages = messageStore.findList(newPendingQuery(uid, udid), true);
        for (Message message : messages) {
            // Sets the flag only on the returned objects, so the list places them above the rest.
            message.setToTop(true);
        }
        return messages;
    }

    /**
     * 更新消息状态
     */
    public void updateState(Message message, int state) {
        message.setState(state);
        // Updates the object, then the database, then the counters; the message's own uid selects
        // whose counts are recounted.
        messageStore.updateState(message.getUid(), message.getId(), state);
        updateUnreadAmount(message.getUid());
    }

    /**
     * 当前用户某类消息全部置为已读, 并记录已读的最后一条消息的时间
     *
     * @param category 1为系统消息, 其他为活动消息
     */
    public void setToRead(int category) {
        // Always uses the cached user, not a parameter; the uid is null when logged out.
        String uid = UserMemoryCache.getInstance().getUid();
        MessageQuery query = new MessageQuery();
        query.setUid(uid);
        if (category == CATEGORY_SYSTEM) {
            query.setExcludeTypes(ACTIVITY_TYPES);
        } else {
            query.setIncludeTypes(ACTIVITY_TYPES);
        }

        // Taken before the unread filter is added, so the last-read time covers every message of
        // the category, read or not.
        int lastTime = messageStore.findMaxTime(query, true);
        // Stored only when newer; e.g. a saved 900 and a max of 850 keeps 900.
        if (lastTime > getLastReadTime(category)) {
            SharedPreferences preferences = AppContext.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            preferences.edit().putInt(KEY_LAST_READ_TIME + category, lastTime).commit();
        }

        // Now narrowed to unread, so only those rows change to read.
        query.setIncludeStates(new Integer[]{MessageTable.Value.STATE_UNREAD});
        int count = messageStore.updateState(query, true, MessageTable.Value.STATE_READ);
        Logger.debug(logTag, "设置已读消息" + count + "条，category = " + category);

        updateUnreadAmount(uid);
    }

    /**
     * 上次阅读的最后一条消息的时间(秒), 没有时为0
     */
    public static int getLastReadTime(int category) {
        SharedPreferences preferences = AppContext.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // 0 when nothing has been stored for the category.
        return preferences.getInt(KEY_LAST_READ_TIME + category, 0);
    }

    /**
     * 重新统计未读数目, 写入缓存并发送消息变更广播
     */
    private void updateUnreadAmount(String uid) {
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();
        memoryCache.setUnreadSystemMessageAmount(countUnreadSystemMessage(uid));
        memoryCache.setUnreadActivityMessageAmount(countUnreadActivityMessage(uid));
        memoryCache.setPendingCheckMessageAmount(countPendingCheckMessage(uid));
        // The broadcast carries the sum of the three counters just written.
        BroadcastManager.getInstance().sendMessageChangedBroadcast(memoryCache.getUnreadMessageAmount());
    }

    private MessageQuery newSystemQuery(String uid, String udid, String limit, Integer time, boolean before) {
        MessageQuery query = new MessageQuery();
        query.setUid(uid);
        query.setUdid(udid);
        query.setExcludeTypes(ACTIVITY_TYPES);
        query.setLimit(limit);
        query.setTimestamp(time);
        query.setBeforeTimestamp(before);
        return query;
    }

    private MessageQuery newActivityQuery(String uid, String limit, Integer time, boolean before) {
        MessageQuery query = new MessageQuery();
        query.setUid(uid);
        query.setIncludeTypes(ACTIVITY_TYPES);
        query.setLimit(limit);
        query.setTimestamp(time);
        query.setBeforeTimestamp(before);
        return query;
    }

    private MessageQuery newPendingQuery(String uid, String udid) {
        MessageQuery query = new MessageQuery();
        query.setUid(uid);
        query.setUdid(udid);
        query.setIncludeTypes(MessageSQLite.PENDING_TYPES);
        query.setIncludeStates(MessageSQLite.PENDING_STATES);
        return query;
    }
}
