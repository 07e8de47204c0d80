/*
 * Declares the MVP pair for the vehicle tab and the callback for device-detail loads. The
 * presenter writes the data it fetches into the shared DeviceConfig and then calls View setters
 * that carry few or no values, so the View reads the rest from the device it holds. In deviceList,
 * getDeviceList comes first with the udid, followed by either getDeviceDetail or getLoginError.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.NewVehicleInfpResponse;
import com.fentarex.niu.entity.WeatherNewResponse;
import com.fentarex.niu.ui.mvp.BasePresenter;
import com.fentarex.niu.ui.mvp.BaseView;
import com.fentarex.niu.util.BleService;

/**
 * Contract of the vehicle tab (VehicleNewFragment and its presenter), and the callback of the
 * device loads of VehicleNewUtil that every login waits for before it opens Home.
 */
public interface VehicleContract {

    interface View extends BaseView<Presenter> {

        /**
         * Selects a car: the given device, or (device null) the cached device of udid; position -1
         * or a null udid keeps the current car and refreshes it.
         */
        void selectCar(DeviceConfig device, int position, String udid);

        void selectCarUdid(String udid);

        /** lockType 10 = locked remotely. */
        void setHttpHomeLock(int lockType);

        void againBindBleService();

        void setBleAnimation();

        void setBleAnimationStatus();

        /** -1 none, 2 failure. */
        void setBleStartState(int status);

        /** bleState 0..3, 3 = connected. */
        void showInfoPopupWindow(NewVehicleInfpResponse data, int bleState);

        void setBatteryAnim();

        void setMotoChargeInfo();

        void initProgress();

        /** Asks the activity to enable Bluetooth (request 1) when it is off. */
        void startActivityFor(boolean bluetoothEnabled);

        /**
         * The presenter passes true when the device's turnon is 0, which it treats as started,
         * together with the device's bluetooth_support value.
         */
        void setBleCarStartStatus(boolean turnedOn, int bluetoothSupport);

        /** The view takes the bitmap over and recycles the previous one. */
        void setMapGrayGuide(Bitmap map);

        void setPositionAddressAndTime(String address, String time);

        void setWeather(String conditionCode, String temperature, String desc, String extreme);

        /** The forecast of the car's city; daily_forecast holds at least today. */
        void setItemWeather(WeatherNewResponse response);

        void setHttpHomePage();

        void setHttpHomeLastTrip();

        void setHttpHomeTotalMile();

        /**
         * The presenter passes false when the position request fails or returns 0,0. It passes
         * true just before it sets the address and draws the map.
         */
        void mapNoPosition(boolean hasPosition);
    }

    interface Presenter extends BasePresenter {

        /**
         * A switch to a different udid resets the presenter's Bluetooth state. Call this before
         * the get* requests, because each of them reads the current device when it starts.
         */
        void setCurrentDevice(DeviceConfig device);

        void getWeather();

        void getItemWeather();

        void getHttpHomeLastTrip();

        void getHttpHomeTotalMile();

        void getHttpHomePage();

        void getHttpHomeLock();

        void getHomeChargeInfo();

        void getMotoChargeInfo();

        /**
         * The presenter keeps the answer, which later decides shouldShowExceptionInfo.
         */
        void getInfoPopupWindow();

        void refreshBleBtn();

        void setHomeCarImage(ImageView carImage);

        void getHttpHomePosition(MapView mapView);

        void initBeiJingMap(MapView mapView);

        /** Shows the tip of the current device's state when it is one of states; true if shown. */
        boolean showDeviceStateTip(int[] states);

        /**
         * Stays false until getInfoPopupWindow has returned for the current car.
         */
        boolean shouldShowExceptionInfo();

        /**
         * style 1 selects the small icon; any other value selects the large one.
         */
        void setWeatherImage(int code, ImageView imageView, int style);

        void checkBatteryRightAndOpen();

        void openRemotelyLock();

        void openCheck();

        void gotoSettingInfo();

        void getAdvertising();

        void startBleScanDevice();

        void stopBluetoothDevice();

        /**
         * Toggles the ignition over Bluetooth. The result arrives later as ACTION_CAR_START_STATUS
         * through startBroadcastReceiver.
         */
        void startBleElectricDoor();

        /**
         * Drops any pending ignition command, stops scanning and disconnects. The argument is only
         * logged.
         */
        void doBuleDm(int pending);

        void clearRssi();

        /** The bound BleService, handed over once the vehicle tab is connected to it. */
        void getBleService(BleService bleService);

        /**
         * Single entry point for the Bluetooth, GATT, Wi-Fi and app broadcasts that the tab
         * receives.
         */
        void startBroadcastReceiver(Intent intent);

        /**
         * Cancels the presenter's requests, Bluetooth work and timers, then drops the activity, so
         * callbacks that arrive later are rejected.
         */
        void presenteronDestroy();
    }

    /**
     * Callback of VehicleNewUtil's device loads.
     */
    interface deviceList {

        /** The udid whose detail is about to be loaded. */
        void getDeviceList(DeviceConfigUdid deviceConfigUdid);

        /**
         * The detail arrived and is in UserMemoryCache; type is the one the load was started with.
         * getFirstDeviceData passes a null device when the user has none.
         */
        void getDeviceDetail(int type, DeviceConfig deviceConfig);

        /** The load failed (network error or refused answer). */
        void getLoginError();
    }
}
