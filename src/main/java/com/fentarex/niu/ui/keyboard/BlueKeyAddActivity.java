/*
 * Shows a screen with an add button that opens BlueKeyConnectActivity, passing on the "udid" extra
 * this screen was launched with. onCreate sets the layout and turns off slide-to-finish, then
 * calls initData and initViews. initData builds a fixed list of three items, and initViews reads
 * the udid, looks up its device in UserMemoryCache and wires the button.
 */
package com.fentarex.niu.ui.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.keyboard.adapter.BlueKeyItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝钥匙 添加 选择设备
 */

public class BlueKeyAddActivity extends CommonActivity implements View.OnClickListener {
    private final static String TAG = BlueKeyAddActivity.class.getSimpleName();

    private Button addButton;

    private DeviceConfig device;

    private List<BlueKeyItemData> items;

    private String udid;



    public BlueKeyAddActivity() {
        super(TAG, R.string.lost_mode_map_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_keyboard_add);
        super.setSlideFinishEnable(false);

        initData();
        initViews();
    }

    private void initData() {
        // Each item is built as (battery value, device number), in that order. So the first item
        // has battery "1000000001" and device number "70".
        items = new ArrayList<>();
        BlueKeyItemData itemData = new BlueKeyItemData("1000000001","70");
        items.add(itemData);
        BlueKeyItemData itemData1 = new BlueKeyItemData("1000000002","80");
        items.add(itemData1);
        BlueKeyItemData itemData2 = new BlueKeyItemData("1000000003","90");
        items.add(itemData2);
    }

    private void initViews() {
       // This is null if the launching intent has no "udid" extra, and that null is forwarded
       // unchanged on click.
       udid = getIntent().getStringExtra("udid");
        device = UserMemoryCache.getInstance().getDevice(udid);
        addButton = (Button) findViewById(R.id.btn_blue_key_add);
        addButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blue_key_add:
                Intent intent = new Intent();
                intent.setClass(this,BlueKeyConnectActivity.class);
                // Forwards the same udid so the connect screen looks up the same device in
                // UserMemoryCache.
                intent.putExtra("udid",udid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
