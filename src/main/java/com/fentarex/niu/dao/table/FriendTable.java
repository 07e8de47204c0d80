/*
 * Describes the friend table and builds the statements that create and drop it. Each row links a
 * uid to a friend id (fid) and stores a phone number and two flags, ms and ss. Both flags take the
 * POSITION_AUTH codes from Value.
 */
package com.fentarex.niu.dao.table;

/**
 * 好友列表
 */
public class FriendTable {

    public static final String TABlE_NAME = "friend";

    public static class Field {
        /**
         * Declared integer primary key autoincrement, so it aliases SQLite's built-in row id. It
         * is the table's only key: nothing stops two rows from holding the same uid and fid pair.
         */
        public static final String ROW_ID = "rowid";

        /**
         * 自己的UID
         */
        public static final String UID = "uid";

        /**
         * 好友的UID
         */
        public static final String FID = "fid";

        /**
         * 手机号码
         */
        public static final String PHONE = "phone";

        /**
         * 设备响应状态; 取值说明: {@link com.fentarex.niu.dao.table.FriendTable.Value#POSITION_AUTH_NO},
         * {@link com.fentarex.niu.dao.table.FriendTable.Value#POSITION_AUTH_YES}
         */
        public static final String MS = "ms";

        /**
         * 设备共享状态; 取值说明: {@link com.fentarex.niu.dao.table.FriendTable.Value#POSITION_AUTH_NO},
         * {@link com.fentarex.niu.dao.table.FriendTable.Value#POSITION_AUTH_YES}
         */
        public static final String SS = "ss";
    }

    public static class Value {
        /**
         * 未授权
         */
        public static final int POSITION_AUTH_NO = 0;

        /**
         * 已授权
         */
        public static final int POSITION_AUTH_YES = 1;
    }

    /**
     * Every column except rowid is nullable and has no default. A row inserted without ms or ss
     * holds null there, which matches neither POSITION_AUTH_NO nor POSITION_AUTH_YES.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(FriendTable.TABlE_NAME).append(" ( ")    // friend
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.UID).append(" varchar(40), ")
                .append(Field.FID).append(" varchar(40), ")
                .append(Field.PHONE).append(" varchar(20), ")
                .append(Field.MS).append(" smallint, ")
                .append(Field.SS).append(" smallint ")
                .append(" ) ");
        return new String[]{builder.toString()};
    }

    public static String[] getDropSqls() {
        return new String[]{"drop table if exists " + FriendTable.TABlE_NAME};
    }
}
