/*
 * Defines push_stat, with one row per time_code holding four smallint counters or flags (logined,
 * messaged, pushed, uploaded) that start at 0.
 */
package com.fentarex.niu.dao.table;

public class PushStatTable {

    public static final String TABlE_NAME = "push_stat";

    public static class Field {
        public static final String TIME_CODE = "time_code";
        public static final String LOGINED = "logined";
        public static final String MESSAGED = "messaged";
        public static final String PUSHED = "pushed";
        public static final String UPLOADED = "uploaded";

    }

    public static class Value {
        /**
         * A value in this pattern is 8 characters long, which fits the varchar(10) time_code
         * column.
         */
        public static final String DATE_PATTERN = "yyyyMMdd";
    }

    public static String[] getCreateSqls() {
        // time_code is the primary key, so inserting a second row with the same code is rejected;
        // any counter left out of an insert reads back as 0.
        final String sqls[] = new String[] {
                " create table " + TABlE_NAME + " ( "
                        + Field.TIME_CODE + " varchar(10)  primary key, "
                        + Field.LOGINED + " smallint default 0, "
                        + Field.MESSAGED + " smallint default 0, "
                        + Field.PUSHED + " smallint default 0, "
                        + Field.UPLOADED + " smallint default 0 "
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
