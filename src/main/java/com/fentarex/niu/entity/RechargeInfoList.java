/*
 * Response that describes a recharge offer: a product list, banner images, months, expire,
 * category, recomn and a description. No field has a default, so every getter returns null until
 * the matching setter runs. The list getters return the stored lists themselves, so a caller's
 * changes show up in this object.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class RechargeInfoList extends BaseResponse {
    private String months;
    private List<RechargeInfo> product;
    private Integer expire;
    private String category;
    private Integer recomn;
    private String desc;
    private List<RechargeImageInfo> banners;

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public List<RechargeInfo> getProduct() {
        return product;
    }

    public void setProduct(List<RechargeInfo> product) {
        this.product = product;
    }

    public Integer getExpire() {
        return expire;
    }

    public void setExpire(Integer expire) {
        this.expire = expire;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getRecomn() {
        return recomn;
    }

    public void setRecomn(Integer recomn) {
        this.recomn = recomn;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<RechargeImageInfo> getBanners() {
        return banners;
    }

    public void setBanners(List<RechargeImageInfo> banners) {
        this.banners = banners;
    }
}
