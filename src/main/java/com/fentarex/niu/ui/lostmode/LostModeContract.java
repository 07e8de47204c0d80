/*
 * Declares the lost-mode map's MVP pair. The view receives first setup, location failure, road
 * distance and car coordinates. The presenter locates, centers the map on the user or the car,
 * refreshes the route, runs a walking search between two PlanNodes and checks lock rights before
 * opening a device.
 */
package com.fentarex.niu.ui.lostmode;

import com.baidu.mapapi.search.route.PlanNode;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.ui.mvp.BasePresenter;
import com.fentarex.niu.ui.mvp.BaseView;

public interface LostModeContract {
    interface View extends BaseView<Presenter> {


        void firstInit();

        void locationError();

        void setDistance(int roadDistance);

        void setLatAndLng(double carLat, double carLng);

        void hideWhite();
    }

    interface Presenter extends BasePresenter {

        void destroyLocationClient();

        void setIsFirstIn(boolean isFirstIn);

        void getMyCenter();

        void getCarCenter();

        void refreshRout();

        void showMyCarLocation();

        void location();

        void walkingSearch(PlanNode mStartNode,PlanNode mEndNode);

        void checkLockRightAndOpen(DeviceConfig device);
    }
}
