/*
 * Describes the message table and an index on its source and time columns. Each row stores a
 * notification for a receiving uid, with its time, sender, type, state, body text, message id,
 * title, extra data and appended JSON. Value holds the integer codes for the type and state
 * columns. getCreateSqls returns the table statement and then the index statement, and getDropSqls
 * returns the drops in the same order.
 */
package com.fentarex.niu.dao.table;

/**
 * 消息表
 */
public class MessageTable {

    public static final String TABlE_NAME = "message";

    public static class Field {
        public static final String ROW_ID = "rowid";

        /**
         * 消息接收方
         */
        public static final String UID = "uid";

        /**
         * Stored as an integer and declared not null, so every message needs a time. It is also
         * the second column of the index, after source.
         */
        public static final String TIME = "time";

        /**
         * 来源 发送方
         */
        public static final String SOURCE = "source";

        /**
         * 消息类型
         */
        public static final String TYPE = "type";

        /**
         * 消息状态
         */
        public static final String STATE = "state";

        /**
         * 消息体
         */
        public static final String DESC = "desc";

        /**
         * 消息ID
         */
        public static final String ID = "id";

        public static final String TITLE = "title";

        public static final String EXTRA = "extra";

        /**
         * 用于挂靠服务器返回的json数据，用来在接受亲友邀请时作为即将添加的好友的部分信息
         */
        public static final String APPEND = "append";
    }

    /**
     * Type codes fall into three ranges: 1 to 11 without 10; 90, 99, 110 and 111; and 1001 to
     * 1005. TYPE_INVITE and TYPE_PENDING_CHECK both hold 99, so a stored type of 99 cannot tell
     * them apart.
     */
    public static class Value {
        /**
         * leave safe zone message
         */
        public static final int TYPE_LEAVE_SAFEZONE = 1;

        /**
         * enter safe zone message
         */
        public static final int TYPE_ENTER_SAFEZONE = 2;

        /**
         * offline message
         */
        public static final int TYPE_OFFLINE = 3;

        /**
         * low battery
         */
        public static final int TYPE_LOW_BATTERY = 4;

        /**
         * electric battery disconnect
         */
        public static final int TYPE_EB_BATTERH_SHUTDOWN = 5;

        /**
         * electric bicycle security
         */
        public static final int TYPE_EB_SECURITY = 6;

        /**
         * 监护人推出设备
         */
        public static final int TYPR_GO_AWAY_SAFE = 1004;

        /**
         * electric bicycle lock
         */
        public static final int TYPE_EB_LOCK = 7;

        /**
         * electric bicycle unlock
         */
        public static final int TYPE_EB_UNLOCK = 8;

        /**
         * firmware upgrade available
         */
        public static final int TYPE_FIRMWARE_UPGRADE = 1005;

        /**
         * some one send an invite to user
         */
        public static final int TYPE_INVITE = 99;

        /**
         * 给人发invite
         */
        public static final int TYPE_INVITE_REVERSE = 111;

        /**
         * electric bicycle: forget lock or just want to shutdown auto lock
         */
        public static final int TYPE_EB_FORGET_LOCK = 9;

        /**
         * 等待验证属于亲友消息里头
         */
        public static final int TYPE_PENDING_CHECK = 99;

        /**
         * electric bicycle: trip finish
         */
        public static final int TYPE_EB_TRIP_FINISH = 11;

        /**
         * activity message
         */
        public static final int TYPE_ACTIVITY = 90;

        /**
         * battery disconnect
         */
        public static final int TYPE_BATTERY_DISCONNECT = 1001;

        public static final int TYPE_ERROR_VIBRATOR = 1002;

        public static final int TYPR_GORGET_KEY = 1003;

        /**
         * guardian apply
         */
        public static final int TYPE_GUARDIAN_APPLY = 110;

        /**
         * State codes are 0 to 5 and 9, with 6 to 8 unassigned. The value 2 is also used by
         * STATE_SHIELD_CANCEL, so a stored state of 2 reads the same as STATE_PUSHED.
         */
        public static final int STATE_UNREAD = 0;

        public static final int STATE_READ = 1;

        public static final int STATE_PUSHED = 2;

        public static final int STATE_ACCEPT = 3;

        public static final int STATE_REJECT = 4;

        public static final int STATE_SHIELDED = 5; //好友被屏蔽时启用该状态

        public static final int STATE_SHIELD_CANCEL = 2; //取消屏蔽好友时将消息状态设置为2也就是无需处理的消息

        public static final int STATE_DISABLED = 9; //已废弃的消息
    }

    /**
     * uid and time are declared not null. type and state are nullable with no default, so a
     * message inserted without a state holds null rather than STATE_UNREAD.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(MessageTable.TABlE_NAME).append(" ( ")        // message
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.UID).append(" varchar(40) not null,")
                .append(Field.TIME).append(" integer not null,")
                .append(Field.SOURCE).append(" varchar(40),")
                .append(Field.TYPE).append(" smallint,")
                .append(Field.STATE).append(" smallint,")
                .append(Field.DESC).append(" text,")
                .append(Field.ID).append(" integer,")
                .append(Field.TITLE).append(" varchar(200),")
                .append(Field.EXTRA).append(" varchar(400), ")
                .append(Field.APPEND).append(" varchar(400) ")
                .append(" ) ");
        StringBuilder builder2 = new StringBuilder();
        // The index covers (source, time) and not uid. It helps lookups by sender, alone or
        // ordered by time, but not lookups by receiver.
        builder2.append("CREATE INDEX [idx_message]").append("ON [message]  ")
                .append("([source],[time]);");
        return new String[]{builder.toString(), builder2.toString()};
    }

    public static String[] getDropSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append("drop table if exists ").append(MessageTable.TABlE_NAME);

        StringBuilder builder2 = new StringBuilder();
        // In SQLite the preceding table drop already removes this index, and if exists keeps this
        // statement from failing.
        builder2.append("drop index if exists ").append("idx_message");
        return new String[]{builder.toString(), builder2.toString()};
    }
}
