/*
 * Adds a boxed retry count to BaseResponse. It is null if the answer leaves it out, so unboxing it
 * without a check would throw.
 */
package com.fentarex.niu.entity;

/**
 * Answer of /device/refresh: how many more times the caller should poll for the new position.
 */
public class LocationRefreshResponse extends BaseResponse {
    private Integer retry; //重试次数

    public Integer getRetry() {
        return retry;
    }

    public void setRetry(Integer retry) {
        this.retry = retry;
    }
}
