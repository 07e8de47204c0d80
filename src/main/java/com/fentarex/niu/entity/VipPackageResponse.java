/*
 * The packages on offer, each a read-only ListBean with images, text, type and prices. Without
 * setters, only direct field assignment fills them. Prices are doubles here, so old_money - money
 * gives the saving, e.g. 99.0 - 79.0 = 20.0.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * 可购买的保险套餐：列表图 img，详情图 img2，套餐说明 pack，套餐类型 type，原价 old_money 与现价 money（元）.
 */
public class VipPackageResponse extends BaseResponse {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String img;
        private String img2;
        private String pack;
        private int type;
        private double old_money;
        private double money;

        public String getImg() {
            return img;
        }

        public String getImg2() {
            return img2;
        }

        public String getPack() {
            return pack;
        }

        public int getType() {
            return type;
        }

        public double getOld_money() {
            return old_money;
        }

        public double getMoney() {
            return money;
        }
    }
}
