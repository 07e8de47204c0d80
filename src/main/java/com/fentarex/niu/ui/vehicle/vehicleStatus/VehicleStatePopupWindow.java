/*
 * Bottom popup that shows a status view built by the caller, spanning the full width and wrapping
 * its height. The last constructor argument makes the window focusable, so the back key closes it
 * too; the caller shows it with the usual PopupWindow show methods.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 车辆状态弹窗（信号、蓝牙、故障），内容由车辆页填好后传入，从底部弹出，点外面或内容关闭。
 */
public class VehicleStatePopupWindow extends PopupWindow {

    public VehicleStatePopupWindow(Activity activity, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(com.fentarex.niu.R.style.take_photo_weather_anim);
        // Any tap on the content closes the popup. This replaces any click listener the caller had
        // set on the content view, but child views with their own listeners handle their taps
        // first.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
