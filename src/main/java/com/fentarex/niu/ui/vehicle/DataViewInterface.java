package com.fentarex.niu.ui.vehicle;

/**
 * @ClassName: DataViewInterface
 * @Description: 接口
 */
public interface DataViewInterface {
    /** 导引页 */
    void dataGuideView();
    /** 显示保险弹框 */
    void showInsuranceDialog();
    /** 开始蓝牙锁操作 */
    void startBleLock(final int position,DataViewInterface mCallBack);
    /** 开始蓝牙锁车 */
    void startBluetoothLockDevice();
    /** 停止蓝牙锁车 */
    void stopBluetoothLockDevice();
    /** 蓝牙锁操作结果 */
    void bleLockResult(final String str, final boolean type, int position, final int bleLcokId);
    /** 获取蓝牙结果 */
    void getBleResult();
}
