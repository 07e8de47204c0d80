/*
 * Describes the device_category table and builds the statements that create and drop it. Field
 * gives the column names used by getCreateSqls, and Value gives string constants; the LANG_ pair
 * is the documented set of values for the lang column. The x2, x3 and x4 columns each come in
 * plain, list, bind and two logo variants, and all of them are declared varchar(400). Neither
 * method creates an index, so the only key is the autoincrement rowid.
 */
package com.fentarex.niu.dao.table;

/**
 * 设备特有信息表, 包括设备模式, 设备设置等信息
 */
public class DeviceCategoryTable {

    public static final String TABlE_NAME = "device_category";

    public static class Field {
        /**
         * Declared below as integer primary key autoincrement. In SQLite that makes this column an
         * alias of the built-in row id, and autoincrement means an id is never handed out again
         * after its row is deleted.
         */
        public static final String ROW_ID = "rowid";

        /**
         * Declared integer not null. Apart from rowid, this and name are the only required
         * columns, so an insert must supply both.
         */
        public static final String CATEGORY = "category";

        public static final String NAME = "name";

        public static final String X2 = "x2";

        public static final String X3 = "x3";

        public static final String X4 = "x4";

        public static final String X2_LIST = "x2_list";

        public static final String X3_LIST = "x3_list";

        public static final String X4_LIST = "x4_list";

        public static final String X2_BIND = "x2_bind";

        public static final String X3_BIND = "x3_bind";

        public static final String X4_BIND = "x4_bind";

        public static final String X2_BIND_LOGO1 = "x2_bind_logo1";

        public static final String X3_BIND_LOGO1 = "x3_bind_logo1";

        public static final String X4_BIND_LOGO1 = "x4_bind_logo1";

        public static final String X2_BIND_LOGO2 = "x2_bind_logo2";

        public static final String X3_BIND_LOGO2 = "x3_bind_logo2";

        public static final String X4_BIND_LOGO2 = "x4_bind_logo2";

        /**
         * Declared varchar(500), the widest varchar column in the table; modes is declared text
         * instead.
         */
        public static final String IGNORE = "ignore";

        /**
         * 语言. 取值说明: {@link com.fentarex.niu.dao.table.DeviceCategoryTable.Value#LANG_EN}, {@link com.fentarex.niu.dao.table.DeviceCategoryTable.Value#LANG_ZH}
         */
        public static final String LANG = "lang";

        /**
         * The last column in the create statement, and the only one declared text with no length.
         */
        public static final String MODES = "modes";
    }

    /**
     * String constants for this table. Each FUNC_ constant is a distinct key, and some keys are
     * mixed case, such as deviceID and photoSetting, so comparing them with String.equals depends
     * on case. LANG_EN and LANG_ZH are the values named for the lang column.
     */
    public static class Value {
        public static final String FUNC_FENCE = "fence";

        public static final String FUNC_STATUS = "status";

        public static final String FUNC_SPORT = "sport";

        public static final String FUNC_PAY = "pay";

        public static final String FUNC_NAVIGATION = "navigation";

        public static final String FUNC_INSURANCE = "insurance";

        public static final String FUNC_SETTING = "setting";

        public static final String FUNC_TRACE_EBIKE = "ebiketrace";

        public static final String FUNC_TRACE = "ntrace";

        public static final String FUNC_BATTERY = "battery";

        public static final String FUNC_DEVICE_ID = "deviceID";

        public static final String FUNC_ELECTRIC_BICYCLE_CON = "ebcon";

        public static final String FUNC_FMP_WARNING_TONE = "fmptone";

        public static final String FUNC_FMP_SETTING = "fmpsetting";

        public static final String FUNC_FMP_LOSE_MODE = "fmplose";

        public static final String FUNC_ACTIVATION = "activation";

        public static final String FUNC_ACTIVATION_NORMAL = "nactivation";

        public static final String FUNC_FRIEND_SETTING = "friendsetting";

        public static final String FUNC_SUPERVISORS = "supervisors";

        public static final String FUNC_SET_MODE = "setmode";

        public static final String FUNC_SHOW_MODE = "showmode";

        public static final String FUNC_SHUTDOWN = "shutdown";

        public static final String FUNC_CALL = "call";

        public static final String FUNC_PHOTO_SETTING = "photoSetting";

        public static final String FUNC_REALTIME_LOC = "realtimeloc";

        public static final String FUNC_LAST_POSITION = "lastPosition";

        public static final String FUNC_LAST_NICKNAME = "nickname";

        public static final String LANG_EN = "en";

        public static final String LANG_ZH = "zh";
    }

    /**
     * Builds the single create statement. Every column clause ends with a comma except the modes
     * clause, which comes last. To add a column after modes, first append a comma to the modes
     * clause. SQLite gives varchar(400) text affinity and does not enforce the length.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(DeviceCategoryTable.TABlE_NAME).append(" ( ") // device_category
                .append(Field.ROW_ID).append(" integer primary key autoincrement not null,")
                .append(Field.CATEGORY).append(" integer not null, ")
                .append(Field.NAME).append(" varchar(40) not null, ")
                .append(Field.X2).append(" varchar(400), ")
                .append(Field.X3).append(" varchar(400), ")
                .append(Field.X4).append(" varchar(400), ")
                .append(Field.X2_LIST).append(" varchar(400), ")
                .append(Field.X3_LIST).append(" varchar(400), ")
                .append(Field.X4_LIST).append(" varchar(400), ")
                .append(Field.X2_BIND).append(" varchar(400), ")
                .append(Field.X3_BIND).append(" varchar(400), ")
                .append(Field.X4_BIND).append(" varchar(400), ")
                .append(Field.X2_BIND_LOGO1).append(" varchar(400), ")
                .append(Field.X3_BIND_LOGO1).append(" varchar(400), ")
                .append(Field.X4_BIND_LOGO1).append(" varchar(400), ")
                .append(Field.X2_BIND_LOGO2).append(" varchar(400), ")
                .append(Field.X3_BIND_LOGO2).append(" varchar(400), ")
                .append(Field.X4_BIND_LOGO2).append(" varchar(400), ")
                .append(Field.IGNORE).append(" varchar(500), ")
                .append(Field.LANG).append(" varchar(20), ")
                .append(Field.MODES).append(" text ")
                .append(" ) ");
        return new String[]{builder.toString()};
    }

    /**
     * The if exists clause lets the drop run on a database where the table is absent.
     */
    public static String[] getDropSqls() {
        return new String[]{"drop table if exists " + DeviceCategoryTable.TABlE_NAME};
    }
}
