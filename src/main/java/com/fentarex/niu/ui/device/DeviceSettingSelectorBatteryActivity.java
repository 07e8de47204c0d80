/*
 * Fetches a list of voltages for the current user and shows each one in a list. onCreate inflates
 * the layout, initViews finds the list view and loadData starts the request. The response listener
 * builds an adapter from the returned list only when the response is non-null and its code is
 * HttpCodes.OK; otherwise the list stays empty. Each row shows the voltage followed by "V". No row
 * click handler is set, so the list is display-only.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.BatteryListResponse;
import com.fentarex.niu.ui.CommonActivity;

import java.util.HashMap;
import java.util.List;

public class DeviceSettingSelectorBatteryActivity extends CommonActivity {
    private ListView batteryListView;

    public DeviceSettingSelectorBatteryActivity() {
        super("DeviceSettingSelectorBa", R.string.selector_battery_title, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.selector_battery_activity);
        initViews();
        loadData();
    }

    private void initViews() {
        batteryListView = (ListView)findViewById(R.id.lv_car_battery);
    }

    private void loadData() {
        requestVoltageList();
    }


    /**
     * uid and token come from the cached user session; the map fills the query placeholders.
     */
    private void requestVoltageList() {
        UserSession userSession = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", userSession.getUid());
        map.put("token", userSession.getToken());

        new RequestTemplate(getClass().getName()).getForObject("https://api.tracker.example/device/getVoltageList?uid={uid}&token={token}", BatteryListResponse.class, new DefaultHttpListener(this){
            @Override
            protected void onResponseNormal(Object result) {
                onBatteryListResponse((BatteryListResponse)result);
            }

            protected void onBatteryListResponse(BatteryListResponse response) {
                // A null or non-OK response is dropped without touching the list view.
                if (response == null || response.getCode() != HttpCodes.OK) {
                    return;
                }
                DeviceSelectorBatteryAdapter adapter = new DeviceSelectorBatteryAdapter(response.getList(), DeviceSettingSelectorBatteryActivity.this);
                batteryListView.setAdapter(adapter);
            }
        }, map);
    }

    /**
     * Keeps the list reference it is given, so it reads the response's voltage list directly.
     */
    private class DeviceSelectorBatteryAdapter extends BaseAdapter {

        private List<Integer> voltages;
        private Context context;

        public DeviceSelectorBatteryAdapter(List<Integer> voltages, Context context) {
            this.voltages = voltages;
            this.context = context;
        }

        @Override
        public int getCount() {
            return voltages.size();
        }

        @Override
        public Object getItem(int position) {
            return voltages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when none is recycled; the TextView is cached in the view's
            // tag, and every call overwrites its text, so a reused row never keeps an old value.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.selector_battery_list_item, null);
                holder.voltageText = (TextView)convertView.findViewById(R.id.tv_voltage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // A voltage of 48 is shown as "48V".
            holder.voltageText.setText(String.valueOf(voltages.get(position)) + "V");
            return convertView;
        }

        class ViewHolder {
            TextView voltageText;
        }
    }
}
