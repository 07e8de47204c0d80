/*
 * Lists the user's care devices from UserMemoryCache and opens RechargeActivity for a tapped
 * device, passing its udid. The list is shared with RechargeListItemAdapter and refilled in place
 * on every resume. onResume and onPause report page start and page end to TCAgent under the same
 * label, so each visit is timed once. The VIP image opens VipPrivilegeActivity.
 */
package com.fentarex.niu.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.RechargeActivity;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RechargeListActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = RechargeListActivity.class.getSimpleName();

    private RechargeListItemAdapter adapter = null;

    /**
     * Same list instance the adapter wraps, so it is cleared and refilled rather than replaced.
     */
    private List<DeviceConfig> devices = new ArrayList<>();

    private TextView emptyView = null;

    public RechargeListActivity() {
        super(TAG, R.string.setting_recharge_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_recharge_list_activity);

        initViews();
    }

    private void initViews() {
        adapter = new RechargeListItemAdapter(this, devices);

        ListView listView = (ListView) findViewById(R.id.setting_recharge_list);

        emptyView = (TextView) findViewById(R.id.common_tvEmpty);
        // The empty view starts blank. reloadData sets the empty tip only once the cache turns out
        // to have no devices.
        emptyView.setText("");
        listView.setEmptyView(emptyView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Networks.getInstance().isNetConnected()) {
                    showToast(R.string.device_recharge_network_error, Toast.LENGTH_SHORT);
                }

                // getItemAtPosition goes through the ListView's adapter, so the position maps
                // straight to a device. A null item starts nothing.
                DeviceConfig deviceConfig = (DeviceConfig) parent.getItemAtPosition(position);
                if (deviceConfig != null) {
                    Intent intent = new Intent(RechargeListActivity.this, RechargeActivity.class);
                    intent.putExtra("udid", deviceConfig.getUdid());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.setting_recharge_ibBuy).setOnClickListener(this);
        findViewById(R.id.setting_recharge_ivForVip).setOnClickListener(this);
    }

    private void reloadData() {
        Logger.debug(TAG, "reloadData");
        devices.clear();

        UserMemoryCache cache = UserMemoryCache.getInstance();
        List<DeviceConfig> careDevices = cache.getCareDevices();
        devices.addAll(careDevices);

        // The tip is set only for an empty list. When devices exist, the ListView hides the empty
        // view, so its text is never reset.
        if (devices.size() == 0) {
            emptyView.setText(R.string.device_empty_tip);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        reloadData();
        super.onResume();
        // Paired with onPageEnd in onPause using the same string, so TCAgent can match the two
        // calls.
        TCAgent.onPageStart(this, getResources().getString(R.string.RechargeListActivity_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.RechargeListActivity_text));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_recharge_ivForVip: {
                Intent intent = new Intent(this, VipPrivilegeActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.setting_recharge_ibBuy: {
                break;
            }

            default: {
                Log.i(TAG + " Click", "Unknown: " + v.getId());
                break;
            }
        }
    }
}
