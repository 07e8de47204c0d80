/*
 * Describes the location table and builds the statements that create and drop it. Each row is one
 * reported position of a device: a location id, time, begin and record values, three coordinate
 * sets with an address and landmark for each, and state, accuracy, speed, course and fix type.
 * Value holds the fix type codes and the coordinate codes for coord, and LocalLocationTable also
 * uses those coordinate codes. getCreateSqls returns the table statement followed by an index on
 * udid, id, begin and time. getDropSqls drops the table, then the index.
 */
package com.fentarex.niu.dao.table;

/**
 * 位置表,保存设备的位置信息
 */
public class LocationTable {

    public static final String TABlE_NAME = "location";

    public static class Field {
        /**
         * rowid is the local autoincrement key and is separate from the id column. id is a plain
         * nullable integer with no uniqueness, so the same id can be stored more than once.
         */
        public static final String ROW_ID = "rowid";

        /**
         * 位置ID
         */
        public static final String ID = "id";

        /**
         * 设备ID
         */
        public static final String UDID = "udid";

        /**
         * 精确到秒的UTC时间
         */
        public static final String TIME = "time";

        /**
         * 1970年开始的秒,
         */
        public static final String BEGIN = "begin";

        /**
         * 秒到毫秒的增量部分
         */
        public static final String RECORD = "record";

        /**
         * 纬度
         */
        public static final String LAT = "lat";

        /**
         * 经度
         */
        public static final String LNG = "lng";

        /**
         * 高德纬度
         */
        public static final String LAT_GCJ = "lat_gcj";

        /**
         * 高德经度
         */
        public static final String LNG_GCJ = "lng_gcj";

        /**
         * 原始纬度
         */
        public static final String LAT_WGS = "lat_wgs";

        /**
         * 原始经度
         */
        public static final String LNG_WGS = "lng_wgs";

        /**
         * 坐标类型, 取值说明: {@link Value#COORD_TYPE_GOOGLE}, {@link Value#COORD_TYPE_GAODE},
         * {@link Value#COORD_TYPE_BAIDU}
         */
        public static final String COORD = "coord";

        /**
         * 设备状态
         */
        public static final String STATE = "state";

        /**
         * 详细地址
         */
        public static final String ADDRESS = "address";

        /**
         * 地标
         */
        public static final String LANDMARK = "landmark";

        /**
         * 详细地址(高德)
         */
        public static final String ADDRESS_GCJ = "address_gcj";

        /**
         * 地标(高德)
         */
        public static final String LANDMARK_GCJ = "landmark_gcj";

        /**
         * 详细地址(原始)
         */
        public static final String ADDRESS_WGS = "address_wgs";

        /**
         * 地标(原始)
         */
        public static final String LANDMARK_WGS = "landmark_wgs";

        /**
         * 精度
         */
        public static final String ACCURACY = "accuracy";

        /**
         * 定位速度 km/h
         */
        public static final String SPEED = "speed";

        /**
         * 移动方向0:正北 180:正南 90:正东 270:正西
         */
        public static final String COURSE = "course";

        /**
         * 定位类型 0 GPS, 1 AGPS
         */
        public static final String TYPE = "type";


    }

    /**
     * The coordinate codes are 1, 2 and 4, with 3 left unassigned here, and COORD_TYPE_GOOGLE is
     * documented as the original coordinates. The fix type codes 0 and 1 equal TYPE_GPS and
     * TYPE_AGPS in DeviceTable.Value.
     */
    public static class Value {
        /**
         * 普通GPS
         */
        public static final int TYPE_GPS = 0;

        /**
         * AGPS
         */
        public static final int TYPE_AGPS = 1;

        /**
         * 高德地图坐标
         */
        public static final int COORD_TYPE_GAODE = 2;

        /**
         * 原始坐标
         */
        public final static int COORD_TYPE_GOOGLE = 1;

        /**
         * 百度坐标
         */
        public final static int COORD_TYPE_BAIDU = 4;
    }

    /**
     * Besides rowid, time and begin are the only required columns, so an insert must supply both,
     * while id and record may be null. Coordinates are declared decimal(10,6); SQLite gives them
     * numeric affinity and does not enforce that precision.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(LocationTable.TABlE_NAME).append(" ( ")        // location
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.ID).append(" integer,")
                .append(Field.UDID).append(" varchar(40),")
                .append(Field.TIME).append(" integer not null,")
                .append(Field.BEGIN).append(" integer not null,")
                .append(Field.RECORD).append(" integer,")
                .append(Field.LAT).append(" decimal(10,6),")
                .append(Field.LNG).append(" decimal(10,6),")
                .append(Field.LAT_GCJ).append(" decimal(10,6), ")
                .append(Field.LNG_GCJ).append(" decimal(10,6), ")
                .append(Field.LAT_WGS).append(" decimal(10,6), ")
                .append(Field.LNG_WGS).append(" decimal(10,6), ")
                .append(Field.COORD).append(" smallint,")
                .append(Field.STATE).append(" smallint,")
                .append(Field.ADDRESS).append(" text,")
                .append(Field.LANDMARK).append(" text,")
                .append(Field.ADDRESS_GCJ).append(" text, ")
                .append(Field.LANDMARK_GCJ).append(" text, ")
                .append(Field.ADDRESS_WGS).append(" text, ")
                .append(Field.LANDMARK_WGS).append(" text, ")
                .append(Field.ACCURACY).append(" decimal(5,1), ")
                .append(Field.SPEED).append(" integer, ")
                .append(Field.COURSE).append(" integer, ")
                .append(Field.TYPE).append(" smallint ")
                .append(" ) ");
        StringBuilder builder2 = new StringBuilder();
        // Because the index columns are ordered (udid, id, begin, time), SQLite can use it for
        // lookups on udid alone, on udid with id, or on udid, id and begin. It cannot use the
        // index to search on time without the columns that come before it.
        builder2.append("CREATE INDEX [idx_location]").append("ON [location]  ")
                .append("([udid],[id],[begin], [time]);");
        return new String[]{builder.toString(), builder2.toString()};
    }

    public static String[] getDropSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append("drop table if exists ").append(LocationTable.TABlE_NAME);

        StringBuilder builder2 = new StringBuilder();
        // The table drop runs first and removes this index along with the table in SQLite, so the
        // if exists clause is what keeps this statement from failing.
        builder2.append("drop index if exists ").append("idx_location");
        return new String[]{builder.toString(), builder2.toString()};
    }
}
