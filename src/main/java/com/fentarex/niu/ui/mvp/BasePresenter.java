/*
 * Declares the single no-argument start call that every presenter in this package must implement.
 */
package com.fentarex.niu.ui.mvp;

/**
 * 这是所有Presenter的接口。定义通用的初始化方法。
 */

public interface BasePresenter {
    public void start();
}
