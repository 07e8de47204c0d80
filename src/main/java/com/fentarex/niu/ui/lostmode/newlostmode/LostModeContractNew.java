/*
 * Defines the MVP contract for the lost-mode map screen. The Presenter handles locating the user
 * and the bike, track lookup by udid, walking route search, real-time bike position and the link
 * to BleService19. The View receives results such as coordinates, distance, track data and error
 * messages. View extends BaseView typed with this Presenter, tying each pair together.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.bluetooth.BluetoothDevice;

import com.baidu.mapapi.search.route.PlanNode;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.ui.mvp.BasePresenter;
import com.fentarex.niu.ui.mvp.BaseView;

public interface LostModeContractNew {

    interface Presenter extends BasePresenter{

        void location();    //定位

        void getCarCenter(); //车中心回位

        void getMyCenter(); //人中心回位

        /**
         * 根据设备获取轨迹
         * @param udid 设备udid
         */
        void deviceTrack(String udid);

        BleService19 getBluetoothService(); //获取连接的蓝牙service

        void setBluetoothService(BleService19 bleService); //设置连接蓝牙的service

        /**
         * Connects to the given Bluetooth device; failure is reported back through
         * View.bluetoothConnectFail.
         */
        void connectBluetooth(BluetoothDevice bluetoothDevice);

        void checkLockRightAndOpen(DeviceConfig deviceConfig);

        void realTimeBikeLocation();    //实时定位

        void clearRealTimeBikeLocation(); //清除车位置

        void getMiCarCenter();

        void showMyCarLocation();

        boolean getRealTimeState();

        void setIsFirstIn(boolean firstIn);

        void destroyLocationClient();

        /**
         * Searches a walking route between two Baidu map search nodes.
         */
        void walkingSearch(PlanNode node1, PlanNode node2);

        void showPreBike(int listSize);

        void refreshRout(boolean isRefresh); //刷新路线
    }
    interface View extends BaseView<Presenter> {

        void setTrackSuccess(String deviceId, String tacks);

        void locationError();

        void setLatAndLng(double latitude, double longitude);

        void showMsg(String msg);

        void setDistance(int distance);

        void firstInit();

        void hideWhite();

        void bluetoothFindBike();

        void bluetoothConnectFail(String msg);
    }
}
