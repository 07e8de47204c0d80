/*
 * Lets the user pick a vehicle brand for the device given by the "udid" extra and sends the choice
 * to the server. loadBrandList fetches the brand list, appends one extra entry with a fixed model
 * tag, stores the response and binds an adapter over the same list. Tapping a row checks only that
 * entry, records its model tag and uploads it at once. A successful upload calls
 * refreshDeviceConfig, which fetches the device config again, replaces the cached device with the
 * same udid and broadcasts a home refresh. The activity does not close itself after a save.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.ElectricCarAllBrandResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

import java.util.HashMap;
import java.util.List;

public class DeviceSettingSelectorBrandActivity extends CommonActivity {
    private ListView brandListView;
    /**
     * Read from the intent; used by both the upload and the refresh requests.
     */
    private String udid;
    /**
     * Null until the list loads; it is set together with brandResponse, whose null check guards
     * the click handler.
     */
    DeviceSelectorBrandAdapter brandAdapter;
    /**
     * Its list is the same object the adapter shows, so setCheckedBrand changes appear after
     * notifyDataSetChanged.
     */
    private ElectricCarAllBrandResponse brandResponse;
    /**
     * Model tag of the last tapped row; read by uploadBrandSelection.
     */
    private String selectedModelTag;

    public DeviceSettingSelectorBrandActivity() {
        super("DeviceSettingSelectorBr", R.string.selector_car_brand_title, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.selector_car_brand_activity);
        initViews();
        setupListView();

    }

    private void initViews() {
        udid = getIntent().getStringExtra("udid");
        brandListView = (ListView)findViewById(R.id.lv_car_brand);
    }

    private void setupListView() {
        // The request starts before the listener is attached; taps made before the response
        // arrives return early on the null check.
        loadBrandList();
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (brandResponse == null) {
                    return;
                }
                // All flags are cleared before one is set, so at most one brand is checked:
                // tapping index 2 after index 0 unchecks 0 and checks 2.
                for(int i = 0; i < brandResponse.getList().size(); i++) {
                    brandResponse.getList().get(i).setCheckedBrand(false);
                }
                // position indexes the same list the adapter shows, so it picks the tapped row.
                selectedModelTag = brandResponse.getList().get(position).getModelTag();
                brandResponse.getList().get(position).setCheckedBrand(true);
                brandAdapter.notifyDataSetChanged();
                // Each tap uploads immediately, with no confirmation step.
                uploadBrandSelection();
            }
        });
    }

    private void uploadBrandSelection() {
        UserSession userSession = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> map = new HashMap<>();
        map.put("udid", udid);
        map.put("user_brand", selectedModelTag);
        // Voltage is sent as an empty string alongside the brand.
        map.put("user_voltage", "");
        map.put("user_model", "");
        map.put("uid", userSession.getUid());
        map.put("token", userSession.getToken());

        new RequestTemplate(getClass().getName()).getForObject("https://api.tracker.example/ebike/deviceSet?udid={udid}&user_brand={user_brand}&user_voltage={user_voltage}&uid={uid}&token={token}", ElectricCarAllBrandResponse.class, new DefaultHttpListener(this){
            @Override
            protected void onResponseNormal(Object result) {
                onBrandUploaded((ElectricCarAllBrandResponse)result);
            }

            protected void onBrandUploaded(ElectricCarAllBrandResponse response) {
                // Only an OK response leads to the refresh of the cached device.
                if (response == null || response.getCode() != HttpCodes.OK) {
                    return;
                }
                Log.i("DeviceSettingSelectorBr", "onResponseNormal: 上传成功");
                refreshDeviceConfig();
            }
        }, map);
    }

    private void loadBrandList() {
        UserSession userSession = UserMemoryCache.getInstance().getUser();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", userSession.getUid());
        map.put("token", userSession.getToken());

        new RequestTemplate(getClass().getName()).getForObject("https://api.tracker.example/device/getDevicesTypeList?uid={uid}&token={token}", ElectricCarAllBrandResponse.class, new DefaultHttpListener(this){
            @Override
            protected void onResponseNormal(Object result) {
                onBrandListLoaded((ElectricCarAllBrandResponse)result);
            }

            protected void onBrandListLoaded(ElectricCarAllBrandResponse response) {
                if (response == null || response.getCode() != HttpCodes.OK) {
                    return;
                }
                // Added after the server entries, so it is always the last row; it has only a name
                // and a model tag.
                ElectricCarAllBrandResponse.ListBean otherBrand = new ElectricCarAllBrandResponse.ListBean();
                otherBrand.setName("其他");
                otherBrand.setModelTag("999999999");
                // The response list is changed before it is stored and handed to the adapter.
                response.getList().add(otherBrand);
                brandResponse = response;
                brandAdapter = new DeviceSelectorBrandAdapter(response.getList(), DeviceSettingSelectorBrandActivity.this);
                brandListView.setAdapter(brandAdapter);
            }
        }, map);
    }

    private class DeviceSelectorBrandAdapter extends BaseAdapter {

        private List<ElectricCarAllBrandResponse.ListBean> brands;
        private Context context;

        public DeviceSelectorBrandAdapter(List<ElectricCarAllBrandResponse.ListBean> brands, Context context) {
            this.brands = brands;
            this.context = context;
        }

        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public Object getItem(int position) {
            return brands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.selector_brand_list_item, null);
                holder.nameText = (TextView)convertView.findViewById(R.id.tv_electric_car_name_item);
                holder.logoImage = (ImageView)convertView.findViewById(R.id.iv_electric_car_logo);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_selector_brand);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.nameText.setText(brands.get(position).getName());
            holder.checkBox.setChecked(brands.get(position).isCheckedBrand());
            // The logo is loaded through MyUIL, with vehicle_logo_default as the placeholder.
            MyUIL.displayImageWithPlaceHolder(brands.get(position).getLogo(), holder.logoImage, R.drawable.vehicle_logo_default, null);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView logoImage;
            CheckBox checkBox;
        }
    }

    private void refreshDeviceConfig() {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", cache.getUid());
        map.put("token", cache.getToken());
        map.put("udid", udid);

        new RequestTemplate().getForObject("https://api.tracker.example/ebike/device?udid={udid}&uid={uid}&token={token}",  DeviceConfig.class,  new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object result) {
                onDeviceConfigLoaded((DeviceConfig) result);
            }

            protected void onDeviceConfigLoaded(DeviceConfig device) {
                // The cache is changed only when the returned config's code is OK.
                if (device.getCode() == HttpCodes.OK) {
                    List<DeviceConfig> deviceConfigs = UserMemoryCache.getInstance().getDevices();
                    // Devices are matched by udid, ignoring case; the match is replaced in the
                    // shared cached list and one broadcast is sent. With no match, nothing changes
                    // and nothing is broadcast.
                    for(int i = 0; i < deviceConfigs.size(); i++) {
                        if (!device.getUdid().equalsIgnoreCase(deviceConfigs.get(i).getUdid())) {
                            continue;
                        } else {
                            deviceConfigs.set(i, device);
                            BroadcastManager.getInstance().sendRefreshHomeCar();
                            break;
                        }
                    }
                } else {
                    return;
                }
            }
        }, map);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
