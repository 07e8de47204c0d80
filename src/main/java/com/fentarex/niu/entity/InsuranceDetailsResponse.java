/*
 * Wraps the details of one policy in info on top of BaseResponse. Every field is kept as a string,
 * including the times, the amount and the month count, so callers parse them themselves.
 */
package com.fentarex.niu.entity;

/**
 * 保单详情；时间为秒的字符串，insure_type 为 "1".."14".
 */
public class InsuranceDetailsResponse extends BaseResponse {

    /**
     * This is null when the answer has no info object, so check getInfo for null before reading
     * fields.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Static, so the parser can create it without an outer instance. It is read-only and exposes
     * getters only.
     */
    public static class InfoBean {
        private String insure_id; // 保单号
        private String udid;
        private String insure_type;
        private String chassis_id; // 车架号
        private String plate_number;
        private String name;
        private String idcard;
        private String contact;
        private String address;
        private String time_length; // 月
        private String ebike_model;
        private String ebike_brand;
        /**
         * Start and end are seconds held as strings. Multiply by 1000 after parsing to get Java
         * milliseconds; for example, "1600000000" becomes 1600000000000L.
         */
        private String insure_start;
        private String insure_end;
        private String payment_limit; // 保额

        public String getInsure_id() {
            return insure_id;
        }

        public String getUdid() {
            return udid;
        }

        public String getInsure_type() {
            return insure_type;
        }

        public String getChassis_id() {
            return chassis_id;
        }

        public String getPlate_number() {
            return plate_number;
        }

        public String getName() {
            return name;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getContact() {
            return contact;
        }

        public String getAddress() {
            return address;
        }

        public String getTime_length() {
            return time_length;
        }

        public String getEbike_model() {
            return ebike_model;
        }

        public String getEbike_brand() {
            return ebike_brand;
        }

        public String getInsure_start() {
            return insure_start;
        }

        public String getInsure_end() {
            return insure_end;
        }

        public String getPayment_limit() {
            return payment_limit;
        }
    }
}
