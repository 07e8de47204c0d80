/*
 * Receives a reading as a progress percentage plus the raw RSSI value.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

public interface MyInterfaceRssi {
    void getRssi(int progressRssi,int oldRssi);
}
