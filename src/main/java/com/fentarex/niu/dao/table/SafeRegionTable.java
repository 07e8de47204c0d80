/*
 * Defines the safe_region table, where each row belongs to a uid and a belong_uid (both required)
 * and describes a circle by lat, lng and radius, along with name, description, map, address, state
 * and a last_modified number. getCreateSqls and getDropSqls each return a one-statement array, and
 * no index is created.
 */
package com.fentarex.niu.dao.table;

public class SafeRegionTable {
    public static final String TABlE_NAME = "safe_region";

    public static class Field {
        public static final String ROW_ID = "rowid";

        public static final String UID = "uid";
        public static final String BELONG_UID = "belong_uid";
        public static final String ZID = "zid";
        public static final String UDID = "udid";
        public static final String USER = "user";
        public static final String NAME = "name";
        public static final String DESC = "desc";
        public static final String MAP = "map";
        public static final String RADIUS = "radius";
        public static final String STATE = "state";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String ADDRESS = "address";
        public static final String LAST_MODIFIED = "last_modified";
    }

    public static String[] getCreateSqls() {
        // This uses a plain create table, so running it when the table already exists fails; drop
        // it first or check for it. lat and lng are declared decimal(10,6), which leaves room for
        // six digits after the point, for example 120.123456. zid and udid are optional.
        final String sqls[] = new String[] {
                " create table " + TABlE_NAME + " ( "
                        + Field.ROW_ID + " integer primary key autoincrement not null,"

                        + Field.UID + " varchar(40) not null, "
                        + Field.BELONG_UID + " varchar(40) not null, "
                        + Field.ZID + " varchar(40), "
                        + Field.UDID + " varchar(40), "
                        + Field.USER + " varchar(100) , "
                        + Field.NAME + " varchar(100) , "
                        + Field.DESC + " varchar(400) , "
                        + Field.MAP + " varchar(400), "
                        + Field.RADIUS + " integer, "
                        + Field.STATE + " smallint, "
                        + Field.LAT + " decimal(10,6), "
                        + Field.LNG + " decimal(10,6), "
                        + Field.ADDRESS + " text, "
                        + Field.LAST_MODIFIED + " integer "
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
