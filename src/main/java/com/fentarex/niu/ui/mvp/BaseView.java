/*
 * Generic view contract whose type parameter fixes the presenter type that setPresenter accepts.
 */
package com.fentarex.niu.ui.mvp;

/**
 * 这是所有View的接口。
 * setPresenter方法表示将该View和Presenter关联起来。
 */

public interface BaseView<T> {

    void setPresenter(T presenter);
}
