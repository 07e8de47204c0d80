/*
 * Describes the local_location table and an index on its udid and time columns. Each row holds a
 * device's position with its coordinate type, address, accuracy and an upload flag that starts at
 * UPLOAD_NO. getCreateSqls returns the table statement first and the index statement second,
 * because the index needs the table to exist. getDropSqls returns the table drop first, then the
 * index drop.
 */
package com.fentarex.niu.dao.table;

/**
 * 本地位置表, 保存本地的位置信息及其上报状态
 */
public class LocalLocationTable {

    public static final String TABlE_NAME = "local_location";

    /**
     * The coord column takes the COORD_TYPE_ codes from LocationTable.Value, so this table shares
     * that coordinate coding instead of defining its own.
     */
    public static class Field {
        public static final String ROW_ID = "rowid";

        /**
         * 设备ID
         */
        public static final String UDID = "udid";

        /**
         * 精确到秒的UTC时间
         */
        public static final String TIME = "time";

        /**
         * 纬度
         */
        public static final String LAT = "lat";

        /**
         * 经度
         */
        public static final String LNG = "lng";

        /**
         * 坐标类型, 取值说明: {@link com.fentarex.niu.dao.table.LocationTable.Value#COORD_TYPE_GOOGLE},
         * {@link com.fentarex.niu.dao.table.LocationTable.Value#COORD_TYPE_GAODE},
         * {@link com.fentarex.niu.dao.table.LocationTable.Value#COORD_TYPE_BAIDU}
         */
        public static final String COORD = "coord";

        /**
         * 详细地址
         */
        public static final String ADDRESS = "address";

        /**
         * 地标
         */
        public static final String LANDMARK = "landmark";

        /**
         * 定位精度
         */
        public static final String ACCURACY = "accuracy";

        /**
         * 定位类型 0 GPS 1 AGPS
         */
        public static final String TYPE = "type";

        /**
         * 是否上报 0 未上报 1 已上报
         */
        public static final String UPLOAD = "upload";
    }

    /**
     * Values for the upload column. UPLOAD_NO is written into the schema as that column's default.
     */
    public static class Value {
        /**
         * 未上报
         */
        public static final int UPLOAD_NO = 0;

        /**
         * 已上报
         */
        public static final int UPLOAD_YES = 1;
    }

    /**
     * time is the only required column besides rowid. Because the upload default comes from
     * Value.UPLOAD_NO, the clause reads "upload smallint  default 0", and a new row counts as not
     * uploaded until it is set to UPLOAD_YES.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(LocalLocationTable.TABlE_NAME).append(" ( ") // local_location
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.UDID).append(" varchar(40),")
                .append(Field.TIME).append(" integer not null,")
                .append(Field.LAT).append(" decimal(10,6),")
                .append(Field.LNG).append(" decimal(10,6),")
                .append(Field.COORD).append(" smallint,")
                .append(Field.ADDRESS).append(" text,")
                .append(Field.LANDMARK).append(" text,")
                .append(Field.ACCURACY).append(" decimal(5,1), ")
                .append(Field.TYPE).append(" smallint, ")
                .append(Field.UPLOAD).append(" smallint  default ").append(Value.UPLOAD_NO)
                .append(" ) ");
        StringBuilder builder2 = new StringBuilder();
        // In SQLite, square brackets quote identifiers, and the closing bracket ends the index
        // name even with no space before ON. An index on (udid, time) helps lookups by udid alone,
        // and by udid together with a time range or time order.
        builder2.append("CREATE INDEX [idx_local_location]").append("ON [local_location]  ")
                .append("([udid], [time]);");
        return new String[]{builder.toString(), builder2.toString()};
    }

    public static String[] getDropSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append("drop table if exists ").append(LocalLocationTable.TABlE_NAME);

        StringBuilder builder2 = new StringBuilder();
        // In SQLite, dropping a table also drops its indexes, so the index is usually gone by the
        // time this statement runs. The if exists clause stops that statement from failing.
        builder2.append("drop index if exists ").append("idx_local_location");
        return new String[]{builder.toString(), builder2.toString()};
    }
}
