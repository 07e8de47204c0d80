/*
 * Holds a calling code and its display name. Only isChineseCode adds logic.
 */
package com.fentarex.niu.entity;

/**
 * 手机号的国家/地区代码：代码（不带"+"，如86）和名称
 */
public class CountryCode {
    private static final String CHINESE_CODE = "86";

    private String code;
    private String name;

    public CountryCode() {
    }

    public CountryCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 中国大陆的代码，手机号按大陆手机号规则校验
     */
    public boolean isChineseCode() {
        // Comparing from the constant side gives false for a null code instead of throwing. "+86"
        // does not match, because the code is kept without the plus.
        return CHINESE_CODE.equals(code);
    }
}
