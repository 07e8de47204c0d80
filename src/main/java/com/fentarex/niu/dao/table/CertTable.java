/*
 * Defines the SQL schema of the cert table: Field holds its column names, Value holds the integer
 * codes kept in the category column, and getCreateSqls and getDropSqls build the statements that
 * create and remove the table. Both methods return a one-element array, the same shape the other
 * table classes use when they add a second statement for an index.
 */
package com.fentarex.niu.dao.table;

public class CertTable {

    public static final String TABlE_NAME = "cert";

    public static class Field {
        public static final String UID = "uid";

        /**
         * {@link Value#CATEGORY_UNKNOW}/{@link Value#CATEGORY_MOBILE}/{@link com.fentarex.niu.dao.table.CertTable.Value#CATEGORY_QQ}/
         * {@link Value#CATEGORY_WEIXIN}/{@link Value#CATEGORY_WEIBO}
         */
        public static final String CATEGORY = "category";

        public static final String USER = "user";

        public static final String TOKEN = "token";

        public static final String ADDITION = "addition";

        public static final String EXPIRE = "expire";

        /**
         * 密码长度
         */
        public static final String PASSWORD_LENGTH = "password_length";

        /**
         * 原始密码
         */
        public static final String ORIGINAL_PASSWORD = "original_password";
    }

    /**
     * Integer codes for the smallint category column. Together with uid, category forms the
     * primary key, so one uid can hold at most one row for each code.
     */
    public static class Value {

        public static final int CATEGORY_UNKNOW = 0;

        public static final int CATEGORY_MOBILE = 1;

        public static final int CATEGORY_QQ = 2;

        public static final int CATEGORY_WEIXIN = 3;

        public static final int CATEGORY_WEIBO = 4;
    }

    /**
     * Builds one create statement. Every column clause ends with a comma, the last one included,
     * because the pk_cert clause on (uid, category) follows them. Inserting a second row with the
     * same uid and category pair fails on that key.
     */
    public static String[] getCreateSqls() {
        StringBuilder builder = new StringBuilder();
        builder.append(" create table ").append(CertTable.TABlE_NAME).append(" ( ")    // cert
                .append(Field.UID).append(" varchar(40) not null,")
                .append(Field.CATEGORY).append(" smallint not null,")
                .append(Field.USER).append(" varchar(50) not null,")
                .append(Field.TOKEN).append(" varchar(200),")
                .append(Field.ADDITION).append(" varchar(200),")
                .append(Field.EXPIRE).append(" integer,")
                .append(Field.PASSWORD_LENGTH).append(" integer,")
                .append(Field.ORIGINAL_PASSWORD).append(" varchar(200),")
                .append(" CONSTRAINT pk_cert PRIMARY KEY ( ")
                .append(Field.UID).append(",")
                .append(Field.CATEGORY)
                .append(")")
                .append(" ) ");
        return new String[]{builder.toString()};
    }

    /**
     * The if exists clause lets the drop succeed on a database where the table was never created.
     */
    public static String[] getDropSqls() {
        return new String[]{"drop table if exists " + CertTable.TABlE_NAME};
    }
}
