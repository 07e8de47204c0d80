/*
 * Adds only an empty nested InfoBean type to BaseResponse, and that type carries no fields.
 */
package com.fentarex.niu.entity;

/**
 * 旧版保险列表；现在的页面只把 InfoBean 当作（未使用的）列表元素类型，数据由 InsuranceListResponse2 解析.
 */
public class InsuranceListResponse extends BaseResponse {

    public static class InfoBean {
    }
}
