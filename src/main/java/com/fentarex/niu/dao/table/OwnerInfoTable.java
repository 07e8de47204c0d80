/*
 * Describes the owner_info table, with one row per udid holding gender, birthday, height, weight
 * and target, and builds its create and drop statements. Its methods are named getCreateTableSqls
 * and getDropTableSqls rather than getCreateSqls and getDropSqls.
 */
package com.fentarex.niu.dao.table;

public class OwnerInfoTable {
    public static final String TABlE_NAME = "owner_info";

    public static class Field {
        public static final String UDID = "udid";

        public static final String GENDER = "gender";

        public static final String BIRTHDAY = "birthday";

        public static final String WEIGHT = "weight";

        public static final String HEIGHT = "height";

        public static final String TARGET = "target";
    }

    public static class Value {
        public static final int GENDER_FEMALE = 0;

        public static final int GENDER_MALE = 1;
    }

    /**
     * Unlike the other create statements, this one uses create table if not exists, so running it
     * again leaves an existing table untouched. Every column is not null with no default, so each
     * insert must supply all six values, with gender set to GENDER_FEMALE or GENDER_MALE.
     */
    public static String[] getCreateTableSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ").append(OwnerInfoTable.TABlE_NAME).append("(")
                .append(Field.UDID).append(" varchar(40) primary key not null,")
                .append(Field.GENDER).append(" smallint not null,")
                .append(Field.BIRTHDAY).append(" integer not null,")
                .append(Field.HEIGHT).append(" smallint not null,")
                .append(Field.WEIGHT).append(" smallint not null,")
                .append(Field.TARGET).append(" integer not null)");

        return new String[]{builder.toString()};
    }

    /**
     * The if exists clause lets the drop run even when the table was never created.
     */
    public static String[] getDropTableSqls() {
        return new String[]{"drop table if exists " + OwnerInfoTable.TABlE_NAME};
    }

}
