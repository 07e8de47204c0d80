/*
 * Lists every device held in UserMemoryCache through DeviceMapDisplayAdapter, for the screen that
 * sets how each device appears on the map. A 30 dp spacer in the page background colour sits above
 * the rows, and an empty text view is attached for a list without devices.
 */
package com.fentarex.niu.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备在地图上显示的设置界面
 *
 */
public class DeviceMapDisplayActivity extends CommonActivity {

	private static final String TAG = DeviceMapDisplayActivity.class.getSimpleName();
	private DeviceMapDisplayAdapter adapter = null;

	private TextView emptyView = null;

	private List<DeviceConfig> devices = new ArrayList<DeviceConfig>();
	
	public DeviceMapDisplayActivity()
	{
		super(TAG, R.string.device_map_show_setting, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Logger.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_map_display_activity);

		initListView();
	}

	private void initListView() 
	{
		// The initial empty list is replaced by the cache's device list, and the adapter is given
		// that list.
		this.devices = UserMemoryCache.getInstance().getDevices();
		this.adapter = new DeviceMapDisplayAdapter(this, devices);
		ListView lv = (ListView) findViewById(R.id.device_display_listview);
		int ivHeight = UIHelper.convertDpToPxInt(this,30);//30 dp 转换为 px
		View paddingHeaderView = new View(this);
		paddingHeaderView.setBackgroundColor(getResources().getColor(R.color.care_normal_bg));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ivHeight);
		paddingHeaderView.setLayoutParams(params);
		// The header is added before setAdapter because older ListView versions accept header
		// views only before an adapter is set.
		lv.addHeaderView(paddingHeaderView);//30 dp
		this.emptyView = (TextView) findViewById(R.id.common_tvEmpty);
		// Empty text means a list without devices shows a blank area, not a message.
		this.emptyView.setText("");
		lv.setEmptyView(emptyView);
		lv.setAdapter(adapter);
	}
}
