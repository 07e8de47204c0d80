/*
 * Confirmation screen for reporting a vehicle lost. Cancel just closes it. Confirm sends a lose=1
 * request for the udid from the launching intent, and on an OK code marks the matching cached
 * device as lost, broadcasts a home refresh and restarts the app at HomeActivity. If no cached
 * device matches, the screen stays open.
 */
package com.fentarex.niu.ui.lostmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.HomeActivity;

import java.util.HashMap;
import java.util.List;

public class LostModestatusActivity extends CommonActivity {

    private TextView cancelView;

    private TextView okView;
    private String udid;

    public LostModestatusActivity() {
        super("LostModestatusActivity", R.string.lost_mode_text42, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lost_mode_status_activity);
        // Registers with AppContext so the exit() call after a successful report can close this
        // screen along with the others.
        AppContext.getInstance().addActivity(this);
        initViews();

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    finish();
                    break;
                case R.id.tv_ok:
                    reportLost();
                    break;
            }
        }
    };


    private void initViews() {
        // The udid comes from the "udid" extra of the launching intent and is later matched
        // against the cached device list.
        udid = getIntent().getStringExtra("udid");
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        okView = (TextView) findViewById(R.id.tv_ok);
        cancelView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
    }

    /**
     * Sends the lost report with the cached uid and token; all follow-up work happens in the
     * response callback.
     */
    private void reportLost() {
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();
        final HashMap<String, String> params = new HashMap<>();
        params.put("lose", "1");
        params.put("udid", udid);
        params.put("uid", memoryCache.getUid());
        params.put("token", memoryCache.getToken());
        RequestTemplate requestTemplate = new RequestTemplate();
        requestTemplate.getForObject("https://api.service.example/ev/lose?lose={lose}&udid={udid}&uid={uid}&token={token}",
                BaseResponse.class, new DefaultHttpListener(this) {
            @Override
            protected void onResponseNormal(Object result) {
                BaseResponse response = (BaseResponse) result;
                handleResponse(response);
            }

            protected void handleResponse(BaseResponse value) {
                if (value.getCode() == HttpCodes.OK) {
                    List<DeviceConfig> lists = UserMemoryCache.getInstance().getDevices();
                    // Only the first device whose udid matches without regard to case is changed,
                    // and the flag is set before the refresh broadcast goes out.
                    for (int i = 0; i < lists.size(); i++) {
                        if (udid.equalsIgnoreCase(lists.get(i).getUdid())) {
                            lists.get(i).setIs_lose(1);
                            BroadcastManager.getInstance().sendRefreshHomeCar();
                            // Closes the registered activities before opening HomeActivity, then
                            // finishes this screen and any activities tracked by the screen
                            // manager.
                            AppContext.getInstance().exit();
                            Intent intent = new Intent(LostModestatusActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            MyScreenManager.getInstance().finishAllActivities();
                            break;
                        }
                    }
                }
            }
        }, params);
    }
}
