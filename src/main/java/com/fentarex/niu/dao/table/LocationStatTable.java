/*
 * Describes the location_stat table and an index on its udid and time_code columns. The table
 * keeps location counts for each device over a year, a month or a day, and time_type tells the
 * three apart. getCreateSqls returns the table statement and then the index statement, and
 * getDropSqls returns the matching drops in the same order.
 */
package com.fentarex.niu.dao.table;

/**
 * 位置统计相关表
 */
public class LocationStatTable {

    public static final String TABlE_NAME = "location_stat";

    public static class Field {
        public static final String ROW_ID = "rowid";

        /**
         * 位置数量
         */
        public static final String LOCATION_COUNT = "location_count";

        /**
         * 设备ID
         */
        public static final String UDID = "udid";

        /**
         * 时间简码
         */
        public static final String TIME_CODE = "time_code";

        /**
         * 时间类型: {@link Value#TIME_TYPE_YEAR}, {@link Value#TIME_TYPE_MONTH}, {@link Value#TIME_TYPE_DAY}
         */
        public static final String TIME_TYPE = "time_type";

        /**
         * 简码描述
         */
        public static final String DESC = "desc";

        /**
         * 是否存在位置记录
         */
        public static final String EXIST_LOCATION = "exist_location";
    }

    /**
     * time_type codes run 1 to 3, from year to day, and each has a matching pattern. A year code
     * has four digits, a month code six and a day code eight, so the codes of one type sort in
     * time order as plain strings.
     */
    public static class Value {
        public static final int TIME_TYPE_YEAR = 1;

        public static final int TIME_TYPE_MONTH = 2;

        public static final int TIME_TYPE_DAY = 3;

        /**
         * Flags for the exist_location column. That column is declared not null with no default,
         * so one of these values must be written on every insert.
         */
        public static final int EXIST_LOCATION_YES = 1;

        public static final int EXIST_LOCATION_NO = 0;

        public static final String TIME_PATTERN_YEAR = "yyyy";

        public static final String TIME_PATTERN_MONTH = "yyyyMM";

        public static final String TIME_PATTERN_DAY = "yyyyMMdd";

    }

    /**
     * time_type and exist_location are both declared not null with no default. Every insert must
     * set both, and leaving either out fails the not-null constraint.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(LocationStatTable.TABlE_NAME).append(" ( ") // location_stat
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.LOCATION_COUNT).append(" integer,")
                .append(Field.UDID).append(" varchar(40),")
                .append(Field.TIME_CODE).append(" varchar(20),")
                .append(Field.TIME_TYPE).append(" smallint not null,")
                .append(Field.DESC).append(" varchar(200),")
                .append(Field.EXIST_LOCATION).append(" smallint not null")
                .append(" ) ");
        StringBuilder builder2 = new StringBuilder();
        // Codes of different types never share a length, so udid plus time_code already separates
        // year, month and day rows in this index, even though time_type is not part of it.
        builder2.append("CREATE INDEX [idx_location_stat]")
                .append("ON [location_stat]  ([udid],[time_code]);");
        return new String[]{builder.toString(), builder2.toString()};
    }

    public static String[] getDropSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append("drop table if exists ").append(LocationStatTable.TABlE_NAME);

        StringBuilder builder2 = new StringBuilder();
        // Because the table drop has already removed this index in SQLite, if exists keeps the
        // second statement from failing.
        builder2.append("drop index if exists ").append("idx_location_stat");
        return new String[]{builder.toString(), builder2.toString()};
    }
}
