/*
 * A dialog with two actions. The close icon dismisses it, and the setting text calls the listener
 * registered through onClick without dismissing the dialog.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fentarex.niu.R;

/**
 * 剩余里程说明：里程按电池电量和车型估算；按钮去设置电池和车型。
 */
public class VehicleMileDialog extends Dialog {

    public interface DialogOnClickListener {
        void onClick();
    }

    private DialogOnClickListener listener;

    public VehicleMileDialog(Context context) {
        super(context, R.style.weather_dialog);
        setContentView(R.layout.vehicle_mile_dialog);
        findViewById(R.id.tv_mile_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the setting text does nothing until onClick has registered a listener.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        findViewById(R.id.iv_mile_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Registers a listener rather than performing a click. A later call replaces the earlier
     * listener.
     */
    public void onClick(DialogOnClickListener listener) {
        this.listener = listener;
    }
}
