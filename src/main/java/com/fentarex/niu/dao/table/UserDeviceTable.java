/*
 * Defines user_device, which links a device udid to a user uid and carries the 0/1 smallint flags
 * owner and isshow plus a state_notify string. Value holds the flag codes, and getCreateSqls
 * writes them into the column defaults, so the schema and the Java constants stay the same.
 */
package com.fentarex.niu.dao.table;

public class UserDeviceTable {
    public static final String TABlE_NAME = "user_device";

    public static class Field {
        public static final String ROW_ID = "rowid";

        public static final String UDID = "udid";
        public static final String UID = "uid";
        public static final String OWNER = "owner";
        public static final String ISSHOW = "isshow";
        public static final String STATE_NOTIFY = "state_notify";
    }

    public static class Value {
        public static final int OWNER_YES = 1;
        public static final int OWNER_NO = 0;

        public static final int ISSHOW_YES = 1;
        public static final int ISSHOW_NO = 0;

        public static final int STATE_NOTIFY_YES = 1;
        public static final int STATE_NOTIFY_NO = 0;

        /**
         * The leading empty string forces string concatenation, so the result is "11" (one
         * character per STATE_NOTIFY_YES). Without it, 1 + 1 would be the int 2.
         */
        public static final String STATE_NOTIFY_DEFAULT = "" + STATE_NOTIFY_YES + STATE_NOTIFY_YES;
    }

    public static String[] getCreateSqls() {
        // The defaults expand to isshow 1, owner 0 and state_notify '11', quoted as a text
        // literal. A row inserted with only udid and uid is therefore shown, not owned, and holds
        // two STATE_NOTIFY_YES characters.
        final String sqls[] = new String[] {
                " create table " + TABlE_NAME + " ( "
                        + Field.ROW_ID + " integer primary key autoincrement not null,"
                        + Field.UDID + " varchar(40) not null,"
                        + Field.UID + " varchar(40)  not null ,"
                        + Field.ISSHOW + " smallint default " + Value.ISSHOW_YES + ","
                        + Field.OWNER + " smallint default " + Value.OWNER_NO + ","
                        + Field.STATE_NOTIFY + " varchar(20) default '" + Value.STATE_NOTIFY_DEFAULT + "' "
                        + " ) "
        };
        return sqls;
    }

    public static String[] getDropSqls() {
        final String sqls[] = new String[] {
                "drop table if exists " + TABlE_NAME
        };
        return sqls;
    }
}
