/*
 * Lists the user's cached devices and returns the one the user taps. A tap stores that device's
 * udid in the "niu_selected_eb" preference and finishes with RESULT_OK, with the udid in the
 * "udid" extra. EbAdapter reads the device list from UserMemoryCache once, when it is built, and
 * moves the previously stored device to the top. Because the click handler and the adapter share
 * the same preference file and key, the last pick appears first the next time the list opens. Each
 * row shows photo, name, battery, state, udid, and, when the device has an expiry time, the expiry
 * date plus a reminder text.
 */
package com.fentarex.niu.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ServiceEbListActivity extends CommonActivity {

    private static final String TAG = ServiceEbListActivity.class.getSimpleName();

    public ServiceEbListActivity() {
        super(TAG, R.string.service_select_eb, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideFinishEnable(false);
        setContentView(R.layout.service_eb_list_activity);

        initListView();
    }

    private void initListView() {
        final ListView listView = (ListView) findViewById(R.id.list_view);
        final EbAdapter adapter = new EbAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's reordered list, so position 0 is the
                // previously selected device whenever one was found.
                String udid = adapter.getItem(position).getUdid();

                // Written to the same file and key that EbAdapter's constructor reads. apply()
                // stores the value asynchronously, so finish() does not wait for the disk write.
                SharedPreferences sp = getSharedPreferences("niu_selected_eb", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("niu_selected_eb", udid);
                editor.apply();

                Intent data = new Intent();
                data.putExtra("udid", udid);
                // The caller gets the chosen udid back in the "udid" extra of the result intent.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private class EbAdapter extends BaseAdapter {

        /**
         * One Calendar is reused for every row to turn expiry seconds into a Date. This avoids
         * allocating a new Calendar in each getView call.
         */
        private Calendar calendar = Calendar.getInstance();
        /**
         * 2dp is converted to pixels once and passed to displayBattery for every row.
         */
        private int spacingPx = UIHelper.convertDpToPxInt(AppContext.getInstance(), 2.0f);
        private SimpleDateFormat dateFormat;
        private List<DeviceConfig> devices;

        private String expiredText;
        private String expireTodayText;
        private String remindLeftDayFormat;

        public EbAdapter() {
            // A null cache result becomes an empty list, so getCount returns 0 and the list shows
            // no rows.
            devices = UserMemoryCache.getInstance().getDevices();
            if (devices == null) {
                devices = new ArrayList<DeviceConfig>();
            }

            // 将上次选中的设备移到列表首位
            SharedPreferences sp = getSharedPreferences("niu_selected_eb", Context.MODE_PRIVATE);
            // The first device whose udid equals the stored value is moved to index 0, and the
            // others keep their relative order. For example, [A, B, C] with B stored becomes [B,
            // A, C]. If no udid matches, or nothing is stored, the order is left as is.
            String selectedEb = sp.getString("niu_selected_eb", null);
            if (!StringUtils.isEmpty(selectedEb)) {
                DeviceConfig d = null;
                for (DeviceConfig device : devices) {
                    if (selectedEb.equals(device.getUdid())) {
                        d = device;
                        break;
                    }
                }
                if (d != null) {
                    devices.remove(d);
                    devices.add(0, d);
                }
            }

            // The expiry date pattern comes from a string resource, so it can differ per locale.
            dateFormat = new SimpleDateFormat(getString(R.string.service_day_format));

            expiredText = getString(R.string.service_has_expire);
            expireTodayText = getString(R.string.service_expire_today);
            remindLeftDayFormat = getString(R.string.service_remind_left_day);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public DeviceConfig getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view is inflated only when convertView is null, and its
            // child lookups are cached in a ViewHolder set as the view's tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(AppContext.getInstance(), R.layout.service_eb_list_item, null);
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.eb_photo);
                viewHolder.name = (TextView) convertView.findViewById(R.id.eb_name);
                viewHolder.battery = (TextView) convertView.findViewById(R.id.eb_battery);
                viewHolder.state = (TextView) convertView.findViewById(R.id.eb_state);
                viewHolder.id = (TextView) convertView.findViewById(R.id.eb_id);
                viewHolder.serviceDay = (TextView) convertView.findViewById(R.id.eb_service_day);
                viewHolder.remindLeftDay = (TextView) convertView.findViewById(R.id.eb_remind_left_day);
                viewHolder.line = convertView.findViewById(R.id.eb_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DeviceConfig device = getItem(position);

            DeviceHelper.displayCenteredPhoto(device, viewHolder.photo);
            // Every branch sets the photo's filter explicitly. A recycled row would otherwise keep
            // the filter from the device it showed before. Categories 1 and 2 clear the filter,
            // and any other value gets the first-aid filter.
            int stateCategory = DeviceHelper.getStateCategory(device);
            if (stateCategory == 1) {
                viewHolder.photo.setColorFilter(null);
            } else if (stateCategory == 2) {
                viewHolder.photo.setColorFilter(null);
            } else {
                DeviceHelper.setFirstAidPhotoFilter(viewHolder.photo);
            }

            viewHolder.name.setText(DeviceHelper.formatName(device));
            DeviceHelper.displayBattery(device, viewHolder.battery, spacingPx);
            DeviceHelper.displayState(device, viewHolder.state);

            viewHolder.id.setText(device.getUdid());

            Integer expire = device.getExpire();
            if (expire != null && expire > 0) {
                // The expiry is in seconds, and 1000L makes the product a long. For example,
                // 1,700,000,000 × 1000 would overflow an int but fits in a long.
                calendar.setTimeInMillis(expire * 1000L);
                viewHolder.serviceDay.setText(dateFormat.format(calendar.getTime()));
                viewHolder.serviceDay.setVisibility(View.VISIBLE);
                viewHolder.remindLeftDay.setVisibility(View.VISIBLE);

                String displayText = null;
                // A state of 8 shows the expired text whatever the remaining day count is.
                if (device.getState() != null && device.getState() == 8) {
                    displayText = expiredText;
                } else {
                    // Negative remaining days show the expired text, and 0 shows the expire-today
                    // text. 1 to 15 days fill the count into the reminder format, so 7 yields that
                    // format with "7". More than 15 days leaves displayText null, so no reminder
                    // is shown.
                    Long remain = DeviceHelper.getRemainDays(device);
                    if (remain < 0) {
                        displayText = expiredText;
                    } else if (remain == 0) {
                        displayText = expireTodayText;
                    } else {
                        if (remain <= 15) {
                            displayText = String.format(remindLeftDayFormat, remain.toString());
                        }
                    }
                }

                // An empty reminder is set explicitly, so a recycled row does not keep the
                // previous device's text. The view stays visible but blank.
                if (StringUtils.isEmpty(displayText)) {
                    viewHolder.remindLeftDay.setText("");
                } else {
                    viewHolder.remindLeftDay.setText(displayText);
                }
            } else {
                // Devices with no expiry, or an expiry of 0 or less, hide both the date and the
                // reminder. GONE collapses the space they take.
                viewHolder.serviceDay.setVisibility(View.GONE);
                viewHolder.remindLeftDay.setVisibility(View.GONE);
            }

            // The divider under the last row is hidden. INVISIBLE keeps the row height the same as
            // the other rows.
            if (position >= getCount() - 1) {
                viewHolder.line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the row's child views so that getView does not repeat findViewById on recycled
         * rows.
         */
        private class ViewHolder {
            ImageView photo;
            TextView name;
            TextView battery;
            TextView state;
            TextView id;
            TextView serviceDay;
            TextView remindLeftDay;
            View line;
        }

    }

}
