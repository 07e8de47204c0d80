/*
 * Lists the safe regions returned by SafeRegionDataRequest and lets the user add, edit or delete
 * them. setContent fills the shared regions list that the adapter renders, and keeps the last
 * response so canAddRegion can check its limit. Tapping a row opens SafeRegionMapActivity with
 * that region's fields, and the add button opens it with no region data. Both launches use request
 * code 1, and a RESULT_OK return reloads the list. A long press asks for confirmation and then
 * sends a delete request, which also reloads the list when it succeeds.
 */
package com.fentarex.niu.ui.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.SafeRegion;
import com.fentarex.niu.entity.SafeRegionObject;
import com.fentarex.niu.entity.SettingZoneObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.CareDataRequestListener;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.SafeRegionDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全区列表
 */
public class SafeRegionListActivity extends CommonActivity implements View.OnClickListener
{
	private static final String logTag = SafeRegionListActivity.class.getSimpleName();
	
	private SafeRegionDataRequest dataRequest = null;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place and never
	 * reassigned; a new list would leave the adapter showing stale rows.
	 */
	private List<SafeRegion> regions = new ArrayList<SafeRegion>();
	private SafeRegionListItemAdapter adapter = null;

	private TextView emptyView = null;
	
	/**
	 * Stays null until the first normal response arrives, and while it is null canAddRegion allows
	 * adding.
	 */
	private SafeRegionObject regionObject = null;	// 安全区高级属性
	
	public SafeRegionListActivity()
	{
		super(logTag,R.string.device_safe_region_title,true);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		Logger.verbose(logTag,"onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.safe_region_list_activity);
		
		// 安全区请求
		dataRequest = new SafeRegionDataRequest(this, SafeRegionListActivity.class);

		getIntent();

		// 列表adapter
		adapter = new SafeRegionListItemAdapter(this, regions);

		ListView listView = (ListView) findViewById(R.id.saferg_list);

		emptyView = (TextView)findViewById(R.id.common_tvEmpty);

		// Starts blank so no empty tip shows while the first request is pending; onNormalResponse
		// sets the tip once a response comes back with no regions.
		emptyView.setText("");
		
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// 点击编辑安全区
				SafeRegion region = (SafeRegion)parent.getItemAtPosition(position);
				if (region != null) {
					// 进入地图编辑安全区
					Intent intent = new Intent(SafeRegionListActivity.this,SafeRegionMapActivity.class);

					// Action 1 sends the region's stored fields for editing, while the add button
					// sends action 0 with no region fields.
					intent.putExtra("action", 1);
					intent.putExtra("zid", region.getZid());
					intent.putExtra("name", region.getName());
					intent.putExtra("address", region.getAddress());
					intent.putExtra("lat", region.getLat());
					intent.putExtra("lng", region.getLng());
					intent.putExtra("radius", region.getRadius());
					intent.putExtra("landmark",region.getLandmark());
					// Request code 1 is the only code that onActivityResult acts on.
					startActivityForResult(intent,1);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// 长按删除安全区
				SafeRegion region = (SafeRegion)parent.getItemAtPosition(position);
				confirmDelete(region);
				// Returning true consumes the long press, so the edit tap handler does not also
				// fire for the same gesture.
				return true;
			}
		});

		Button addButton = (Button)findViewById(R.id.saferg_ibAdd);
		addButton.setOnClickListener(this);

		setContent();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.saferg_ibAdd:		// 添加安全区
				if (canAddRegion()) {
					// 进入地图添加安全区
					Intent intent = new Intent(SafeRegionListActivity.this,SafeRegionMapActivity.class);
					intent.putExtra("action", 0);
					startActivityForResult(intent,1);
				}
			break;
			default:
				Logger.warn(logTag,"Unknown: " + v.getId());
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.verbose(logTag, "onActivityResult");
		
		super.onActivityResult(requestCode, resultCode, data);

		// The add and edit launches share code 1, so either one reloads the list, but only when
		// the map screen returns RESULT_OK; a cancelled return leaves the list as it is.
		if (requestCode == 1) {
			Logger.debug(logTag,"onActivityResult from map ");
			
			if (resultCode == RESULT_OK) {
				Logger.debug(logTag,"onActivityResult ok from map,refresh ");
				// 上传成功，更新安全区列表
				setContent();
			}
		}
	}


	/**
	 * 能否添加安全区
	 * @return
	 */
	private boolean canAddRegion() {
		boolean canAdd = true;

		// 有查询到regionObject，判断安全区能否添加
		if (regionObject != null && regionObject.getMax() != null && regionObject.getZone() != null) {
			int size = regionObject.getZone().size();
			int maxNum = regionObject.getMax();
			if (size >= maxNum) {
				canAdd = false;
				String maxMsg = regionObject.getMaxMessage();
				if (StringUtils.isBlank(maxMsg)) {
					maxMsg = getString(R.string.device_safe_region_max_tip);
				}
				showToast(maxMsg, Toast.LENGTH_SHORT);
			}
		}

		return canAdd;
	}

	/**
	 * Fetches the list asynchronously. It is called from onCreate, after a successful map result
	 * and after a successful delete, so every change re-reads the data.
	 */
	public void setContent()
	{	
		CareDataRequestListener<SafeRegionObject> listener = new CareDataRequestListener<SafeRegionObject>()
		{
			@Override
			public boolean onErrorResponse(DataRequestException error,int requestTag)
			{
			    return false;
			}

			@Override
			public void onNormalResponse(SafeRegionObject response,int requestTag)
			{
				// Stored before the list is rebuilt, so the next canAddRegion check counts the
				// latest zones.
				regionObject = response;

				regions.clear();

				if (response != null && response.getZone() != null) {
					for (SafeRegion sr : response.getZone()) {
						// Each region is given the response's udid.
						sr.setUdid(response.getUdid());
						regions.add(sr);
					}
				}

				if (regions.size() == 0) {
					emptyView.setText(R.string.device_safe_region_empty_tip);
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public boolean onAbnormalResponse(SafeRegionObject obj,int requestTag)
			{
				return false;
			}
		};

		dataRequest.getList(listener);
	}
	
	/**
	 * Only a confirm button is set, so the delete runs only after the user confirms; region is
	 * final so the listener can capture it.
	 */
	private void confirmDelete(final SafeRegion region) {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(getString(R.string.device_safe_region_delete_message));
		
		dialog.setConfirmButton(getString(R.string.device_safe_region_delete_positive), new CommonDialog.OnClickListener() {
			@Override
			public void onClick(View v, DialogInterface dialog) {
				dialog.dismiss();
				deleteRegion(region);
			}
		});
		
		dialog.show();
	}
	
	private void deleteRegion(SafeRegion region) {
		// 删除安全区
		UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();

		// The {uid}, {zid} and {token} placeholders match the keys of urlParams below.
		String url = "https://api.tracker.example/service/safezone_set?uid={uid}&action=del&zid={zid}&token={token}";
		// 创建参数
		Map<String,String> urlParams = new HashMap<String, String>();
		urlParams.put("uid",userMemoryCache.getUid());
		urlParams.put("zid", region.getZid());
		urlParams.put("token",userMemoryCache.getToken());
		// 发送请求
		DefaultHttpListener listener = new DefaultHttpListener(this)
		{
			protected void onResponseNormal(Object response)
			{
				// 解析数据
				SettingZoneObject zoneObject = (SettingZoneObject)response;
				//根据返回数据，处理UI
				onDeleteSuccess(zoneObject);
			}

			// The response content is not read: any normal response shows the success toast and
			// fetches the list again.
			protected void onDeleteSuccess(SettingZoneObject response)
			{
				// 弹出删除成功的提示
				showToast(getString(R.string.device_safe_region_delete_success),Toast.LENGTH_SHORT);
				// 刷新安全区列表
				setContent();
			}
		};

		newRequestTemplate().getForObject(url, SettingZoneObject.class, listener, urlParams);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Starts page tracking under the same name that onPause passes to onPageEnd, so each
		// visible period is paired.
		TCAgent.onPageStart(this,getResources().getString(R.string.SafeRegionListActivity_text));
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this,getResources().getString(R.string.SafeRegionListActivity_text));
	}
}
