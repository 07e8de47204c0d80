/*
 * Builds the card-visibility screen from two parallel arrays: KEYS[i] is the preference key for
 * the checkbox IDS[i], so both arrays must keep the same length and order. Each visible box starts
 * checked unless its stored value is 1, and every toggle writes 0 or 1 straight back, so there is
 * no save step. Boxes for features the car lacks are hidden and keep their stored values.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 选择车辆页显示哪些功能卡片。设置按 extra user_id 存在同名的 SharedPreferences 里，
 * 键 weather/stroke/mileage/safeRegion/safe/speed/navigate/xcjl，1 为隐藏、0 为显示。
 * 导航（navigation==1）和行车记录仪（video==1）只有车辆支持时才列出。
 */
public class VehicleItemControllerActivity extends CommonActivity {

    private static final String[] KEYS = {"weather", "stroke", "mileage", "safeRegion", "safe", "speed", "navigate", "xcjl"};
    private static final int[] IDS = {R.id.cb_item_weather, R.id.cb_item_stroke, R.id.cb_item_mileage, R.id.cb_item_safe_region,
            R.id.cb_item_safe, R.id.cb_item_speed, R.id.cb_item_navigate, R.id.cb_item_xcjl};

    public VehicleItemControllerActivity() {
        super("VehicleItemControllerActivity", R.string.vehicle_custom_cards, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_item_controller_activity);
        String userId = getIntent().getStringExtra("user_id");
        int navigation = getIntent().getIntExtra("navigation", 0);
        int video = getIntent().getIntExtra("video", 0);
        // Each account keeps its own card choices in its own preferences file.
        final SharedPreferences preferences = getSharedPreferences(userId == null ? "" : userId, MODE_PRIVATE);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            CheckBox box = (CheckBox) findViewById(IDS[i]);
            // Hidden boxes get no listener, so this screen never changes their stored values.
            if (("navigate".equals(key) && navigation != 1) || ("xcjl".equals(key) && video != 1)) {
                box.setVisibility(View.GONE);
                continue;
            }
            // A missing key reads as 0, so every card starts out shown.
            box.setChecked(preferences.getInt(key, 0) != 1);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // apply() writes to disk in the background, but the in-memory preferences
                    // change at once, so readers in the same process see the new value.
                    preferences.edit().putInt(key, isChecked ? 0 : 1).apply();
                }
            });
        }
    }
}
