/*
 * Screen where the user types a device id and presses scan to bind it to the vehicle named by the
 * "udid" extra. onCreate sets the layout, turns off slide-to-finish, finds and wires the views in
 * initViews, and then creates BlueKeyConnectPersenter. A scan click passes the typed text and the
 * udid to the presenter's bindBlueKeyboard, which sends the request and logs its outcome. The info
 * row views are looked up but never filled here.
 */
package com.fentarex.niu.ui.keyboard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

public class BlueKeyConnectActivity extends CommonActivity implements View.OnClickListener {
    private final static String TAG = BlueKeyConnectActivity.class.getSimpleName();
    private Button scanButton;
    private TextView msgView;
    private EditText deviceIdEdit;
    private LinearLayout infoLayout;
    private TextView deviceNumView;
    private ImageView batteryView;
    private TextView energyView;
    BlueKeyConnectPersenter presenter ;

    private DeviceConfig device;

    private String udid;

    public BlueKeyConnectActivity() {
        super(TAG, R.string.lost_mode_map_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_keyboard_connect);
        super.setSlideFinishEnable(false);
        initViews();

        // The presenter is created after the click listener is set. Android delivers clicks only
        // after onCreate returns, so the field is set before onClick can use it.
        presenter = new BlueKeyConnectPersenter(this);
    }

    private void initViews() {
        udid = getIntent().getStringExtra("udid");
        device = UserMemoryCache.getInstance().getDevice(udid);
        scanButton = (Button) findViewById(R.id.btn_bluekey_scan);
        scanButton.setOnClickListener(this);
        msgView = (TextView) findViewById(R.id.tv_bluekey_msg);
        // Replaces the layout's text with the blueKey_connect_msg string resource.
        msgView.setText(getResources().getString(R.string.blueKey_connect_msg));
        deviceIdEdit = (EditText) findViewById(R.id.et_bluekey_device_id);
        infoLayout = (LinearLayout) findViewById(R.id.ll_bluekey_info);
        deviceNumView = (TextView) findViewById(R.id.tv_bluekey_device_num);
        batteryView = (ImageView) findViewById(R.id.iv_bluekey_battery);
        energyView = (TextView) findViewById(R.id.tv_bluekey_energy);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bluekey_scan:
                // The text is read when the click happens, so an empty field sends an empty id.
                presenter.bindBlueKeyboard(deviceIdEdit.getText().toString(), udid);
                break;
            default:
                break;
        }
    }

}
