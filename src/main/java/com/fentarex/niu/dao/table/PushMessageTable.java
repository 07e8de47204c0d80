/*
 * Holds the column names and DDL strings for the push_message table, so callers build queries from
 * the Field constants and run the arrays returned here. getCreateSqls yields the table statement
 * first and then an index on udid and time; the index must run second because it refers to the
 * table. getDropSqls removes the table and then the index, each guarded by if exists. Value
 * declares no constants.
 */
package com.fentarex.niu.dao.table;

public class PushMessageTable {
    public static final String TABlE_NAME = "push_message";

    public static class Field {
        public static final String ROW_ID = "rowid";
        public static final String UID = "uid";
        public static final String TIME = "time";
        public static final String UDID = "udid";
        public static final String TYPE = "type";
        public static final String UPLOAD = "upload";
        public static final String DESC = "desc";
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String EXTRA = "extra";

        public static final String PUSH_SDK = "push_sdk";
        public static final String PUSH_REG_ID = "push_reg_id";
        public static final String SERVICE_MSG_ID = "service_msg_id";
    }

    public static class Value {
    }

    /**
     * Callers should execute element 0 (the table) before element 1 (the index). Every column name
     * comes from Field, so renaming a constant changes the schema and every query built from it
     * together. upload defaults to 0 when an insert leaves it out.
     */
    public static String[] getCreateSqls() {
        final String sqls[] = new String[] {
                " create table " + TABlE_NAME + " ( "
                        + Field.ROW_ID + " integer primary key autoincrement not null,"
                        + Field.UID + " varchar(40) ,"
                        + Field.TIME + " integer ,"
                        + Field.UDID + " varchar(64),"
                        + Field.TYPE + " smallint,"
                        + Field.UPLOAD + " smallint default 0,"
                        + Field.DESC + " text,"
                        + Field.ID + " integer,"
                        + Field.TITLE + " varchar(200),"
                        + Field.EXTRA + " varchar(4000), "
                        + Field.PUSH_SDK + " integer ,"
                        + Field.PUSH_REG_ID + " varchar(100),"
                        + Field.SERVICE_MSG_ID + " varchar(100) "
                        + " ) ",
                "CREATE INDEX [idx_" + TABlE_NAME + "]ON [" + TABlE_NAME + "]  ("
                        + "[" + Field.UDID + "]," + "[" + Field.TIME + "]" + ");",
        };
        return sqls;
    }

    public static String[] getDropSqls() {
        final String sqls[] = new String[] {
                "drop table if exists " + TABlE_NAME,
                "drop index if exists idx_" + TABlE_NAME,
        };
        return sqls;
    }
}
