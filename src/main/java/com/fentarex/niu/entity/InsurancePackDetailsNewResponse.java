package com.fentarex.niu.entity;

/**
 * 购买的保险套餐详情的回答（BuyInsuranceData 保存它；没有页面读其中的字段）.
 */
public class InsurancePackDetailsNewResponse extends BaseResponse {
}
