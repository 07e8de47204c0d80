/*
 * Wraps one public list of StrokeDateBean entries over BaseResponse; the list stays null until
 * set.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class TripListResponse extends BaseResponse {
    public List<StrokeDateBean> list;

    public List<StrokeDateBean> getList() {
        return list;
    }

    public void setList(List<StrokeDateBean> list) {
        this.list = list;
    }
}
