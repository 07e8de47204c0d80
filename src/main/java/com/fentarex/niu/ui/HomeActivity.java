/*
 * Hosts the bottom tab bar and the "more" entry list of the main screen. onCreate inflates the
 * layout, then addTabs fills tabFragments and the tab views in insertion order, addEntries fills
 * the entry list, and the first key of the LinkedHashMap is selected, so the order of the addTab
 * calls decides the default tab. selectTab shows or adds the chosen fragment and hides the others
 * in one transaction, while a null fragment stands for the "more" page, which is shown by making
 * moreView visible. Activity results with request code 1 are forwarded to the vehicle fragment,
 * and openSafeCheck loads a check result before opening its screen.
 */
package com.fentarex.niu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.SafeCheckObject;
import com.fentarex.niu.support.PushOpener;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.device.DeviceBindActivity;
import com.fentarex.niu.ui.device.DeviceListActivity;
import com.fentarex.niu.ui.device.DeviceMapDisplayActivity;
import com.fentarex.niu.ui.device.DeviceSettingSelectorBatteryActivity;
import com.fentarex.niu.ui.device.MyStrokeFootCalendarActivity;
import com.fentarex.niu.ui.device.RemoveBindingActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleCheckingActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleUnlockTipActivity;
import com.fentarex.niu.ui.insurance.DeviceInsuranceActivity;
import com.fentarex.niu.ui.insurance.MyInsuranceActivity;
import com.fentarex.niu.ui.keyboard.BlueKeyAddActivity;
import com.fentarex.niu.ui.message.MessageActivity;
import com.fentarex.niu.ui.myinsurance.ActivationInsuranceActivity;
import com.fentarex.niu.ui.myinsurance.MyInsuranceOrderActivity;
import com.fentarex.niu.ui.service.ServiceContactActivity;
import com.fentarex.niu.ui.service.ServiceFragment;
import com.fentarex.niu.ui.setting.ContactActivity;
import com.fentarex.niu.ui.setting.HelpActivity;
import com.fentarex.niu.ui.setting.PhoneBindActivity;
import com.fentarex.niu.ui.setting.PhoneShareActivity;
import com.fentarex.niu.ui.setting.SettingActivity;
import com.fentarex.niu.ui.testutils.TestUtilsActivity;
import com.fentarex.niu.ui.trip.TripListActivity;
import com.fentarex.niu.ui.vehicle.SafeCheckActivity;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleNewFragment;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：底部一排标签，切换车辆、服务等标签页；"更多"页列出其它界面的入口。
 * <p>
 * 标签和入口都在 {@link #addTabs()} / {@link #addEntries()} 中一行一个地加入。
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /** 车辆标签页的Fragment tag，打开蓝牙的结果(请求码1)转给它 */
    public static final String TAB_VEHICLE = "vehicle";

    public static final String TAB_SERVICE = "service";

    /** "更多"标签：不是Fragment，显示入口列表 */
    private static final String TAB_MORE = "more";

    /** 车辆页请求打开蓝牙时用的请求码 */
    private static final int REQUEST_ENABLE_BT = 1;

    private LinearLayout tabBar;
    private View moreView;
    private LinearLayout entryList;

    /** 标签tag -> 标签页（"更多"为null），按加入顺序 */
    private final Map<String, Fragment> tabFragments = new LinkedHashMap<String, Fragment>();
    /**
     * Tab views kept in the same order as tabFragments; selectTab marks as selected the one whose
     * view tag equals the chosen tag.
     */
    private final List<TextView> tabViews = new ArrayList<TextView>();

    /**
     * Null until the first selectTab, so the first call always goes through; a tap on the tab
     * already shown returns early.
     */
    private String currentTab;

    public HomeActivity() {
        super(TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        super.setSlideFinishEnable(false);
        // 车辆页的标题栏按透明状态栏布局（API 19 以上）
        getSystemBarTintManager();
        setContentView(R.layout.home_activity);

        // These views must be found before addTabs and addEntries run, because those inflate their
        // items into tabBar and entryList.
        tabBar = (LinearLayout) findViewById(R.id.home_tab_bar);
        moreView = findViewById(R.id.home_more);
        entryList = (LinearLayout) findViewById(R.id.home_more_list);

        addTabs();
        addEntries();
        // Takes the first key of the LinkedHashMap, here TAB_VEHICLE; addTabs must add at least
        // one tab or next() throws NoSuchElementException.
        selectTab(tabFragments.keySet().iterator().next());

        // 从推送启动时打开行程、报警或消息界面
        PushOpener.getInstance().openOnHomeStart(this);
    }

    /**
     * 标签页，一行一个；第一个是默认显示的页
     */
    private void addTabs() {
        addTab(TAB_VEHICLE, R.string.home_tab_vehicle, new VehicleNewFragment());
        addTab(TAB_SERVICE, R.string.home_tab_service, new ServiceFragment());
        addTab(TAB_MORE, R.string.home_tab_more, null);
    }

    /**
     * "更多"页中的入口，一行一个：首个提交中没有其它界面打开的界面
     */
    private void addEntries() {
        addEntry(R.string.home_entry_devices, DeviceListActivity.class);
        // 同车辆页的消息图标：不带 udid，显示所有设备的消息和好友邀请
        addEntry(R.string.home_entry_messages, MessageActivity.class, false);
        addEntry(R.string.home_entry_trips, TripListActivity.class);
        addEntry(R.string.home_entry_settings, SettingActivity.class);
        addEntry(R.string.home_entry_my_insurance, MyInsuranceActivity.class);
        addEntry(R.string.home_entry_device_insurance, DeviceInsuranceActivity.class);
        addEntry(R.string.home_entry_insurance_activation, ActivationInsuranceActivity.class);
        addEntry(R.string.home_entry_insurance_orders, MyInsuranceOrderActivity.class);
        addEntry(R.string.home_entry_test_tool, TestUtilsActivity.class);
        addEntry(R.string.home_entry_bind_device, DeviceBindActivity.class);
        addEntry(R.string.home_entry_map_display, DeviceMapDisplayActivity.class);
        addEntry(R.string.home_entry_battery_type, DeviceSettingSelectorBatteryActivity.class);
        addEntry(R.string.home_entry_trip_calendar, MyStrokeFootCalendarActivity.class);
        addEntry(R.string.home_entry_remove_binding, RemoveBindingActivity.class);
        addEntry(R.string.home_entry_unlock_tip, EbicycleUnlockTipActivity.class);
        addEntry(R.string.home_entry_service_contact, ServiceContactActivity.class);
        addEntry(R.string.home_entry_contact, ContactActivity.class);
        addEntry(R.string.home_entry_help, HelpActivity.class);
        addEntry(R.string.home_entry_phone_bind, PhoneBindActivity.class);
        // The safe check has to fetch a result before its screen opens, so it uses the listener
        // overload instead of a screen class.
        addEntry(R.string.home_entry_safe_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSafeCheck();
            }
        });
        // Opened without the selected device's udid, like the messages entry.
        addEntry(R.string.home_entry_phone_share, PhoneShareActivity.class, false);
        addEntry(R.string.home_entry_blue_key, BlueKeyAddActivity.class);
        addEntry(R.string.home_entry_health_check, EbicycleCheckingActivity.class);
    }

    /**
     * 加入一个标签
     *
     * @param tag 标签tag，也是Fragment的tag
     * @param titleRes 标签文字
     * @param fragment 标签页，null 表示"更多"页
     */
    private void addTab(final String tag, int titleRes, Fragment fragment) {
        // Only real fragments are looked up; the "more" tab keeps null as its marker in
        // tabFragments.
        if (fragment != null) {
            // 界面重建时沿用FragmentManager恢复的实例
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            // Reusing the restored instance keeps tabFragments pointing at the fragment the
            // FragmentManager actually holds, so selectTab's isAdded checks show or hide it
            // instead of adding a second one under the same tag.
            if (restored != null) {
                fragment = restored;
            }
        }
        tabFragments.put(tag, fragment);

        // Inflated with attachToRoot false so the layout params come from tabBar, then added
        // explicitly with addView.
        TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.home_tab_item, tabBar, false);
        tab.setText(titleRes);
        // The view tag equals the tab tag; selectTab compares the two to set the selected state.
        tab.setTag(tag);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tag);
            }
        });
        tabBar.addView(tab);
        tabViews.add(tab);
    }

    /**
     * 在"更多"页加入一个入口；有选中的设备时带上它的 udid
     */
    private void addEntry(int titleRes, Class<? extends Activity> screen) {
        // Entries built through this overload pass the selected device's udid by default.
        addEntry(titleRes, screen, true);
    }

    /**
     * 在"更多"页加入一个入口；withUdid 为真且有选中的设备时带上它的 udid
     */
    private void addEntry(int titleRes, final Class<? extends Activity> screen, final boolean withUdid) {
        addEntry(titleRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, screen);
                // The selected device is read at click time, not when the entry is built, so a
                // device chosen later is the one passed.
                DeviceConfig device = UserMemoryCache.getInstance().getSelectedDevice();
                // Without a selected device the screen starts with no udid extra, even when
                // withUdid is true.
                if (withUdid && device != null) {
                    intent.putExtra("udid", device.getUdid());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 在"更多"页加入一个入口，点击时执行 listener
     */
    private void addEntry(int titleRes, View.OnClickListener listener) {
        TextView entry = (TextView) LayoutInflater.from(this).inflate(R.layout.home_entry_item, entryList, false);
        entry.setText(titleRes);
        entry.setOnClickListener(listener);
        entryList.addView(entry);
    }

    /**
     * 安全检测：先取选中设备的检测结果，再带着 udid 和结果打开检测界面
     */
    private void openSafeCheck() {
        DeviceConfig device = UserMemoryCache.getInstance().getSelectedDevice();
        // With no selected device the safe-check entry does nothing and shows no message.
        if (device == null) {
            return;
        }
        final String udid = device.getUdid();
        new EbicycleDataRequest(this, HomeActivity.class).getSafeCheckResult(udid, new DataRequestListener<SafeCheckObject>() {
            @Override
            public void onSuccessResponse(SafeCheckObject result, int id) {
                // The screen opens only after a successful reply, carrying both the udid and the
                // fetched result as "checkResult".
                Intent intent = new Intent(HomeActivity.this, SafeCheckActivity.class);
                intent.putExtra("udid", udid);
                intent.putExtra("checkResult", result);
                startActivity(intent);
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int id) {
                return false;
            }
        }, true);
    }

    /**
     * Switches the visible tab in one transaction: the chosen fragment is shown if already added,
     * or added to home_content under its tag the first time, and every other added fragment is
     * hidden. Fragments are never removed, so each keeps its state. Example: going from vehicle to
     * more hides vehicle, leaves service hidden or unadded, adds nothing, and makes moreView
     * visible.
     */
    private void selectTab(String tag) {
        if (tag.equals(currentTab)) {
            return;
        }
        currentTab = tag;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Map.Entry<String, Fragment> e : tabFragments.entrySet()) {
            Fragment f = e.getValue();
            if (f == null) {
                continue;
            }
            if (e.getKey().equals(tag)) {
                if (f.isAdded()) {
                    ft.show(f);
                } else {
                    ft.add(R.id.home_content, f, e.getKey());
                }
            } else if (f.isAdded()) {
                ft.hide(f);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of losing the change if the activity is then recreated.
        ft.commitAllowingStateLoss();

        // The "more" page is a plain view rather than a fragment; a null entry in the map shows it
        // and any other tab hides it.
        moreView.setVisibility(tabFragments.get(tag) == null ? View.VISIBLE : View.GONE);
        for (TextView tab : tabViews) {
            tab.setSelected(tag.equals(tab.getTag()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 车辆页通过 getActivity().startActivityForResult 请求打开蓝牙，结果转给车辆页
        if (requestCode == REQUEST_ENABLE_BT) {
            // Only request code 1 is forwarded; every other code stays with this activity and its
            // super call.
            Fragment vehicle = tabFragments.get(TAB_VEHICLE);
            if (vehicle != null) {
                vehicle.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
