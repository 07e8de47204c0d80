/*
 * Parses the my-insurance answer into info, which keeps two separate lists: activation-code
 * entries and purchase orders. Both element types hold only strings, including times, and expose
 * getters only. toString prints just code and msg and leaves info out, so it never touches the
 * lists.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * 我的保险：order_append 为激活码（卡密）保险，order 为投保订单；时间均为秒的字符串，now_time 为服务器时间.
 */
public class InsuranceListResponse2 extends BaseResponse {

    /**
     * This is null when absent, and either list inside it may also be null, so check each one
     * before iterating.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "InsuranceListResponse2{code=" + getCode() + ", msg=" + getMsg() + "}";
    }

    public static class InfoBean {
        private List<OrderAppendBean> order_append;
        private List<OrderBean> order;

        public List<OrderAppendBean> getOrder_append() {
            return order_append;
        }

        public List<OrderBean> getOrder() {
            return order;
        }

        /**
         * One activation-code entry. Its period runs from create_time to expire_time, and status
         * is kept as the raw string.
         */
        public static class OrderAppendBean {
            private String atcode;
            private String type;
            private String uid;
            private String udid;
            private String create_time;
            private String expire_time;
            /**
             * now_time comes with each entry, so remaining time can be worked out against the
             * server clock. For example, expire_time "2000" minus now_time "1000" leaves 1000
             * seconds.
             */
            private String now_time;
            private String status;
            private String expire; // 保险时长（月）

            public String getAtcode() {
                return atcode;
            }

            public String getType() {
                return type;
            }

            public String getUid() {
                return uid;
            }

            public String getUdid() {
                return udid;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getExpire_time() {
                return expire_time;
            }

            public String getNow_time() {
                return now_time;
            }

            public String getStatus() {
                return status;
            }

            public String getExpire() {
                return expire;
            }
        }

        /**
         * One purchase order. Its period runs from insure_start to insure_end, which are also
         * seconds held as strings, and it carries no activation code.
         */
        public static class OrderBean {
            private String order_id;
            private String udid;
            private String insure_type;
            private String insure_name;
            private String insure_start;
            private String insure_end;
            private String now_time;
            private String status;

            public String getOrder_id() {
                return order_id;
            }

            public String getUdid() {
                return udid;
            }

            public String getInsure_type() {
                return insure_type;
            }

            public String getInsure_name() {
                return insure_name;
            }

            public String getInsure_start() {
                return insure_start;
            }

            public String getInsure_end() {
                return insure_end;
            }

            public String getNow_time() {
                return now_time;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
