/*
 * Extra per-user flags. vip is a boxed Integer, so null (never set) is distinct from 0.
 */
package com.fentarex.niu.entity;

/**
 * Extra user properties, kept as JSON in column user.ext.
 */
public class UserExt {
    private Integer vip; //是否vip

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }
}
