/*
 * Defines the user table, keyed by uid, which holds text columns such as user, names, photo,
 * phone, token and password data, together with a set of smallint switches. getCreateSqls builds
 * the full current schema. getupgradeSqls adds only the idcard, sex and lpn columns to a table
 * that lacks them, and getDropSqls removes the table.
 */
package com.fentarex.niu.dao.table;

public class UserTable {
    public static final String TABlE_NAME = "user";

    public static class Field {
        public static final String UID = "uid";
        public static final String USER = "user";
        public static final String REAL_NAME = "real_name";
        public static final String NAME = "name";
        public static final String PHOTO = "photo";
        public static final String REPORT = "report";
        public static final String PUSH = "push";
        public static final String PHONE = "phone";
        public static final String MARK = "mark";
        public static final String COUNT = "count";
        public static final String TYPE = "type";
        public static final String TOKEN = "token";
        public static final String TIME = "time";
        public static final String ACTIVE = "active";
        public static final String GUARD = "guard";
        public static final String REMIND = "remind";
        public static final String ABMOVE = "abmove";
        public static final String NOTICE = "notice";
        public static final String SAFEZONE = "safezone";// 安全区域
        public static final String EXT = "ext";
        public static final String PASSWORD_LENGTH = "password_length";
        public static final String ORIGINAL_PASSWORD = "original_password";
        public static final String BREAKPOINT = "breakpoint"; // 断点续传
        public static final String IDCARD = "idcard";
        public static final String SEX = "sex";
        public static final String LPN = "lpn";
    }

    public static class Value {
        /**
         * REPORT_ON, PUSH_ON and ACTIVE_ON equal 1, which is the value the create statement uses
         * as the default for report, push and active. Rows inserted without these columns
         * therefore read as on.
         */
        public static final int REPORT_ON = 1;
        public static final int REPORT_OFF = 0;

        public static final int PUSH_ON = 1;
        public static final int PUSH_OFF = 0;

        /**
         * type is declared char(1), which matches these one-letter codes.
         */
        public static final String TYPE_MOBILE = "m";
        public static final String TYPE_QQ = "q";
        public static final String TYPE_WEIXIN = "w";
        public static final String TYPE_WEIXIN_GET_TOKEN = "c";

        public static final int ACTIVE_ON = 1;
        public static final int ACTIVE_OFF = 0;
    }

    public static String[] getCreateSqls() {
        // uid is the primary key, so a second insert with the same uid is rejected; user is the
        // only other required column. Every smallint column from report through safezone defaults
        // to 1, and so does breakpoint, while mark and count start at 0.
        final String sqls[] = new String[] {
                " create table " + TABlE_NAME + " ( "
                        + Field.UID + " varchar(40) primary key not null,"
                        + Field.USER + " varchar(50) not null,"
                        + Field.REAL_NAME + " varchar(50) ,"
                        + Field.NAME + " varchar(50) ,"
                        + Field.PHOTO + " varchar(255) ,"
                        + Field.REPORT + " smallint default 1,"
                        + Field.PUSH + " smallint default 1,"
                        + Field.PHONE + " varchar(20),"
                        + Field.MARK + " integer default 0,"
                        + Field.COUNT + " integer default 0,"
                        + Field.TYPE + " char(1),"
                        + Field.TOKEN + " varchar(200),"
                        + Field.TIME + " integer,"
                        + Field.ACTIVE + " smallint default 1,"
                        + Field.GUARD + " smallint default 1,"
                        + Field.REMIND + " smallint default 1,"
                        + Field.ABMOVE + " smallint default 1,"
                        + Field.NOTICE + " smallint default 1,"
                        // 安全区域
                        + Field.SAFEZONE + " smallint default 1,"
                        + Field.EXT + " varchar(4000),"
                        + Field.PASSWORD_LENGTH + " integer,"
                        + Field.ORIGINAL_PASSWORD + " varchar(200)," // 用户密码
                        + Field.BREAKPOINT + " integer default 1 , " // 断点续传
                        + Field.IDCARD + " VARCHAR(20) , "
                        + Field.SEX + " VARCHAR(20) , "
                        + Field.LPN + " VARCHAR(20)  "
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

    public static String[] getupgradeSqls() {
        // Each statement adds one of the three columns that end the create statement, with the
        // same VARCHAR(20) type, so an upgraded table ends with the same columns as a new one. Run
        // these only against a table built without these columns: on a table from getCreateSqls,
        // each ADD names a column that already exists and the database rejects it.
        final String sqls[] = new String[] {
                "ALTER TABLE " + TABlE_NAME + " ADD " + Field.IDCARD + " VARCHAR(20)",
                "ALTER TABLE " + TABlE_NAME + " ADD " + Field.SEX + " VARCHAR(20)",
                "ALTER TABLE " + TABlE_NAME + " ADD " + Field.LPN + " VARCHAR(20)"
        };
        return sqls;
    }

}
