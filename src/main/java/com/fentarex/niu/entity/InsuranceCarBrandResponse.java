package com.fentarex.niu.entity;

/**
 * 保险接口的通用回答：code/msg 之外只有一个字符串 result（如投保结果 "15"、订单是否已存在 "0"）.
 */
public class InsuranceCarBrandResponse extends BaseResponse {

    private String result;

    public String getResult() {
        return result;
    }

    /**
     * Builds a one-line debug text from code, msg and result; a null result prints as the word
     * null.
     */
    @Override
    public String toString() {
        return "InsuranceCarBrandResponse{code=" + getCode() + ", msg=" + getMsg() + ", result=" + result + "}";
    }
}
