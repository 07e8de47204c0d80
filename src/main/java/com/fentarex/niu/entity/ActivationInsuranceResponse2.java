/*
 * Holds the answer to an activation-code check on top of the inherited code and msg. There are no
 * setters, so the fields are filled by a reflective JSON parser and only read back.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * 校验激活码的结果：result 11 无效, 12 过期, 13 已被使用, 14 可用；可用时 info 为激活码对应的
 * 险种及其保障项目.
 */
public class ActivationInsuranceResponse2 extends BaseResponse {

    private int result;
    private InfoBean info;

    public int getResult() {
        return result;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Meaningful only when result is the usable code. detail may be null or empty, and amounts and
     * lengths stay strings as received.
     */
    public static class InfoBean {
        private String type; // 险种
        private List<DetailBean> detail;

        public String getType() {
            return type;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        /** 一项保障：名称、保额、保障时长（月）. */
        public static class DetailBean {
            private String name;
            private String amount;
            private String time_length;

            public String getName() {
                return name;
            }

            public String getAmount() {
                return amount;
            }

            public String getTime_length() {
                return time_length;
            }
        }
    }
}
