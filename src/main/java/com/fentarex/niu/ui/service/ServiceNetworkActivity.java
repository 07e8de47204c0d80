/*
 * Shows a service-network screen with two entries, dealer lookup and repair lookup, and each one
 * opens a shared web-view activity on an H5 page. The selected device is read from the in-memory
 * user cache when the screen is created, and its udid is kept for later clicks. A click calls
 * openWebPage with a type code (1 for dealer, 2 for repair). That method fills a URI template with
 * the cached uid and token, that udid and the device's last known coordinates, then passes the
 * expanded URL and a matching title through CommonWebViewParam. Page start and end are reported to
 * TCAgent in onResume and onPause.
 */
package com.fentarex.niu.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrotor.map.MapUtils;
import com.jalrotor.map.model.CLatLng;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.util.UriTemplate;

/**
 * 服务网点
 *
 */
public class ServiceNetworkActivity extends CommonActivity {
    private static final String TAG = ServiceNetworkActivity.class.getSimpleName();

    private DeviceConfig selectedDevice;
    /**
     * Udid of the device that was selected when the screen was created. It stays null when no
     * device was selected, and it is the value used for the udid template variable.
     */
    private String udid;

    public ServiceNetworkActivity() {
        super(TAG, R.string.service_network, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_network_activity);
        // The selection is read only once, so a later change of the selected device in the cache
        // does not reach this screen.
        selectedDevice = UserMemoryCache.getInstance().getSelectedDevice();
        if (selectedDevice != null) {
            udid = selectedDevice.getUdid();
        }

        initViews();
    }

    /**
     * Both lookup entries share clickListener, which tells them apart by view id.
     */
    private void initViews() {
        int[] ids = new int[]{
                R.id.service_dealer_query,
                R.id.service_repair_query
        };
        for (int id : ids) {
            findViewById(id).setOnClickListener(clickListener);
        }

        //category为84时显示空白视图，并拦截其点击
        Integer category = selectedDevice != null ? selectedDevice.getCategory() : null;
        if(category!=null && category==84){
            TextView moreMaintainView = (TextView) findViewById(R.id.tv_blank);
            moreMaintainView.setVisibility(View.VISIBLE);
            moreMaintainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores rapid repeated taps so the web page is not opened twice.
            if(UIHelper.isFastClick()){return;}
            Intent intent = null;
            switch (v.getId()) {
                case R.id.service_repair_query:
                    openWebPage(2);
                    break;
                case R.id.service_dealer_query:
                    openWebPage(1);
                    break;
               default:
                   break;
            }
            if (intent != null) {
                intent.putExtra("udid", udid);
                startActivity(intent);
            }
        }
    };


    /**
     * Type 2 selects the maintain page. Any other value keeps the dealer page, and only 1 and 2
     * set a title.
     */
    private void openWebPage(int type) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        Map<String, String> variables = new HashMap<String, String>();

        //登录后的uid和token
        variables.put("uid", cache.getUid());
        variables.put("token", cache.getToken());
        variables.put("udid", udid);


        String url="";
        // Each {name} placeholder is filled by UriTemplate.expand from the variables map, so all
        // five names must be in the map before expansion.
        String defaultUrl = "https://h5.appvendor.example/views/webview/branch/dealer.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";

        if (type == 2) {
            defaultUrl = "https://h5.appvendor.example/views/webview/branch/maintain.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";
        }
        url = defaultUrl;

        //经纬度
        DeviceConfig device = cache.getDevice(udid);
        if(device==null){
            this.finish();
        }
        CLatLng deviceCLatLng = LocationHelper.getLastPosition(device);
        // Without a valid position, lat and lng are set to empty strings so the template still has
        // a value for every placeholder.
        if(MapUtils.isLocationValid(deviceCLatLng)){
            variables.put("lat",String.valueOf(deviceCLatLng.getLatitude()));
            variables.put("lng",String.valueOf(deviceCLatLng.getLongitude()));
        }else{
            variables.put("lat","");
            variables.put("lng","");
        }
        UriTemplate template = new UriTemplate(url);
        // Expansion URI-encodes the values as it substitutes them, so a token with reserved
        // characters is still carried correctly.
        url = template.expand(variables).toString();
        Logger.debug(TAG,"url = "+defaultUrl);
        CommonWebViewParam commonWebViewParam = new CommonWebViewParam();
        commonWebViewParam.setShowHeader(true);
        // The title follows the same type code as the URL: 1 gives the dealer title and 2 gives
        // the maintain title.
        if(type == 1){
            commonWebViewParam.setTitle(getString(R.string.eb_dealer_locale));
        }else if(type == 2){
            commonWebViewParam.setTitle(getString(R.string.eb_maintain_locale));
        }
        commonWebViewParam.setUrl(url);
        commonWebViewParam.setShowLoading(true);
        Intent intent = new Intent(ServiceNetworkActivity.this, CommonWebViewActivity.class);
        commonWebViewParam.putToIntent(intent);
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getResources().getString(R.string.ServiceNetworkActivity_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.ServiceNetworkActivity_text));
    }
}
