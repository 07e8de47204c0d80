/*
 * Defines the step table, a list of step counts each stamped with a step_date string; both columns
 * are required.
 */
package com.fentarex.niu.dao.table;

public class StepTable {
    public static final String TABlE_NAME = "step";

    public static class Field {
        public static final String ROW_ID = "rowid";

        public static final String DATE = "step_date";
        public static final String STEP = "steps";
    }

    public static String[] getCreateSqls() {
        // create table if not exists makes repeated calls harmless. Nothing makes step_date
        // unique, so several rows may share one date.
        final String sqls[] = new String[] {
                " create table if not exists " + TABlE_NAME + " ("
                        + Field.ROW_ID + " integer primary key autoincrement not null,"
                        + Field.DATE + " varchar(20) not null,"
                        + Field.STEP + " integer not null"
                        + ") "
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
