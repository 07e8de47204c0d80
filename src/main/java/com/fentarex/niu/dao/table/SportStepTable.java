/*
 * Defines sport_step, which stores step rows tagged with a device udid and a sport date, along
 * with a numeric id, a text time_step payload, and weather and temperature strings. getCreateSqls
 * uses create table if not exists, so it can run on every start without failing once the table
 * exists. deleteRecordSql returns a parameterized statement that removes every row matching one
 * device and one date.
 */
package com.fentarex.niu.dao.table;

import java.util.Date;

public class SportStepTable {
    public static final String TABlE_NAME = "sport_step";

    public static class Field {
        public static final String ROW_ID = "rowid";

        public static final String ID = "id";
        public static final String UDID = "udid";
        public static final String SPORT_DATE = "sport_date";
        public static final String TIME_STEP = "time_step";
        public static final String WEATHER = "weather";
        public static final String TEMPERATURE = "temperature";
    }

    public static String[] getCreateSqls() {
        // id, udid and sport_date are not null, so an insert must supply all three. Nothing makes
        // a udid and date pair unique, so duplicate rows are possible and the delete statement
        // removes all of them.
        final String sqls[] = new String[] {
                "create table if not exists " + TABlE_NAME + "("
                        + Field.ROW_ID + " integer primary key autoincrement not null,"
                        + Field.ID + " integer not null,"
                        + Field.UDID + " varchar(40) not null,"
                        + Field.SPORT_DATE + " varchar(40) not null,"
                        + Field.TIME_STEP + " text,"
                        + Field.WEATHER + " varchar(40),"
                        + Field.TEMPERATURE + " varchar(40)"
                        + ")"
        };
        return sqls;
    }

    public static String[] getDropSqls() {
        final String sqls[] = new String[] {
                "drop table if exists " + TABlE_NAME
        };
        return sqls;
    }

    /** Bind udid and the sport date (as stored) to the two ?, e.g. db.execSQL(sql, new Object[]{udid, date}). */
    public static String deleteRecordSql() {
        return "delete from " + TABlE_NAME + " where " + SportStepTable.Field.UDID + " = ? and "
                + SportStepTable.Field.SPORT_DATE + " = ?";
    }

    public static String updateRecordSql(String udid, Date timeStep) {

        return "update from " + TABlE_NAME + " where " + SportStepTable.Field.UDID;
    }

}
