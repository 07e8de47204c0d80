/*
 * One purchasable product: its id, duration text, selling price, original price and discount text,
 * with the payment-mode codes declared alongside.
 */
package com.fentarex.niu.entity;

/**
 * A service product on sale (product list of the recharge answer): price before discount, selling
 * price and a sale text.
 */
public class RechargeInfo {
    /**
     * Payment modes are plain int codes 1 and 2, not an enum, so the type does not reject an
     * unknown int.
     */
    public static final int PAY_MODE_ZHIFUBAO = 1; //支付宝
    public static final int PAY_MODE_WEIXIN = 2; //微信

    private Integer pid; //产品ID
    private String months; //时长说明
    /**
     * money is what is charged and price is the figure before discount, so the saving is price
     * minus money, e.g. 30.0 - 25.0 = 5.0.
     */
    private Float money; //售价
    private Float price; //原价
    private String sale; //优惠说明

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }
}
