/*
 * Polls signal strength through a BleService19 and turns it into a smoothed percentage for the
 * view. readRssi starts a Timer that requests a reading every 200 ms, the first after 200 ms, with
 * rssiListener as the reply target. Replies are buffered in rssiSamples and reduced in batches
 * before view.setRssiValue gets the progress and the averaged RSSI. setBleService must come before
 * readRssi, otherwise no timer starts, and removeReadRssi cancels the polling.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.content.Context;

import com.fentarex.niu.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleBikePersenter implements   BleBikeContract.Presenter {

    private Context context;
    private BleBikeContract.View view;
    private BleService19 bleService;
    private Timer rssiTimer;
    private TimerTask rssiTimerTask;
    private List<Integer> rssiSamples;

    public BleBikePersenter(Context context, BleBikeContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void setBleService(BleService19 bleService) {
        this.bleService = bleService;
    }

    @Override
    public BleService19 getBleService() {
        return this.bleService;
    }

    @Override
    public void readRssi() {
        rssiSamples = new ArrayList<>();
        if (bleService != null) {
            rssiTimerTask = new TimerTask() {
                @Override
                public void run() {
                    bleService.readRssi(rssiListener);
                }
            };
            rssiTimer = new Timer();
            rssiTimer.schedule(rssiTimerTask, 200, 200);
        }
    }

    @Override
    public void removeReadRssi() {
        Logger.info("BluetoothFindBikeActivity/", "取消获取rssi信号");
        if (rssiTimerTask != null) {
            rssiTimerTask.cancel();
            rssiTimerTask = null;
        }
        if (rssiTimer != null) {
            rssiTimer.cancel();
            rssiTimer = null;
        }
    }

    @Override
    public void disconnectBle() {
        if (bleService != null) {
            Logger.error("bluetooth", "是不是这里断开了蓝牙读取 1 ");
            bleService.closeDevice();
        }
    }

    MyInterfaceRssi rssiListener = new MyInterfaceRssi() {
        @Override
        public void getRssi(int rssi, int status) {
            Logger.info("BluetoothFindBikeActivity/", "rssi" + rssi + " - status:" + status);
            // Once ten samples are held, the next reply sorts them and averages indices 3 to 6,
            // dropping the three lowest and three highest. For example
            // -80,-78,-75,-72,-70,-69,-68,-65,-60,-55 gives (-72-70-69-68)/4 = -279/4 = -69 after
            // truncation toward zero. The triggering reading is then added as the first of the
            // next batch.
            if (rssiSamples.size() >= 10) {
                Collections.sort(rssiSamples);
                rssiSamples = new ArrayList<>(rssiSamples.subList(3, 7));
                int sum = 0;
                for (int index = 0; index < rssiSamples.size(); index++) {
                    sum = sum + rssiSamples.get(index);
                }
                int value = sum / 4;
                view.setRssiValue(getProgressRssi(value), value);
                // rssiSamples is now a copy of the middle four. Clearing it empties it, so the next
                // batch counts from zero.
                rssiSamples.clear();
            }
            rssiSamples.add(rssi);
        }
    };

    @Override
    public void start() { }

    /**
     * 获得进度信息（传过来的rssi）
     * 计算方式 (1 - |(rssi+49) / 50|) * 100
     * */

    public int getProgressRssi(int rssi) {
        // For example -69 gives div(-20, 50) = -0.40, so 60. -49 gives 100 and -99 gives 0, and
        // readings below -99 or above 1 come out negative, since the result is not clamped.
        return Math.round((1.0f - Math.abs(div(rssi + 49, 50).floatValue())) * 100);
    }

    public BigDecimal div(int v1, int v2) {
        BigDecimal b1 = new BigDecimal(Integer.toString(v1));
        BigDecimal b2 = new BigDecimal(Integer.toString(v2));
        // With divisor 50 every quotient is exact to two places, so the HALF_UP rounding never
        // changes it.
        return b1.divide(b2,2,BigDecimal.ROUND_HALF_UP);
    }
}
