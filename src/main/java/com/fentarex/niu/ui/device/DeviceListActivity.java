/*
 * Shows the user's devices in a list backed by the shared UserMemoryCache, refreshing it on
 * resume, on broadcasts and after device addresses are reverse-geocoded. onCreate builds the
 * header button that opens CaptureActivity, the adapter and a receiver registered with
 * BroadcastManager for three actions, which onDestroy unregisters. reloadData refills the list the
 * adapter holds with cached devices ordered by DeviceHelper.orderByTimeDesc, then shows either the
 * list or the empty view. Reverse geocoding is requested only from onCreate, and a successful
 * result triggers another reload.
 */
package com.fentarex.niu.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DeviceLocationReverseRequest;
import com.fentarex.niu.support.data.SyncDataRequest;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表页面
 */
public class DeviceListActivity extends CommonActivity {
    private static final String logTag = DeviceListActivity.class
            .getSimpleName();

    /** 设备集合 */
    private List<DeviceConfig> devices = new ArrayList<DeviceConfig>();

    /** 设备列表适配器 */
    private DeviceListItemAdapter adapter = null;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver = null;

    /**
     * 订阅的广播：设备变更、登录超时、位置同步完成
     */
    private String[] actions = new String[]{
            "com.fentarex.niu.intent.action.DEVICE_CHANGED", "com.fentarex.niu.intent.action.LOGIN_TIMEOUT",
            "com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH"};

    /**
     * True from the end of onCreate until onDestroy begins; read through isCreated.
     */
    private boolean created = false;

    /**
     * Assigned in onCreate before reverseDeviceAddresses runs, which depends on it being non-null.
     */
    private DeviceLocationReverseRequest reverseRequest = null;

    public DeviceListActivity() {
        // Passes the log tag, the title string resource and a flag to CommonActivity.
        super(logTag, R.string.device_list_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_activity);

        final LinearLayout parent = (LinearLayout) findViewById(R.id.device_list_parent);

        ImageView iv = (ImageView) findViewById(R.id.common_header_iv_right);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.header_more_icon);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(v.getContext(), CaptureActivity.class);
               startActivity(intent);
            }
        });

        reverseRequest = new DeviceLocationReverseRequest(DeviceListActivity.this, DeviceListActivity.class);

        // 列表控件
        ListView lv = (ListView) findViewById(R.id.device_list);
        // The adapter gets the same devices list object, so reloadData must mutate that list in
        // place rather than reassign the field, or the adapter would keep showing the old list.
        adapter = new DeviceListItemAdapter(this, devices, lv);
        lv.setAdapter(adapter);

        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Bundle data = intent.getExtras();

                Logger.debug(logTag, "BroadcastReceiver.onReceive, action = " + action);

                // Intents without extras are dropped even for subscribed actions, so a sender that
                // attaches no bundle triggers neither the timeout handling nor a reload.
                if (data != null
                        && !StringUtils.isBlank(action)) {
                    if ("com.fentarex.niu.intent.action.LOGIN_TIMEOUT".equals(action)) {
                        String message = intent.getStringExtra("message");
                        // The optional "message" extra is passed to the shared login-timeout
                        // handler; it may be null if the sender omitted it.
                        HttpUtils.handleLoginTimeout(DeviceListActivity.this,
                                message);
                    } else if ("com.fentarex.niu.intent.action.DEVICE_CHANGED".equals(action)
                            ||"com.fentarex.niu.intent.action.LOCATION_SYNC_FINISH".equals(action)) {
                        //更新列表
                        reloadData();
                    }
                }
            }
        };

        // One receiver instance serves all three actions, so a single unregisterReceiver call in
        // onDestroy removes every subscription.
        for (String action : this.actions) {
            Logger.debug(logTag, "registerReceiver:" + action);
            BroadcastManager.getInstance()
                    .registerReceiver(receiver, action);
        }
        created = true;
        //地址反解析
        reverseDeviceAddresses();
    }

    public boolean isCreated() {
        return created;
    }

    public void reloadData() {
        ListView lv = (ListView) findViewById(R.id.device_list);
        View emptyZone = findViewById(R.id.device_list_empty);

        Logger.debug(logTag, "reloadData");
        devices.clear();

        // A null or empty result leaves devices empty (it was cleared above), which makes the
        // branch below hide the list and show the empty zone.
        List<DeviceConfig> dev = DeviceHelper.orderByTimeDesc(loadDevices());

        if (dev != null && dev.size() > 0) {
            devices.addAll(dev);
        }
        if (devices.size() == 0) {
            lv.setVisibility(View.GONE);
            emptyZone.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            emptyZone.setVisibility(View.GONE);
        }
        // Needed because devices was changed in place; without it the ListView keeps drawing the
        // previous rows.
        adapter.notifyDataSetChanged();
    }

    private void reverseDeviceAddresses() {
        List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
        // Only devices selected by LocationHelper are sent; when none qualify, no request is made
        // and the list relies on the normal reloads.
        devices = LocationHelper.extractNeedReverseDevices(devices);
        if (devices == null || devices.size() == 0)
            return;

        Logger.debug(logTag, "需要反解析地址的设备个数：" + devices.size());
        reverseRequest.reverseLocation(devices, new DeviceLocationReverseRequest.OnReverseFinishListener() {
            @Override
            public void onFinish(List<DeviceConfig> devices, List<ReverseGeoCoderItem> locations, boolean success) {
                // On failure nothing is reloaded, so the list keeps whatever addresses it already
                // showed.
                if (success) {
                    Logger.debug(logTag, "反解析地址完毕，重新加载数据");
                    //重新加载列表以显示地址
                    reloadData();
                }
            }
        });
    }

    public void onResume() {
        Logger.debug(logTag, "onResume");
        super.onResume();

        // Shows the cached data immediately on each resume, then starts a sync through
        // SyncDataRequest.
        reloadData();
        SyncDataRequest.getInstance().startSync();
    }

    public void onDestroy() {
        Logger.debug(logTag, "onDestroy");
        // Cleared before unregistering so isCreated reports false while teardown proceeds.
        this.created = false;
        if (receiver != null) {
            Logger.debug(logTag, "BroadcastReceiver.unsubscribeContent");
            BroadcastManager.getInstance()
                    .unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    /**
     * Returns the cache's list directly; reloadData only copies its ordered elements into devices
     * and never keeps this reference.
     */
    private List<DeviceConfig> loadDevices() {
        return UserMemoryCache.getInstance().getDevices();
    }
}
