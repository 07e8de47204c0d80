/*
 * Describes the location_day table, which holds daily summaries, and builds the statements that
 * create and drop it. Each summary stores the id, time, begin and record values of its first and
 * last location, plus a count, a time code and a completeness flag. Rows are identified by udid
 * and time_code, but no constraint or index makes that pair unique, so the only key is the
 * autoincrement rowid.
 */
package com.fentarex.niu.dao.table;

/**
 * 保存每天的位置摘要
 */
public class LocationDayTable {
    public static final String TABlE_NAME = "location_day";

    /**
     * The start_ and end_ column groups mirror the id, time, begin and record columns of the
     * location table. All of them are stored as integers and all are nullable.
     */
    public static class Field {
        public static final String ROW_ID = "rowid";

        public static final String UDID = "udid";

        /**
         * 起始位置ID
         */
        public static final String START_ID = "start_id";

        /**
         * 起始位置时间
         */
        public static final String START_TIME = "start_time";

        /**
         * 起始位置BEGIN
         */
        public static final String START_BEGIN = "start_begin";

        /**
         * 起始位置RECORD
         */
        public static final String START_RECORD = "start_record";

        /**
         * 结束位置ID
         */
        public static final String END_ID = "end_id";

        /**
         * 结束位置时间
         */
        public static final String END_TIME = "end_time";

        /**
         * 结束位置BEGIN
         */
        public static final String END_BEGIN = "end_begin";

        /**
         * 结束位置RECORD
         */
        public static final String END_RECORD = "end_record";

        /**
         * 位置数量
         */
        public static final String AMOUNT = "amount";

        /**
         * 时间简码
         */
        public static final String TIME_CODE = "time_code";

        /**
         * 该日是否完整
         */
        public static final String FULL = "full";

    }
    
    public static class Value {
        /**
         * Produces an eight-digit year, month and day string. It is the same pattern as
         * TIME_PATTERN_DAY in LocationStatTable.
         */
        public static final String DATE_PATTERN = "yyyyMMdd";
    }

    /**
     * full defaults to 0, so a new summary counts as incomplete until it is updated. Every other
     * column except rowid is nullable and has no default.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(LocationDayTable.TABlE_NAME).append(" ( ")    // location_day
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.UDID).append(" varchar(40),")
                .append(Field.START_ID).append(" integer,")
                .append(Field.START_TIME).append(" integer,")
                .append(Field.START_BEGIN).append(" integer,")
                .append(Field.START_RECORD).append(" integer,")
                .append(Field.END_ID).append(" integer,")
                .append(Field.END_TIME).append(" integer,")
                .append(Field.END_BEGIN).append(" integer,")
                .append(Field.END_RECORD).append(" integer,")
                .append(Field.AMOUNT).append(" integer,")
                .append(Field.TIME_CODE).append(" varchar(40), ")
                .append(Field.FULL).append(" smallint default 0 ")
                .append(" ) ");
        return new String[]{builder.toString()};
    }

    public static String[] getDropSqls() {
        return new String[]{"drop table if exists " + LocationDayTable.TABlE_NAME };
    }
}
