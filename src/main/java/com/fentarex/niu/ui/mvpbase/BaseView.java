/*
 * View contract in mvpbase, parameterized by the presenter type that setPresenter receives.
 */
package com.fentarex.niu.ui.mvpbase;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
