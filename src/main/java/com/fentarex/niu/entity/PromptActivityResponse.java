/*
 * Server answer that switches the promotion popup and describes the package on offer in Detail.
 * activity is the switch, now_time and activity_expire are both server seconds, and detail carries
 * the package texts, prices and image. Because both times come from the server, they can be
 * compared with each other directly.
 */
package com.fentarex.niu.entity;

/**
 * Answer of /prompt/activity: whether the insurance promotion is on (activity 1) and until when.
 * Times are in seconds.
 */
public class PromptActivityResponse extends BaseResponse {

    private int activity;//弹窗控制 0关闭 1弹窗
    /**
     * Both times are primitives, so a value missing from the answer reads as 0. The time left is
     * activity_expire minus now_time, e.g. 1000 - 400 = 600 seconds.
     */
    private long now_time;//服务器当前时间（秒）
    private long activity_expire;//活动结束时间（秒）
    private Detail detail;

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public long getNow_time() {
        return now_time;
    }

    public void setNow_time(long now_time) {
        this.now_time = now_time;
    }

    public long getActivity_expire() {
        return activity_expire;
    }

    public void setActivity_expire(long activity_expire) {
        this.activity_expire = activity_expire;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    /** The insurance package the promotion offers. */
    public static class Detail {
        private String img2;//详情图片
        private String pack;//套餐名
        private String type;//险种
        /**
         * Both prices are strings as received, so any comparison or arithmetic on them needs
         * parsing first.
         */
        private String old_money;//原价
        private String money;//活动价
        private String activity_type;//活动类型

        public String getImg2() {
            return img2;
        }

        public void setImg2(String img2) {
            this.img2 = img2;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOld_money() {
            return old_money;
        }

        public void setOld_money(String old_money) {
            this.old_money = old_money;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getActivity_type() {
            return activity_type;
        }

        public void setActivity_type(String activity_type) {
            this.activity_type = activity_type;
        }
    }
}
