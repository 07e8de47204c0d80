/*
 * Declares the view, which receives a signal progress value together with the raw RSSI, and the
 * presenter, which holds a BleService19, starts and stops RSSI polling and disconnects.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import com.fentarex.niu.ui.mvp.BasePresenter;
import com.fentarex.niu.ui.mvp.BaseView;

public class BleBikeContract {

    interface View extends BaseView<Presenter> {
        void setRssiValue(int progress ,int rssi);
    }

    interface Presenter extends BasePresenter {

        void setBleService(BleService19 bleService);
        BleService19 getBleService();
        void readRssi();

        void removeReadRssi();

        void disconnectBle();
    }


}
