/*
 * Response wrapper whose payload is an EbicycleResultData; data stays null until set.
 */
package com.fentarex.niu.entity;

/**
 * 智能电动车体检 返回实体类
 */

public class EbicycleResultObject extends BaseResponse {

    private EbicycleResultData data;

    public EbicycleResultData getData() {
        return data;
    }

    public void setData(EbicycleResultData data) {
        this.data = data;
    }
}
