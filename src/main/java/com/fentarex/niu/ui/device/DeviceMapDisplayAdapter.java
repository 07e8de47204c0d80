/*
 * Adapter for per-device switches that control whether a device shows on the map. getView binds
 * each checkbox to the device's isshow value. A toggle calls setDisplay, which disables the box
 * and sends the udid, uid, token and display flag. On success isshow is updated, saved through
 * DeviceManager and the cache is flagged as changed. On failure notifyDataSetChanged rebinds the
 * rows from the unchanged value, so the switch snaps back.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.support.biz.DeviceManager;

import java.util.HashMap;
import java.util.List;

/**
 * 设备是否在地图上显示：每行一台设备和一个开关，切换即请求服务器(service/show)，成功后更新缓存，失败还原开关
 */
public class DeviceMapDisplayAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held as given. setDisplay changes its elements in place, so later rebinds show the new
     * state.
     */
    private final List<DeviceConfig> devices;

    public DeviceMapDisplayAdapter(Context context, List<DeviceConfig> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public DeviceConfig getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; there are no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_map_display_item, parent, false);
        }
        final DeviceConfig device = getItem(position);
        ((TextView) convertView.findViewById(R.id.display_item_tvName)).setText(device.getName());
        MyUIL.displayPhoto(DeviceBizHelper.getPhotoUrlWithDefaultAndLocal(device, false),
                (ImageView) convertView.findViewById(R.id.display_item_ivPhoto));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.display_item_cbShow);
        // The old listener is cleared before setChecked, so binding a recycled row does not fire
        // the previous row's listener and send a request.
        checkBox.setOnCheckedChangeListener(null);
        // Only 0 means hidden: null gives checked, 1 gives checked, 0 gives unchecked.
        checkBox.setChecked(device.getIsshow() == null || device.getIsshow() != 0);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDisplay(device, checkBox, isChecked);
            }
        });
        return convertView;
    }

    private void setDisplay(final DeviceConfig device, final CheckBox checkBox, final boolean show) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("udid", device.getUdid());
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        params.put("display", show ? "1" : "0");
        // Disabled while the request is in flight, so a second toggle cannot be sent before the
        // reply.
        checkBox.setEnabled(false);
        new RequestTemplate().getForObject(HttpConstants.URL_DEVICE_SHOW_INMAP, BaseResponse.class,
                new DefaultHttpListener<BaseResponse>(context) {
                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        // isshow changes only after the server accepts the change.
                        device.setIsshow(show ? 1 : 0);
                        new DeviceManager().update(device);
                        UserMemoryCache.getInstance().setDeviceChanged(true);
                    }

                    @Override
                    public void onFinish(BaseResponse response, boolean normal) {
                        // Runs for success and failure alike, re-enabling the box in both cases.
                        checkBox.setEnabled(true);
                        if (!normal) {
                            // On failure the rows are rebound from the old isshow, which undoes
                            // the visual toggle.
                            notifyDataSetChanged();
                        }
                    }
                }, params);
    }
}
