/*
 * Presenter contract in the mvpbase package with one no-argument start method, the same shape as
 * the mvp package's presenter.
 */
package com.fentarex.niu.ui.mvpbase;

public interface BasePresenter {
    public void start();
}
