/*
 * Holds custom permission name strings, each starting with the same prefix as
 * Constants.PACKAGE_NAME, so code can refer to these permissions by constant.
 */
package com.fentarex.niu;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BAIDU_LOCATION_SERVICE="com.fentarex.niu.permission.BAIDU_LOCATION_SERVICE";

        public static final java.lang.String JPUSH_MESSAGE = "com.fentarex.niu.permission.JPUSH_MESSAGE";
        public static final java.lang.String RECEIVER_BROAD_CAST = "com.fentarex.niu.permission.RECEIVER_BROAD_CAST";

        public static final java.lang.String MIPUSH_RECEIVE = "com.fentarex.niu.permission.MIPUSH_RECEIVE";
    }
}
