/*
 * Describes the device table and builds the statements that create and drop it. The table has one
 * row per device, keyed by udid, and each row holds a single current value for position, address,
 * battery, speed, state and settings. Position is stored as three parallel coordinate sets, and
 * each set has its own address and landmark columns. Field lists the column names, and Value lists
 * the integer codes for mode, state, type, category and device_type. getCreateSqls writes one of
 * those codes into the schema as a column default.
 */
package com.fentarex.niu.dao.table;

/**
 * 设备表
 */
public class DeviceTable {

    /**
     * Both the create and the drop statement read this constant, so the table is renamed in one
     * place.
     */
    public static final String TABlE_NAME = "device";

    /**
     * Column names for the table. The lat and lng pair, the _gcj pair and the _wgs pair run in
     * parallel, each with its own address and landmark columns. None of them has a default, so any
     * set an insert leaves out stays null.
     */
    public static class Field {
        /**
         * 设备ID
         */
        public static final String UDID = "udid";

        /**
         * 设备昵称
         */
        public static final String NAME = "name";

        /**
         * 设备头像
         */
        public static final String PHOTO = "photo";

        /**
         * 设备汇报间隔(秒)
         */
        public static final String RATE = "rate";

        /**
         * 定位模式
         */
        public static final String MODE = "mode";

        /**
         * 秒为单位的时间: 比如电量信息的时间, 上报时间等
         */
        public static final String TIME = "time";

        /**
         * 1970年开始的秒,
         */
        public static final String BEGIN = "begin";

        /**
         * 电源状态
         */
        public static final String STATE = "state";

        /**
         * 电量百分比
         */
        public static final String BATTERY = "battery";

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
         * 设备速度 km/h
         */
        public static final String SPEED = "speed";

        /**
         * 移动方向0:正北 180:正南 90:正东 270:正西
         */
        public static final String COURSE = "course";

        /**
         * 定位精度
         */
        public static final String ACCURACY = "accuracy";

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
         * 定位类型 0 GPS 1 AGPS
         */
        public static final String TYPE = "type";

        /**
         * 默认速度计算方式 0 GPS 1 累计速度
         */
        public static final String GSPEED = "gspeed";

        /**
         * 类型
         */
        public static final String CATEGORY = "category";

        /**
         * 归属用户: 自己为admin, 亲友的设备另计
         */
        public static final String UID = "uid";

        /**
         * 设备断点最近时间(秒)
         */
        public static final String BREAKPOINT = "breakpoint";

        /**
         * 位置ID
         */
        public static final String LOCATION_ID = "location_id";

        /**
         * 配置更新截止
         */
        public static final String RT = "rt";

        /**
         * 到期时间
         */
        public static final String EXPIRE = "expire";

        /**
         * 电动车相关字段的包装对象, 字段很多, 包装成JSONObject保存
         */
        public static final String EBIKE = "ebike";

        /**
         * 设备类型, {@link Value#DEVICE_TYPE_PHONE}, {@link Value#DEVICE_TYPE_CARE}, {@link Value#DEVICE_TYPE_FRIEND}
         */
        public static final String DEVICE_TYPE = "device_type";
    }

    /**
     * Integer codes for several columns. A code is unique only within its group: the value 1 is
     * MODE_TRACE, STATE_WARN, TYPE_AGPS, BATTERY_STATUS and DEVICE_TYPE_CARE at once, so the
     * column decides the meaning. Mode codes run 1 to 4, with 3 as the column default. State codes
     * run 0 to 10 with no gaps. Device type codes are 0, 1 and 3. RATE_DEFAULT and RATE_TRACE_SECS
     * both hold 10.
     */
    public static class Value {

        /**
         * 不需要上报位置
         */
        public static final int MODE_DEFAULT = 3;

        /**
         * 追踪
         */
        public static final int MODE_TRACE = 1;

        /**
         * 精准
         */
        public static final int MODE_ACCURATE = 2;

        /**
         * 省电
         */
        public static final int MODE_POWER_SAVING = 4;

        /**
         * 正常状态, 包括: 定位中, 静止中, 电池低, 脱落
         */
        public static final int STATE_NORMAL = 0;

        /**
         * 定位中
         */
        public static final int STATE_WARN = 1;

        /**
         * 过期无效, 待续费
         */
        public static final int STATE_SHUTDOWN = 2;

        /**
         * 定位中, 信号弱
         */
        public static final int STATE_ABNORMAL = 3;

        /**
         * 已离线
         */
        public static final int STATE_OFFLINE = 4;

        /**
         * 充电中
         */
        public static final int STATE_CHARGING = 5;

        /**
         * 已过期
         */
        public static final int STATE_EXPIRED = 6;

        /**
         * 睡眠
         */
        public static final int STATE_INACTIVE = 7;

        /**
         * 已关机
         */
        public static final int STATE_HALT_DOWN = 8;

        /**
         * 未激活
         */
        public static final int STATE_NOT_STARTED = 9;

        /**
         * 没有装电池
         */
        public static final int STATE_NOT_BATTERY = 10;

        /**
         * 电池计算
         */
        public static final int BATTERY_STATUS = 1;

        /**
         * 普通默认汇报间隔
         */
        public static final int RATE_DEFAULT = 10;

        /**
         * 普通GPS
         */
        public static final int TYPE_GPS = 0;

        /**
         * AGPS
         */
        public static final int TYPE_AGPS = 1;

        /**
         * 亲情汇报间隔10秒
         */
        public static final int RATE_TRACE_SECS = 10;

        /**
         * 电动车
         */
        public static final int CATEGORY_EBICYCLE = 2;

        /**
         * 查找手机
         */
        public static final int CATEGORY_FIND_MY_PHONE = 100;

        /**
         * 亲友
         */
        public static final int CATEGORY_FRIEND = 99;

        /**
         * 手机关联的UDID
         */
        public static final int DEVICE_TYPE_PHONE = 0;

        /**
         * 亲情关联的UDID
         */
        public static final int DEVICE_TYPE_CARE = 1;

        /**
         * 亲友关联的UDID
         */
        public static final int DEVICE_TYPE_FRIEND = 3;
    }

    /**
     * Builds one create statement with several defaults. mode takes Value.MODE_DEFAULT, so that
     * clause reads "mode integer default 3,". begin and battery default to 0, and breakpoint and
     * device_type default to the literal 1, which equals DEVICE_TYPE_CARE. A row inserted with
     * only a udid therefore gets mode 3 and device_type 1, and null in columns without a default,
     * such as state and time.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        // udid is the primary key, so each device has one row. Inserting a udid that already
        // exists fails with a constraint error unless the insert uses a conflict clause such as
        // replace.
        builder.append(" create table ").append(DeviceTable.TABlE_NAME).append(" ( ")        // device
                .append(Field.UDID).append(" varchar(40) primary key not null, ")
                .append(Field.NAME).append(" varchar(40) , ")
                .append(Field.PHOTO).append(" varchar(255), ")
                .append(Field.RATE).append(" integer, ")
                .append(Field.MODE).append(" integer default ").append(Value.MODE_DEFAULT).append(",")
                .append(Field.TIME).append(" integer, ")
                .append(Field.BEGIN).append(" integer default 0, ")
                .append(Field.STATE).append(" smallint, ")
                .append(Field.BATTERY).append(" smallint default 0, ")
                .append(Field.LAT).append(" decimal(10,6), ")
                .append(Field.LNG).append(" decimal(10,6), ")
                .append(Field.LAT_GCJ).append(" decimal(10,6), ")
                .append(Field.LNG_GCJ).append(" decimal(10,6), ")
                .append(Field.LAT_WGS).append(" decimal(10,6), ")
                .append(Field.LNG_WGS).append(" decimal(10,6), ")
                .append(Field.SPEED).append(" integer, ")
                .append(Field.COURSE).append(" integer, ")
                .append(Field.ACCURACY).append(" decimal(5,1), ")
                .append(Field.ADDRESS).append(" text, ")
                .append(Field.LANDMARK).append(" text, ")
                .append(Field.ADDRESS_GCJ).append(" text, ")
                .append(Field.LANDMARK_GCJ).append(" text, ")
                .append(Field.ADDRESS_WGS).append(" text, ")
                .append(Field.LANDMARK_WGS).append(" text, ")
                .append(Field.TYPE).append(" smallint, ")
                .append(Field.GSPEED).append(" smallint, ")
                .append(Field.CATEGORY).append(" integer, ")
                .append(Field.UID).append(" varchar(40), ")
                .append(Field.BREAKPOINT).append(" integer default 1, ")
                .append(Field.LOCATION_ID).append(" integer, ")
                .append(Field.RT).append(" integer, ")
                .append(Field.EXPIRE).append(" integer, ")
                .append(Field.EBIKE).append(" varchar(8000) , ")
                .append(Field.DEVICE_TYPE).append(" smallint default 1")
                .append(" ) ");
        return new String[]{builder.toString()};
    }

    /**
     * Drops only the table, because getCreateSqls creates no index for it.
     */
    public static String[] getDropSqls() {
        return new String[]{"drop table if exists " + DeviceTable.TABlE_NAME};
    }
}
