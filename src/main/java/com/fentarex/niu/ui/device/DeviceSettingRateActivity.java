/*
 * Shows the selectable modes for one device and saves the chosen mode to the server. onCreate
 * looks the device up in UserMemoryCache by the "udid" extra and closes with a toast if it is
 * missing. loadRateOptions fills the list from the device category's modes and sets the starting
 * mode and interval; tapping a row changes both and the remark text. The confirm button calls
 * saveRate, first through a confirmation dialog when the mode is 1. On success the device manager
 * is updated and the activity finishes with RESULT_OK and "mode" and "rate" extras.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.DeviceCategory;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.LocationRate;
import com.fentarex.niu.entity.SettingObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 设备功能模式设置Activity
 */
public class DeviceSettingRateActivity extends CommonActivity {

	/**
	 * Used both for logging and as the tag passed to the CommonActivity constructor.
	 */
	private static final String TAG = DeviceSettingRateActivity.class.getSimpleName();
	/**
	 * Null until onCreate finds the device in the cache; every later method dereferences it, so
	 * they rely on onCreate having returned early when it was missing.
	 */
	private DeviceConfig device = null;

	/**
	 * mode starts as the device's stored mode and changes only when a list row is tapped. interval
	 * starts as that mode's interval, or 0 when the mode is not listed.
	 */
	private int mode;
	private int interval;
	/**
	 * Used only after a successful save, to record the new mode and rate locally.
	 */
	private DeviceManager deviceManager = new DeviceManager();

	public DeviceSettingRateActivity() {
		super(TAG, R.string.device_setting_rate_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.device_setting_rate_activity);

		// The device comes from the in-memory cache by udid rather than from the intent, so the
		// screen shows whatever the cache holds at creation time.
		Intent intent = getIntent();
		String udid = intent.getStringExtra("udid");
		device = UserMemoryCache.getInstance().getDevice(udid);
		if (device == null) {
			showToast(R.string.device_not_found, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		
		// Must run before the button can be used, because it sets the mode and interval that
		// saveRate receives.
		loadRateOptions();
		((Button) findViewById(R.id.device_setting_rate_btnSure))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 模式 1 为追踪模式，需先确认
						if (mode == 1) {

							// For mode 1, saveRate runs only from the dialog's confirm callback.
							CommonDialog dialog = new CommonDialog(
									DeviceSettingRateActivity.this);
							dialog.setMessage(getString(R.string.device_setting_rate_trace_message));
							dialog.setConfirmButton(
									getString(R.string.care_positive),
									new CommonDialog.OnClickListener() {

										@Override
										public void onClick(View v2,
												DialogInterface dialog) {

											dialog.dismiss();

											// mode and interval are read when confirm is tapped,
											// so they hold the row selected at that moment.
											saveRate(mode, interval);
										}
									});

							dialog.show();
						} else {
							saveRate(mode, interval);
						}
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void loadRateOptions() {
		mode = device.getMode();
		DeviceCategory deviceCategory = UserMemoryCache.getInstance()
				.getDeviceCategory(device.getCategory());
		List<LocationRate> items = deviceCategory.getModes();

		if (items == null || items.size() == 0) {
			showToast(R.string.device_setting_rate_items_empty_tip, Toast.LENGTH_SHORT);
			finish();
		}
		// When the stored mode has no entry, interval keeps its default of 0 and showRemark
		// receives null, which clears the remark.
		final LocationRate currItem = deviceCategory.getLocationRate(mode);
		if (currItem != null) {
			interval = currItem.getInterval();
		}
		showRemark(currItem);

		// The adapter starts by highlighting the stored mode; setMode in the tap handler moves the
		// highlight afterwards.
		final DeviceRateListItemAdapter adapter = new DeviceRateListItemAdapter(this, items, device.getMode() );
		ListView listView = (ListView) findViewById(R.id.device_setting_rate_list);
		listView.setAdapter(adapter);

		// 订阅列表项的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter, mode and interval are updated together, so the button always sends
				// the row tapped last.
				LocationRate item =(LocationRate) parent.getItemAtPosition(position);
				adapter.setMode(item.getMode());
				mode = item.getMode();
				interval = item.getInterval();

				// 显示提示语
				showRemark(item);
			}
		});
	}

	/**
	 * 显示选中项的提示语
	 */
	private void showRemark(LocationRate item) {
		String remark = "";
		// The remark is empty when the item is null or its remark is blank; otherwise it is
		// trimmed, so "  Fast  " shows as "Fast".
		if (!(item == null || StringUtils.isBlank(item.getRemark()))) {
			remark = item.getRemark().trim();
		}

		TextView remarkView = (TextView) findViewById(R.id.device_setting_rate_tvRemark);
		remarkView.setText(remark);
	}

	/**
	 * 保存设置模式结果
	 */
	private void saveRate(final int mode, final int rate) {

		UserMemoryCache cache = UserMemoryCache.getInstance();

		// The {name} placeholders are filled from the map by the request template.
		String url = "https://api.tracker.example/service/device_set?uid={uid}&udid={udid}&token={token}&mode={mode}";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", cache.getUid());
		map.put("token", cache.getToken());
		map.put("udid", device.getUdid());
		map.put("mode", String.valueOf(mode));
		// Only modes other than 1 send a rate: mode 2 with interval 60 sends mode=2&rate=60, while
		// mode 1 sends the mode alone.
		if (mode != 1) {
			url += "&rate={rate}";
			map.put("rate", String.valueOf(rate));
		}
		newRequestTemplate().getForObject(url,  SettingObject.class,  new DefaultHttpListener(this) {
			@Override
			protected void onResponseNormal(Object result) {
				onSettingSaved((SettingObject) result);
			}

			protected void onSettingSaved(SettingObject result) {
				// The local record is updated first, then the same mode and rate go back to the
				// caller, so it can refresh without fetching again.
				deviceManager.updateRate(device.getUdid(), mode, rate);

				Intent data = new Intent();
				data.putExtra("rate", rate);
				data.putExtra("mode", mode);
				Activity host = DeviceSettingRateActivity.this;
				host.setResult(Activity.RESULT_OK, data);
				host.finish();
			}
		}, map);
	}
}
