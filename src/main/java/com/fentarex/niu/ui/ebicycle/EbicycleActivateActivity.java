/*
 * Sends an activation request for the device in the "udid" extra when the button is tapped. The
 * URL comes from getActivateUrl, so subclasses can point the request elsewhere. On a normal
 * response it records the current time for that udid through DeviceActivateHelper, shows an
 * "activating" toast and closes the screen.
 */
package com.fentarex.niu.ui.ebicycle;

import android.os.Bundle;
import android.view.View;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.DeviceActivateHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备激活: 向服务器发送激活请求, 成功后记录激活时间(DeviceActivateHelper据此判断激活中/激活超时)
 */
public class EbicycleActivateActivity extends CommonActivity {

    private static final String logTag = EbicycleActivateActivity.class.getSimpleName();

    public EbicycleActivateActivity() {
        super(logTag, Integer.valueOf(R.string.device_activate_title));
    }

    /**
     * Overridden by subclasses to choose the endpoint, while the request and its result handling
     * stay in activate.
     */
    protected String getActivateUrl() {
        return HttpConstants.URL_EBICYCLE_ACTIVATE_PROMPT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebicycle_activate_activity);

        final String udid = getIntent().getStringExtra("udid");
        findViewById(R.id.eb_activate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate(udid);
            }
        });
    }

    private void activate(final String udid) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        Map<String, String> values = new HashMap<String, String>();
        values.put("uid", cache.getUid());
        values.put("token", cache.getToken());
        values.put("udid", udid);
        new RequestTemplate(logTag).getForObject(getActivateUrl(), BaseResponse.class,
                new DefaultHttpListener<BaseResponse>(this, true) {
                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        // Stored in milliseconds, and only after the server accepts the request,
                        // so a failed request leaves no activation time behind.
                        DeviceActivateHelper.putActivateTime(udid, System.currentTimeMillis());
                        showToast(getString(R.string.device_activating_message));
                        // Finishes straight after a success, so the button cannot be used again
                        // from this screen.
                        finish();
                    }
                }, values);
    }
}
