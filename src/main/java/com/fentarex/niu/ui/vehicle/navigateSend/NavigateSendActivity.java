/*
 * Shows the vehicle's position on a Baidu map and lets the user pick a destination and send it to
 * the vehicle. Tapping the point field starts SelectPointAddressActivity with request code 0x01.
 * Its result supplies the point name, address and location, which showPointMarker draws and frames
 * together with the car. Tapping send posts the car and target coordinates to the sendNavigation
 * endpoint. A successful reply adds the destination to a shared-preferences history list that
 * SelectPointAddressActivity reads back.
 */
package com.fentarex.niu.ui.vehicle.navigateSend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.ButtonUtils;
import com.fentarex.niu.util.SharedPreUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigateSendActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Preferences file name; SelectPointAddressActivity opens the same file by the literal string,
     * so the two must stay equal.
     */
    public static final String NAVIGATE_ADDRESS = "NAVIGATE_ADDRESS";
    /**
     * Key of the saved destination list; each entry is a map with pointName, pointAddress,
     * pointLat and pointLng.
     */
    public static final String NAVIGATE_ADDRESS_LIST = "NAVIGATE_ADDRESS_LIST";

    private SharedPreUtils prefs;
    private MapView mapView;
    private BaiduMap baiduMap;

    private TextView pointView;
    private TextView sendView;

    /**
     * Current destination marker, kept so that a new selection can remove the old marker before
     * adding its own.
     */
    private Marker pointMarker;
    private LatLng carLocation;
    private LatLng pointLocation;

    private String udid;
    private DeviceConfig deviceConfig;

    /**
     * These fields are filled only in onActivityResult; pointName and pointLocation stay null
     * until a destination is picked, and that gates the send button.
     */
    private String inputAddress;
    private String pointName;
    private String pointAddress;

    private MapStatus mapStatus;

    public NavigateSendActivity(){
        super("NavigateSendActivity", R.string.navigate_send_title,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigate_send_activity);
        setSlideFinishEnable(false);
        initViews();
        showCarMarker();
    }

    private void initViews() {
        prefs = new SharedPreUtils(this, NAVIGATE_ADDRESS);

        udid = getIntent().getStringExtra("udid");
        // The device is looked up by the udid extra, and showCarMarker reads its coordinates right
        // after this.
        deviceConfig = UserMemoryCache.getInstance().getDevice(udid);

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();

        pointView = (TextView) findViewById(R.id.tv_point);
        pointView.setOnClickListener(this);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setOnClickListener(this);

        //去掉百度图标和地图上的右下角百度Logo
        View zoomControls = mapView.getChildAt(1);
        if (zoomControls != null
                && (zoomControls instanceof ImageView || zoomControls instanceof ZoomControls)) {
            zoomControls.setVisibility(View.INVISIBLE);
        }
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

    }

    /**
     * 在地图上显示Marker标示
     */
    private void showCarMarker() {
        // The anchor (0.5, 0.9) puts the icon's horizontal center and a point near its bottom edge
        // on the coordinate, so the lower part of the icon marks the car.
        carLocation = new LatLng(deviceConfig.getLat(), deviceConfig.getLng());
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_eb_foot_arrow);
        MarkerOptions options = new MarkerOptions().position(carLocation).icon(descriptor)
                .zIndex(10).anchor(0.5f, 0.9f);
        Marker marker = (Marker) baiduMap.addOverlay(options);
        getCarCenter();

        // Being offline only produces a toast; the car marker is still drawn from the coordinates
        // held in UserMemoryCache.
        if (!Networks.getInstance().isNetConnected()) {
            showToast(getString(R.string.care_network_error));
        }

    }

    /**
     * 地图中心点是车辆位置
     */
    public void getCarCenter() {
        // Zoom level 18 gives a close view centered on the car.
        mapStatus = new MapStatus.Builder().target(carLocation).zoom(18).build();// 地图缩放
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);// 描述地图状态将要发生的变化
        baiduMap.setMapStatus(mapStatusUpdate);// 改变地图状态
    }

    /**
     * 向车发送导航信息
     */
    private void sendNavigation() {

        if (!Networks.getInstance().isNetConnected()) {
            showToast(getString(R.string.care_network_error));
        } else {
            UserMemoryCache memoryCache = UserMemoryCache.getInstance();
            Map<String, String> params = new HashMap<String, String>();
            // Numbers are turned into strings by concatenation, and each key matches a
            // {placeholder} name in the URL template below.
            params.put("deviceLat", deviceConfig.getLat() + "");
            params.put("deviceLng", deviceConfig.getLng() + "");
            params.put("targetLat", pointLocation.latitude + "");
            params.put("targetLng", pointLocation.longitude + "");
            params.put("deviceAddress", deviceConfig.getAddress());
            params.put("pointAddress", pointAddress);
            params.put("udid", deviceConfig.getUdid());
            params.put("uid", memoryCache.getUid());
            params.put("token", memoryCache.getToken());

            // The reply is parsed as BaseResponse and handed to HttpListener, which updates the
            // history on success.
            RequestTemplate request = new RequestTemplate(getClass().getName());
            request.getForObject(
                    "https://api.service.example/home/sendNavigation?deviceLat={deviceLat}&deviceLng={deviceLng}" +
                            "&targetLat={targetLat}&targetLng={targetLng}&deviceAddress={deviceAddress}&pointAddress={pointAddress}&udid={udid}&uid={uid}&token={token}",
                    BaseResponse.class, new HttpListener(this), params);
        }
    }

    @Override
    protected void onResume() {
        // The map view follows the activity's resume, pause and destroy, so its work starts and
        // stops with the screen.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_point:
                Intent intent = new Intent();
                intent.setClass(this, SelectPointAddressActivity.class);
                // Passes the last search text and the current point so the picker can reopen with
                // them; 0x01 must match the check in onActivityResult.
                intent.putExtra("inputAddress", inputAddress);
                intent.putExtra("udid", udid);
                intent.putExtra("point", pointView.getText().toString());
                startActivityForResult(intent, 0x01);
                break;
            case R.id.tv_send:
                // Sending requires a picked destination; until onActivityResult has run, taps here
                // do nothing.
                if (deviceConfig != null && pointName != null && pointLocation != null) {
                    // A tap that ButtonUtils reports as a repeat only shows a busy toast instead
                    // of sending again.
                    if (ButtonUtils.isFastDoubleClick(-1, 6000)) {
                        Toast.makeText(this, "正在处理中，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        //发送导航信息给车
                        sendNavigation();
                    }
                }
                break;
        }
    }

    /**
     * 目的地标记
     */
    private void showPointMarker() {
        if (carLocation != null && pointLocation != null) {
            // Removing the old marker keeps at most one destination marker on the map.
            if (pointMarker != null) {
                pointMarker.remove();
            }

            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.navigate_point_image);
            MarkerOptions options = new MarkerOptions().position(pointLocation).icon(descriptor)
                    .zIndex(10).anchor(0.5f, 0.9f);
            pointMarker = (Marker) baiduMap.addOverlay(options);

            //调整缩放使地图能刚好显示出汽车和导航位置
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(carLocation);
            builder.include(pointLocation);
            // The bounds update runs on a separate thread after a 200 ms sleep, so it comes after
            // the marker has been added.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the previous destination and marker untouched.
        if (resultCode == RESULT_OK && requestCode == 0x01) {
            inputAddress = data.getStringExtra("inputAddress");
            pointName = data.getStringExtra("pointName");
            pointAddress = data.getStringExtra("pointAddress");
            // location is the LatLng parcelable that SelectPointAddressActivity puts on the intent
            // when an item is clicked.
            pointLocation = data.getParcelableExtra("location");
            Log.i("NavigateSendActivity", "onActivityResult: name = " + pointName
                    + " latLng = " + pointLocation);
            pointView.setText(pointName);
            showPointMarker();
        }
    }

    /**
     * Response handler bound to this activity; it reads the activity's prefs and point fields when
     * the reply arrives, so it saves whatever selection is current at that moment.
     */
    private class HttpListener extends DefaultHttpListener {
        public HttpListener(NavigateSendActivity activity) {
            super(activity);
        }

        @Override
        protected void onResponseNormal(Object reply) {
            BaseResponse response = (BaseResponse) reply;
            handleSendResult(response);
        }

        protected void handleSendResult(BaseResponse response) {
            // Only an OK code updates the history; other codes do nothing here.
            if (response.getCode().intValue() == HttpCodes.OK) {
                List<Map<String, String>> data = prefs.getDataList(NAVIGATE_ADDRESS_LIST);
                // The success toast and the history update both need a loaded list and a picked
                // name and address; a null list skips both.
                if (data != null && pointName != null && pointAddress != null) {
                    Toast.makeText(NavigateSendActivity.this, "导航信息已成功发送到车，请开始您的行程吧", Toast.LENGTH_SHORT).show();
                    for (int i = 0; i < data.size(); i++) {
                        Map<String, String> itemData = data.get(i);
                        // Addresses are compared ignoring case, and a match ends the method, so a
                        // destination already in history is neither duplicated nor moved to the
                        // front.
                        if (pointAddress.equalsIgnoreCase(itemData.get("pointAddress"))) {
                            Log.i("NavigateSendActivity", "onClick: return");
                            return;
                        }
                    }
                    Map<String, String> pointData = new HashMap<String, String>();
                    pointData.put("pointName", pointName);
                    pointData.put("pointAddress", pointAddress);
                    pointData.put("pointLat", pointLocation.latitude+"");
                    pointData.put("pointLng", pointLocation.longitude+"");
                    // New entries go to index 0, so history is newest first; for example, sending
                    // to C with saved [B, A] stores [C, B, A].
                    data.add(0, pointData);
                    for (int i = 10; i < data.size(); i++) {
                        data.remove(i);
                    }
                    // Written back under the key that SelectPointAddressActivity.showHistory
                    // parses, which needs pointLat and pointLng as decimal strings.
                    prefs.setDataList(NAVIGATE_ADDRESS_LIST, data);
                }
            }
        }
    }

}
