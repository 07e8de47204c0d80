/*
 * Describes the guardian table and builds the statements that create and drop it. Each row links a
 * guardian account uid to a device udid and stores the guardian's photo, phone, name, role and
 * last update time. Field names the columns, and Value gives the role codes for the owner column.
 */
package com.fentarex.niu.dao.table;

/**
 * 监护人表
 */
public class GuardianTable {

    public static final String TABlE_NAME = "guardian";

    public static class Field {
        /**
         * 主键
         */
        public static final String ROW_ID = "rowid";

        /**
         * 监护人账号
         */
        public static final String UID = "uid";

        /**
         * 设备ID
         */
        public static final String UDID = "udid";

        /**
         * 监护人头像
         */
        public static final String PHOTO = "photo";

        /**
         * 监护人手机号
         */
        public static final String PHONE = "phone";

        /**
         * 监护人姓名
         */
        public static final String NAME = "name";

        /**
         * 监护人类型：
         * 0-普通监护人, 1- 系统管理员, 2- 屏蔽设备
         */
        public static final String OWNER = "owner";

        /**
         * 最后更新时间(秒),最后更新设备状态的时间
         */
        public static final String LAST_MODIFIED = "last_modified";
    }

    /**
     * Role codes 0 to 2 for the owner column. That column is a nullable smallint with no default,
     * so a row can hold null instead of any of these codes.
     */
    public static class Value {
        /**
         * 普通监护人
         */
        public static final int OWNER_TYPE_NORMAL = 0;

        /**
         * 系统管理员
         */
        public static final int OWNER_TYPE_ADMIN = 1;

        /**
         * 屏蔽设备
         */
        public static final int OWNER_TYPE_SHIELD = 2;
    }

    /**
     * uid and udid are both declared not null, but no unique constraint covers the pair, so the
     * same guardian can appear more than once for one device. Only the autoincrement rowid is
     * unique.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(GuardianTable.TABlE_NAME).append(" ( ")        // guardian
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.UID).append(" varchar(40) not null, ")
                .append(Field.UDID).append(" varchar(40) not null, ")
                .append(Field.PHOTO).append(" varchar(400), ")
                .append(Field.PHONE).append(" varchar(20), ")
                .append(Field.NAME).append(" varchar(100), ")
                .append(Field.OWNER).append(" smallint, ")
                .append(Field.LAST_MODIFIED).append(" integer ")
                .append(" ) ");
        return new String[]{builder.toString()};
    }

    public static String[] getDropSqls() {
        return new String[]{"drop table if exists " + GuardianTable.TABlE_NAME};
    }
}
