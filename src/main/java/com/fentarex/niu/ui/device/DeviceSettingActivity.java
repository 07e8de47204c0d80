/*
 * Shows one vehicle's settings screen, found in UserMemoryCache by the udid extra, and routes taps
 * to recharge, insurance, guardians, firmware, sharing, profile editing, locking, lost-mode cancel
 * and unbinding. refreshView rebuilds every field from the cached device on each onResume, so
 * edits made in screens opened from here show on return, and it closes the screen if the device is
 * no longer cached. Lock, lost-mode and ownership checks go through RequestTemplate requests whose
 * listeners act on the reply. Unbinding goes through DeviceDataRequest and removes the device from
 * the cache before finishing with RESULT_OK.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceGuardian;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.DeviceDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;
import com.fentarex.niu.ui.firmware.FirmwareUpgradeActivity;
import com.fentarex.niu.ui.lostmode.FindCarSuccessActivity;
import com.fentarex.niu.ui.myinsurance.ElectricCarsInsuranceActivity;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 设备的设置界面
 */
public class DeviceSettingActivity extends CommonActivity implements OnClickListener {
	
	private static final String TAG = DeviceSettingActivity.class.getSimpleName();
	
	/**
	 * Vehicle id from the launching intent; the requests and child screens started here are keyed
	 * by it.
	 */
	private String udid = null;
	/**
	 * Reloaded from the cache on every refreshView rather than kept from the first load.
	 */
	private DeviceConfig device = null;
	private DeviceDataRequest dataRequest = null;
	/**
	 * Profile completeness: a base of 20 plus 20 for each of four filled fields, so it ranges from
	 * 20 to 100.
	 */
	private int perfectPercent = 20;
	private boolean resumed;
	private TextView perfectText;
	ImageView photoView;
	
	public DeviceSettingActivity() {
		super(TAG, R.string.device_setting_header_title, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.device_setting_activity);
		this.setSlideFinishEnable(false);
		
		// Used by unbindDevice; it is created here so it exists before any click can reach it.
		this.dataRequest = new DeviceDataRequest(this, DeviceSettingActivity.class);
		
		// Must be read here, before onResume, because refreshView looks the device up by it.
		this.udid = this.getIntent().getStringExtra("udid");
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume and on every resume, not only the first, so the screen
		// reflects changes made in other screens.
		this.refreshView();
		if (this.resumed == false) {
			this.resumed = true;
		}
		super.onResume();
		
		//TalkingData
	     TCAgent.onPageStart(this, this.getResources().getString(R.string.DeviceSettingActivity_text));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//TalkingData
    	TCAgent.onPageEnd(this, this.getResources().getString(R.string.DeviceSettingActivity_text));
	}
	
	@SuppressWarnings("deprecation")
	private void refreshView() {
		// On a cache miss the screen shows a toast and finishes, returning before any view is
		// touched.
		this.device = UserMemoryCache.getInstance().getDevice(udid);
		if (this.device == null) {
			int deviceNotFound = R.string.device_not_found;
			this.showToast(deviceNotFound, Toast.LENGTH_SHORT);
			
			this.finish();
			return;
		}
		
		TextView batteryView = (TextView) this.findViewById(R.id.device_setting_tvBattery);
		DeviceHelper.displayBattery(device, batteryView, 0);
		
		TextView stateView = (TextView) this.findViewById(R.id.device_setting_tvState);
		DeviceHelper.displayState(device, stateView);
		
		TextView nameView = (TextView) this.findViewById(R.id.device_setting_tvName);
		nameView.setText(DeviceHelper.formatName(device));
		
		TextView rechargeView = (TextView) this.findViewById(R.id.device_setting_tvRecharge);
		rechargeView.setText(DeviceHelper.formatServiceTimeText(getApplicationContext(), device.getExpire()));
		
		this.photoView = (ImageView) this.findViewById(R.id.device_setting_ivPhoto);
		DeviceHelper.displayCenteredPhoto(device, photoView);
		
		//完善度
		perfectText = (TextView) this.findViewById(R.id.tv_car_perfect);
		// Reset on each refresh, otherwise repeated resumes would keep adding to the previous
		// total. Example: name and chassis filled, model and voltage empty gives 20 + 20 + 20 =
		// 60%.
		this.perfectPercent = 20;//默认20%
		if (!TextUtils.isEmpty(device.getName())){
			perfectPercent += 20;
		}
		if (!TextUtils.isEmpty(device.getChassis())){
			perfectPercent += 20;
		}
		if (!TextUtils.isEmpty(device.getUser_model())){
			perfectPercent += 20;
		}
		if (!TextUtils.isEmpty(device.getUser_voltage())){
			perfectPercent += 20;
		}
		perfectText.setText(getResources().getString(R.string.car_perfect_text) + perfectPercent + "%");
		
		int[] ids = {
				R.id.device_setting_ivBack,
				R.id.device_setting_ivShareCode,
				R.id.device_setting_ivPhoto,
				R.id.device_setting_recharge,
				R.id.device_setting_insurance,
				R.id.device_setting_guardian,
				R.id.device_setting_btnUnbind,
				R.id.device_setting_firmware
		};
		// Listeners are attached again on every refresh; setOnClickListener replaces the previous
		// listener, so repeated calls do not stack.
		for (int id : ids) {
			this.findViewById(id).setOnClickListener(this);
		}
		
		this.setupLockButton();
		
		// The insurance row is always shown; only its text and type marker depend on the user.
		this.findViewById(R.id.device_setting_insurance).setVisibility(View.VISIBLE);
		this.findViewById(R.id.device_setting_insurance_line).setVisibility(View.VISIBLE);
		TextView tvInsurance = (TextView) this.findViewById(R.id.device_setting_tvInsurance);
		UserSession user = UserMemoryCache.getInstance().getUser();
		// The udid match ignores case. When the user or their insured udid is null, the text and
		// marker keep what they showed before.
		if (user != null && user.getInsure_udid() != null) {
			if (user.getInsure_udid().equalsIgnoreCase(this.udid)) {
				this.findViewById(R.id.tv_insurance_type).setVisibility(View.VISIBLE);
				tvInsurance.setText(this.getResources().getString(R.string.setting_insurance_text));
			} else {
				this.findViewById(R.id.tv_insurance_type).setVisibility(View.GONE);
				tvInsurance.setText("");
			}
		}
		
		if (this.device != null && this.device.getRom() != null) {
			if (this.device.getRom().getUpdate_status() == 1 || this.device.getRom().getUpdate_status() == 2) {
				//显示升级标志
				this.findViewById(R.id.tv_firmware_type).setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(this.device.getRom().getRom_version())) {
				TextView tvFireware = (TextView) this.findViewById(R.id.device_setting_tv_firmware);
				tvFireware.setText(""+ this.device.getRom().getRom_version());
			}
		}
		
		// Runs last so that updateLostState, called from the load listener, sees the device loaded
		// above.
		this.loadCarImage();
	}

	/**
	 * Loads the main vehicle image into photoView with a placeholder. The lost-state update runs
	 * only when the load completes or is cancelled, not when it fails, so after a failed load the
	 * lost link keeps its layout state.
	 */
	private void loadCarImage() {
		String url = DeviceBizHelper.getEbikeMainImageUrl(this.device);
		MyUIL.displayImageWithPlaceHolder(url, this.photoView, R.drawable.default_car_icons,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				Log.i(TAG, "onLoadingStarted: ");
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				Log.i(TAG, "onLoadingFailed: ");
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				Log.i(TAG, "onLoadingComplete: ");
				updateLostState();
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				Log.i(TAG, "onLoadingCancelled: ");
				updateLostState();
			}
		});
	}

	/**
	 * Reads is_lose from the device. A value of 1 changes the photo's display attributes and shows
	 * a tappable link that cancels lost mode; any other value hides the link. It runs after the
	 * image load, so the attributes apply to the image that was loaded.
	 */
	private void updateLostState() {
		TextView textview = (TextView) this.findViewById(R.id.tv_device_setting_look_car);
		if (this.device.getIs_lose() == 1) {
			Log.i(TAG, "initData: 把车辆图片改为灰色");
			ImageUtils.setImageViewAttributes(this.photoView, 0f, 100);
			textview.setVisibility(View.VISIBLE);
			textview.setOnClickListener(this);
		} else {
			textview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When the device or its ebike block is missing, the button only shows a toast saying no lock
	 * is available.
	 */
	private void setupLockButton() {
		View button = this.findViewById(R.id.device_setting_lock);
		if (this.device != null && this.device.getEbike() != null) {
			Integer locked = this.device.getEbike().getLock();
			TextView textView = (TextView) this.findViewById(R.id.device_setting_tvLockLabel);
			// A null lock value is treated like 1 and shows the unlock label. Values other than
			// null, 0 and 1 leave the label as it was.
			if (locked == null || locked == 1) {
				textView.setText(R.string.device_setting_unlock_label);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.device_setting_lock_icon, 0, 0, 0);
			} else if (locked == 0) {
				textView.setText(R.string.device_setting_lock_label);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.device_setting_unlock_icon, 0, 0, 0);
			}
			
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DeviceSettingActivity.this.toggleLock();
				}
			});
		} else {
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int resId = R.string.vehicle_lock_none_tip;
					ToastCompat.makeText(DeviceSettingActivity.this, resId, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	private void toggleLock() {
		// Arrays.binarySearch needs a sorted array, hence the sort. A device state in this set
		// blocks the request and shows a toast.
		int[] forbidden = {6, 7, 8};
		Arrays.sort(forbidden);
		Integer state = this.device.getState();
		if (state != null && Arrays.binarySearch(forbidden, this.device.getState()) >= 0) {// Forbidden
			int resId = R.string.device_setting_lock_forbidden_tip;
			ToastCompat.makeText(this, resId, Toast.LENGTH_LONG).show();
			return;
		}
		
		// The uid and token for the request come from the cached user session.
		UserSession user = UserMemoryCache.getInstance().getUser();
		final TextView lockLabel = (TextView) this.findViewById(R.id.device_setting_tvLockLabel);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "lock");
		map.put("udid", this.device.getUdid());
		map.put("uid", user.getUid());
		map.put("token", user.getToken());
		
		RequestTemplate template = new RequestTemplate(this.getClass().getName());
		template.getForObject("https://api.ebike-platform.example/ebike/status?uid={uid}&token={token}&udid={udid}&method={method}",
				BaseResponse.class, new DefaultHttpListener(this) {
			@Override
			protected void onResponseNormal(Object response) {
				this.handleLockResponse((BaseResponse)response);
				
			}

			// The response body is not inspected. The operation sent on comes from the label text
			// at response time, in the lock screen's codes: the unlock label gives 20 (unlock) and
			// the lock label gives 10 (lock). Any other text opens nothing.
			protected void handleLockResponse(BaseResponse response) {
				String textStr = lockLabel.getText().toString();
				String unlockStr = DeviceSettingActivity.this.getString(R.string.device_setting_unlock_label);
				String lockStr = DeviceSettingActivity.this.getString(R.string.device_setting_lock_label);
				
				Integer operation = null;
				
				if (unlockStr.equals(textStr)) { // Unlocked
					operation = 20;
				} else if (lockStr.equals(textStr)) { // locked
					operation = 10;
				}
				
				if (operation != null) {
					Intent intent = new Intent(DeviceSettingActivity.this, EbicycleLockOrUnlockTipActivity.class);
					intent.putExtra("operation", operation);
					intent.putExtra("udid", DeviceSettingActivity.this.device.getUdid());
					DeviceSettingActivity.this.startActivity(intent);
				}
			}
		}, map);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.device_setting_ivBack:
			this.finish();
			break;
		case R.id.device_setting_recharge:
			// Recharge needs a network connection; without one a toast is shown and no analytics
			// event is sent.
			if (Networks.getInstance().isNetConnected() == false) {
				int resId = R.string.device_recharge_network_error;
				this.showToast(resId, Toast.LENGTH_SHORT);
				
				return;
			}
			//TalkingData
	    	TCAgent.onEvent(this, this.getResources().getString(R.string.talking_data_event_7));
			
			this.startActivityWithUdid(RechargeActivity.class);
			break;
		case R.id.device_setting_insurance:
			//TalkingData
	    	TCAgent.onEvent(this, this.getResources().getString(R.string.talking_data_event_8));
			this.openInsurance();
			break;
		case R.id.device_setting_guardian:
			this.startActivityWithUdid(GuardianListActivity.class);
			break;
		case R.id.device_setting_ivPhoto:
			//TalkingData
	    	TCAgent.onEvent(this, this.getResources().getString(R.string.talking_data_event_6));
			this.openSettingInfo();
			break;
		case R.id.device_setting_firmware:
			// A null rom makes the tap do nothing. The upgrade screen opens only when
			// update_support equals "1", ignoring case; otherwise a toast says the firmware cannot
			// be upgraded.
			DeviceConfig.InfoRom rom = this.device.getRom();
			if (rom != null) {
				String support = rom.getUpdate_support();
				if (!TextUtils.isEmpty(support) && support.equalsIgnoreCase("1")) {
					Intent intent = new Intent();
					intent.setClass(this, FirmwareUpgradeActivity.class);
					intent.putExtra("udid", this.udid);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.firmware_not_upgrade, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.device_setting_ivShareCode:
			//TalkingData
	    	TCAgent.onEvent(this, this.getResources().getString(R.string.talking_data_event_5));
			Intent intent = new Intent(this, DeviceQRCodeActivity.class);
			intent.putExtra("udid", this.udid);
			startActivity(intent);
			break;
		// This view gets its click listener only in updateLostState, and only while the device is
		// marked lost.
		case R.id.tv_device_setting_look_car:
			this.cancelLoseMode();
			break;
		case R.id.device_setting_btnUnbind:
			//TalkingData
	    	TCAgent.onEvent(this, this.getResources().getString(R.string.talking_data_event_9));
			// This only shows the confirmation dialog; the unbind request is sent after the user
			// confirms.
			this.confirmUnbind(this.device.getUdid(), DeviceHelper.formatName(this.device));
			break;
		default:
			Logger.debug(TAG + " Click", "Unknown: " + view.getId());
			break;
		}
	}
	
	/**
	 * Sends lose=0 for this udid. On an OK code, the first cached device with the same udid
	 * (ignoring case) gets is_lose set to 0, the home screen is told to refresh and the success
	 * screen opens. If no cached device matches, nothing visible happens.
	 */
	private void cancelLoseMode() {
		UserMemoryCache memoryCache = UserMemoryCache.getInstance();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lose", "0");
		map.put("udid", this.udid);
		map.put("uid", memoryCache.getUid());
		map.put("token", memoryCache.getToken());
		
		RequestTemplate template = new RequestTemplate();
		template.getForObject("https://api.ebike-platform.example/ev/lose?lose={lose}&udid={udid}&uid={uid}&token={token}",
				BaseResponse.class, new DefaultHttpListener(this) {
			@Override
			protected void onResponseNormal(Object response) {
				this.handleLoseResponse((BaseResponse)response);
			}

			protected void handleLoseResponse(BaseResponse response) {
				if (response.getCode() == HttpCodes.OK) {
					List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
					for (int i = 0; i < devices.size(); i++) {
						String udid = devices.get(i).getUdid();
						if (DeviceSettingActivity.this.udid.equalsIgnoreCase(udid)) {
							devices.get(i).setIs_lose(0);
							BroadcastManager.getInstance().sendRefreshHomeCar();
							Intent intent = new Intent(DeviceSettingActivity.this , FindCarSuccessActivity.class);
							intent.putExtra("udid", DeviceSettingActivity.this.udid);
							DeviceSettingActivity.this.startActivity(intent);
							break;
						}
					}
				}
				
			}
		}, map);
	}

	/**
	 * Asks the server whether this user owns the vehicle. Only an owner value of 1 opens the info
	 * editor; null or any other value shows the admin-only toast.
	 */
	private void openSettingInfo() {
		UserMemoryCache memoryCache = UserMemoryCache.getInstance();
		if (memoryCache != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("udid", this.udid);
			map.put("uid", memoryCache.getUid());
			map.put("token", memoryCache.getToken());
			
			RequestTemplate template = this.newRequestTemplate();
			template.getForObject("https://api.ebike-platform.example/service/check?udid={udid}&uid={uid}&token={token}",
					DeviceGuardian.class, new  DefaultHttpListener(this) {

				@Override
				protected void onResponseNormal(Object response) {
					this.handleGuardianResponse((DeviceGuardian)response);
				}

				protected void handleGuardianResponse(DeviceGuardian response) {
					// The base listener's handling runs before the ownership branch.
					super.onResponseNormal(response);
					
					if (response.getOwner() != null && response.getOwner() == 1) {
						Intent intent = new Intent(DeviceSettingActivity.this, DeviceSettingInfoActivity.class);
						intent.putExtra("udid", DeviceSettingActivity.this.udid);
						DeviceSettingActivity.this.startActivity(intent);
					} else {
						int resId = R.string.admin_operation_tip;
						DeviceSettingActivity.this.showToast(resId, Toast.LENGTH_LONG);
					}
				}
			}, map);
		}
	}
	
	/**
	 * Opens the given screen with this screen's udid under the "udid" extra, the same key used for
	 * the other screens started here.
	 */
	private void startActivityWithUdid(Class c) {
		Intent intent = new Intent(this, c);
		intent.putExtra("udid", this.udid);
		this.startActivity(intent);
	}
	
	private void openInsurance() {
		Intent intent = new Intent();
		intent.setClass(this, ElectricCarsInsuranceActivity.class);
		intent.putExtra("udid", this.udid);
		this.startActivity(intent);
	}
	
	/**
	 * Shows a confirmation dialog; unbindDevice runs and the dialog closes only when the confirm
	 * button is pressed. The method always returns true.
	 */
	private boolean confirmUnbind(final String udid, String deviceName) {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(this.getString(R.string.device_bind_unbind_message));
		dialog.setConfirmButton(this.getString(R.string.device_bind_unbind_positive), new CommonDialog.OnClickListener() {
			@Override
			public void onClick(View v, DialogInterface dialog) {
				DeviceSettingActivity.this.unbindDevice(udid);
				
				dialog.dismiss();
			}
		});
		dialog.show();
		return true;
	}
	
	/**
	 * On success with a non-empty udid in the reply, the screen sets RESULT_OK, records the udid
	 * as deleted, drops it from the cached device list and finishes. The success toast is shown
	 * whether or not a udid came back.
	 */
	private void unbindDevice(String udid) {
		DataRequestListener<BindObject> listener = new DataRequestListener<BindObject>() {
			@Override
			public void onSuccessResponse(BindObject response, int requestId) {
				String udid = response.getUdid();
				if (!TextUtils.isEmpty(udid)) {
					DeviceSettingActivity activity = DeviceSettingActivity.this;
					activity.setResult(Activity.RESULT_OK);
					
					UserMemoryCache.getInstance().addDeleteDevice(udid);
					UserMemoryCache.getInstance().removeDevice(udid);
					Log.i("sddsgf", "onSuccessResponse: " + UserMemoryCache.getInstance().getDevices().size());
					
					activity.finish();
				}
				String unbindSuccess = getString(R.string.device_unbind_success);
				showToast(unbindSuccess, Toast.LENGTH_LONG);
			}
			
			@Override
			public boolean onErrorResponse(DataRequestException ex, int requestId) {
				return false;
			}
		};
		
		this.dataRequest.unbind(udid, listener);
	}
}
