/*
 * Response with three lock values held as Integers. Each stays null when absent, so callers must
 * check before unboxing into int.
 */
package com.fentarex.niu.entity;

public class NewLockResponse extends BaseResponse {

    private Integer lock_mode;
    private Integer lock_act;
    private Integer lock_status;

    public Integer getLock_mode() {
        return lock_mode;
    }

    public void setLock_mode(Integer lock_mode) {
        this.lock_mode = lock_mode;
    }

    public Integer getLock_act() {
        return lock_act;
    }

    public void setLock_act(Integer lock_act) {
        this.lock_act = lock_act;
    }

    public Integer getLock_status() {
        return lock_status;
    }

    public void setLock_status(Integer lock_status) {
        this.lock_status = lock_status;
    }
}
