/*
 * Shows a full-width popup listing battery voltages as labels such as "48V". Tapping one sends
 * that value to the server for the device's udid. Only on a normal response does it write the
 * value to the given TextView, the DeviceConfig and DeviceManager, and then close. The labels are
 * built from voltageList, and a tapped position is read back from that same list, so labels and
 * values stay index-aligned. Cancel runs the caller's listener first, if there is one, and then
 * dismisses. The fields keep the context of a save so the asynchronous response can update the
 * screen.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 底部弹出的电池电压选择：点一个电压即保存到服务器(ebike/deviceSet的user_voltage)，成功后更新显示和缓存并关闭
 */
public class VoltagePopupWindow extends PopupWindow {
    private final Activity activity;
    private final String udid;
    private final TextView tvVoltage;
    private final DeviceConfig device;

    /**
     * voltageList must be non-null, since its size is read at once; an empty list gives an empty
     * list with only Cancel usable.
     */
    public VoltagePopupWindow(Activity activity, final View.OnClickListener onClickListener, final List<Integer> voltageList,
                              String udid, TextView tvVoltage, DeviceConfig device) {
        // The final true makes the popup focusable. The layout is inflated without a parent, so
        // the width and height given here decide its size.
        super(LayoutInflater.from(activity).inflate(R.layout.voltage_popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.udid = udid;
        this.tvVoltage = tvVoltage;
        this.device = device;
        // A tap outside closes the popup only when a background drawable is set, which is why the
        // white ColorDrawable follows.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        View content = getContentView();
        List<String> labels = new ArrayList<String>(voltageList.size());
        // Example: [36, 48] gives the labels "36V" and "48V", and tapping position 1 saves 48.
        for (Integer voltage : voltageList) {
            labels.add(voltage + "V");
        }
        ListView listView = (ListView) content.findViewById(R.id.voltage_lvList);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.selector_battery_list_item, R.id.tv_voltage, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes voltageList directly; this works because the labels were
                // built in the same order.
                saveVoltage(voltageList.get(position));
            }
        });
        content.findViewById(R.id.voltage_tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    private void saveVoltage(final Integer voltage) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        // Each entry fills the template placeholder of the same name; user_brand is always sent
        // empty.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("udid", udid);
        params.put("user_brand", "");
        params.put("user_voltage", String.valueOf(voltage));
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        new RequestTemplate(activity.getClass().getName()).getForObject(
                "https://api.bikeservice.example/ebike/deviceSet?udid={udid}&user_brand={user_brand}&user_voltage={user_voltage}&uid={uid}&token={token}",
                BaseResponse.class, new DefaultHttpListener<BaseResponse>(activity) {
                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        // Reached only on a normal response. Otherwise the popup stays open,
                        // because apart from Cancel this is the only place that dismisses it.
                        tvVoltage.setText(voltage + "V");
                        // device may be null; then only the label changes and nothing is written
                        // to DeviceManager.
                        if (device != null) {
                            device.setUser_voltage(String.valueOf(voltage));
                            new DeviceManager().update(device);
                        }
                        dismiss();
                    }
                }, params);
    }
}
