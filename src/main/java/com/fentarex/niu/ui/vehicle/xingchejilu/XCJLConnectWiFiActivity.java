/*
 * Asks the user to join the dashcam's Wi-Fi and offers a button that opens the system Wi-Fi
 * settings. Each time the screen returns to the foreground it checks
 * VehiclePresenter.isConnectedDVRAp. When that is set, it opens XCJLActivity and finishes, so back
 * does not lead here again.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehiclePresenter;

/**
 * 引导用户把手机 Wi-Fi 连到行车记录仪的热点；连上后（VehiclePresenter.isConnectedDVRAp）进入记录仪界面。
 */
public class XCJLConnectWiFiActivity extends CommonActivity {

    public XCJLConnectWiFiActivity() {
        super("XCJLConnectWiFiActivity", R.string.xcjl_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcjl_connect_wifi_activity);
        findViewById(R.id.tv_xcjl_open_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is in onResume so that coming back from the settings screen after connecting
        // moves on at once.
        if (VehiclePresenter.isConnectedDVRAp) {
            startActivity(new Intent(this, XCJLActivity.class));
            finish();
        }
    }
}
