/*
 * Defines the push_server_message table, which stores time, server, id and extra per row.
 * getCreateSqls returns the table statement followed by an index over id, server and time, and the
 * two must run in that order; getDropSqls removes the table and then the index.
 */
package com.fentarex.niu.dao.table;

public class PushServerMessageTable {
    public static final String TABlE_NAME = "push_server_message";

    public static class Field {
        public static final String ROW_ID = "rowid";

        public static final String TIME = "time";
        public static final String SERVER = "server";
        public static final String ID = "id";
        public static final String EXTRA = "extra";
    }

    public static class Value {
    }

    public static String[] getCreateSqls() {
        // An insert must supply time and server because both are not null. The composite index
        // leads with id, so filters on id, or on id and server, match its column order.
        final String sqls[] = new String[] {
                " create table " + TABlE_NAME + " ( "
                        + Field.ROW_ID + " integer primary key autoincrement not null,"
                        + Field.TIME + " integer not null,"
                        + Field.SERVER + " integer not null,"
                        + Field.ID + " varchar(30),"
                        + Field.EXTRA + " varchar(4000) "
                        + " ) ",
                "CREATE INDEX [idx_" + TABlE_NAME + "]ON [" + TABlE_NAME + "]  ("
                        + "[" + Field.ID + "]," + "[" + Field.SERVER + "]," + "[" + Field.TIME + "]" + ");",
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
