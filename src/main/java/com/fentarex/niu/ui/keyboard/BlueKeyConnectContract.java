/*
 * Declares the connect screen's MVP pair: a view that can show a message, typed to
 * LostModeContractNew's presenter, and an empty presenter.
 */
package com.fentarex.niu.ui.keyboard;

import com.fentarex.niu.ui.lostmode.newlostmode.LostModeContractNew;
import com.fentarex.niu.ui.mvp.BasePresenter;
import com.fentarex.niu.ui.mvp.BaseView;

public interface BlueKeyConnectContract {
    interface View extends BaseView<LostModeContractNew.Presenter> {

        void showMsg(String msg);
    }

    interface Presenter extends BasePresenter {

    }
}
