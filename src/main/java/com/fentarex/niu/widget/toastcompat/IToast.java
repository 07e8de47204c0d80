package com.fentarex.niu.widget.toastcompat;

/**
 * 吐司的公共接口，由 {@link ToastCompat#makeText} 返回
 */
public interface IToast {

    /**
     * 设置吐司的显示位置
     *
     * @param gravity 对齐方式，见 {@link android.view.Gravity}
     * @param xOffset 水平偏移(px)
     * @param yOffset 垂直偏移(px)
     */
    void setGravity(int gravity, int xOffset, int yOffset);

    /**
     * 显示吐司
     */
    void show();
}
