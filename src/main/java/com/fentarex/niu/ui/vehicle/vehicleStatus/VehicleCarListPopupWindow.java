/*
 * A popup that lists the user's vehicles by udid; it is built once, in the constructor. The udids
 * come from the cached udid list, or from the cached devices when that list is null or empty. For
 * each row, the adapter looks the udid up in UserMemoryCache to get a name and marks the row that
 * matches current. A click dismisses the popup and, unless the current car was picked, passes the
 * cached device (which may be null), the row position and the udid to the view's selectCar.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆页的车辆列表：列出用户的全部车辆（设备号列表，已缓存的显示车名），当前车辆打勾；
 * 点选后通知界面切换（未缓存的车辆只给出 udid，由界面去拉取详情）。
 */
public class VehicleCarListPopupWindow extends PopupWindow {

    private final Activity activity;
    private final VehicleContract.View view;
    private final DeviceConfig current;
    /**
     * The row order defines the position handed to selectCar. The list is filled only once, so
     * later cache changes add no rows.
     */
    private final List<String> udids = new ArrayList<String>();

    public VehicleCarListPopupWindow(Activity activity, VehicleContract.View view, DeviceConfig current) {
        super(activity);
        this.activity = activity;
        this.view = view;
        this.current = current;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.vehicle_car_list_popup_window, null);
        List<DeviceConfigUdid> deviceUdids = UserMemoryCache.getInstance().getDeviceUdid();
        // The udid list is used when it has entries, since it can include cars whose details are
        // not cached.
        if (deviceUdids != null && !deviceUdids.isEmpty()) {
            for (DeviceConfigUdid udid : deviceUdids) {
                udids.add(udid.getUdid());
            }
        } else {
            for (DeviceConfig device : UserMemoryCache.getInstance().getDevices()) {
                udids.add(device.getUdid());
            }
        }
        ListView list = (ListView) contentView.findViewById(R.id.lv_car_list);
        list.setAdapter(new CarAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The popup is dismissed before anything else, so tapping the current car also
                // closes it.
                dismiss();
                String udid = udids.get(position);
                // Choosing the car that is already shown does nothing beyond closing the popup.
                if (VehicleCarListPopupWindow.this.current != null && udid.equals(VehicleCarListPopupWindow.this.current.getUdid())) {
                    return;
                }
                // getDevice gives null for a udid whose details are not cached, so selectCar then
                // has only the udid to work from.
                VehicleCarListPopupWindow.this.view.selectCar(UserMemoryCache.getInstance().getDevice(udid), position, udid);
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Touches outside the popup reach it, and focusable lets it take key events such as back.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.take_photo_weather_anim);
    }

    private class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return udids.size();
        }

        @Override
        public Object getItem(int position) {
            return udids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row. Every field is set below, so nothing from the previous row
            // remains.
            View item = convertView;
            if (item == null) {
                item = LayoutInflater.from(activity).inflate(R.layout.vehicle_car_list_item, parent, false);
            }
            String udid = udids.get(position);
            // When no details are cached, the udid is shown in both the name and the udid text.
            DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
            ((TextView) item.findViewById(R.id.tv_car_name)).setText(device != null ? device.getName() : udid);
            ((TextView) item.findViewById(R.id.tv_car_udid)).setText(udid);
            ImageView selected = (ImageView) item.findViewById(R.id.iv_car_selected);
            // INVISIBLE rather than GONE keeps the space for the check mark, so every row lays out
            // the same way.
            selected.setVisibility(current != null && udid.equals(current.getUdid()) ? View.VISIBLE : View.INVISIBLE);
            return item;
        }
    }
}
