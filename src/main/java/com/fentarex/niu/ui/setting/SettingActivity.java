/*
 * Shows the settings screen for the logged-in user. onCreate only sets the layout and status bar.
 * Each onResume runs loadUserInfo, which rebinds the click listeners and refills the photo, name,
 * phone and push checkbox from the cached user session. Clicks open sub-screens or ask to log out.
 * The push checkbox sends its new value through saveSetting, which saves it locally on success and
 * flips the box back on failure. Logout calls the server and, on a normal response, clears the
 * local session and returns to the guide screen with every activity closed.
 */
package com.fentarex.niu.ui.setting;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.LocationUpload;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.SettingDataRequest;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.user.GuideActivity;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String logTag = SettingActivity.class.getSimpleName();
	private UserManager userManager = new UserManager();
	private SettingDataRequest dataRequest = null;
	/**
	 * The receiver is registered in onResume and unregistered in onPause, each only when it is
	 * non-null.
	 */
	private BroadcastReceiver photoUpdateReceiver = null;// 捕获头像更新
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSystemBarTintManager().setStatusBarTintColor(R.color.care_status_bar_bg_transparent);
		getSystemBarTintManager().setStatusBarAlpha(0F);
		setContentView(R.layout.setting_activity);

	}

	private void loadUserInfo() {

		// saveSetting uses this request object, so it depends on loadUserInfo having run in
		// onResume first.
		dataRequest = new SettingDataRequest(this, SettingActivity.class);

		CheckBox messagePushBox;

		// Clicks on each of these views are routed to this activity's onClick.
		int[] ids = new int[] { R.id.setting_photoWrapper, R.id.setting_password, R.id.setting_recharge,
				R.id.setting_about, R.id.setting_ivBack,
				R.id.setting_message_push, R.id.setting_exit };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		UserSession user = UserMemoryCache.getInstance().getUser();

		// 加载头像
		ImageView photoView = (ImageView) findViewById(R.id.setting_ivPhoto);
		// 显示头像
		UserHelper.displayCenteredPhoto(user.getPhoto(), photoView);
		// 加载用户名称
		TextView nameView = (TextView) findViewById(R.id.setting_tvName);
		// A blank name or phone leaves the layout's own text in place.
		if (!StringUtils.isBlank(user.getName())) {
			nameView.setText(user.getName());
		}
		// 加载用户电话
		TextView phoneView = (TextView) findViewById(R.id.setting_tvPhone);
		if (!StringUtils.isBlank(user.getPhone())) {
			phoneView.setText(user.getPhone());
		}

		messagePushBox = (CheckBox) findViewById(R.id.setting_cbMessagePush);
		// A missing push value counts as enabled. Only 1 checks the box, and any other number
		// leaves it unchecked.
		Integer push = user.getPush() == null ? 1 : user.getPush();
		if (push == 1) {
			messagePushBox.setChecked(true);
		} else {
			messagePushBox.setChecked(false);
		}
		messagePushBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// By the time this listener runs the CheckBox has already toggled, so isChecked is
				// the new state. For example, going from unchecked to checked sends "1".
				int messageState = messagePushBox.isChecked() ? 1 : 0;
				saveSetting("push", String.valueOf(messageState));
			}
		});
	}

	@Override
	public void onResume() {
		Logger.debug(logTag, "onResume");
		super.onResume();
		// Reloading on every resume lets changes made on the personal-info screen appear when the
		// user comes back.
		loadUserInfo();
		if (photoUpdateReceiver != null) {
			BroadcastManager.getInstance().registerReceiver(photoUpdateReceiver, "com.fentarex.niu.intent.action.USER_PHOTO_UPDATE");
		}
	}

	@Override
	public void onPause() {
		Logger.debug(logTag, "onPause");
		super.onPause();
		if (photoUpdateReceiver != null) {
			BroadcastManager.getInstance().unregisterReceiver(photoUpdateReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_photoWrapper:
			Intent activityIntent = new Intent(this, SettingPersonalInfoActivity.class);// 跳转到个人设置页面
			startActivity(activityIntent);
			break;
		
		case R.id.setting_password:
			startActivity(new Intent(this, SettingPasswordActivity.class));
			break;

		case R.id.setting_recharge:
			startActivity(new Intent(this, RechargeListActivity.class));
			break;

		case R.id.setting_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;

		case R.id.setting_exit:
			showExitConfirmDialog();
			break;
		case R.id.setting_ivBack:
			finish();
			break;
		default:
			Log.i(logTag + " Click", "Unknown: " + v.getId());
			break;
		}
	}

	
	private void saveSetting(String key, String value) {
		// Final copies let the anonymous listener read the key and value when the response arrives
		// later.
		final String key_1 = key;
		final String value_1 = value;
		DataRequestListener<BaseResponse> DataRequestListener = new DataRequestListener<BaseResponse>() {
			public void onSuccessResponse(BaseResponse response, int taskId) {
				// For "report", the value is stored and the location upload is created if absent.
				// It is then started for 1 and stopped for any other value.
				if (key_1.equals("report")) {
					int v = Integer.parseInt(value_1);
					userManager.updateReport(v);
					if (LocationUpload.getInstance() == null) {
						LocationUpload.init(SettingActivity.this);
					}
					if (v == 1) {
						LocationUpload.getInstance().start();
					} else {
						LocationUpload.getInstance().stop();
					}
					
				}

				// The push value is saved locally only after the server accepts it.
				if (key_1.equals("push")) {
					int v = Integer.parseInt(value_1);
					userManager.updatePush(v);
				}

			}

			public boolean onErrorResponse(DataRequestException ex, int taskId) {
				if (key_1.equals("push")) {
					// The box was already toggled by the click, so flipping it restores the state
					// from before the failed request.
					CheckBox messagePushBox = (CheckBox) findViewById(R.id.setting_cbMessagePush);
					messagePushBox.setChecked(!messagePushBox.isChecked());
				}
				return false;
			}
		};

		dataRequest.updateProperty(key, value, DataRequestListener);
	}
	private void showExitConfirmDialog() {
		CommonDialog confirmDialog = new CommonDialog(this);
		confirmDialog.setMessage(getString(R.string.setting_exit_confirm_message));
		// Only the confirm button logs out, and the dialog is dismissed before logout starts.
		confirmDialog.setConfirmButton(getString(R.string.setting_exit_confirm_positive), new CommonDialog.OnClickListener() {
			@Override
			public void onClick(View v, DialogInterface dialog) {
				dialog.dismiss();
				logout();
			}
		});
		confirmDialog.show();
	}

	private void logout() {
		UserMemoryCache userCache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		// The uid and token fill the {uid} and {token} placeholders in the URI template.
		params.put("uid", userCache.getUid());
		params.put("token", userCache.getToken());

		String uri = "https://api.service-host.example/service/logout?uid={uid}&token={token}";

		newRequestTemplate().getForObject(uri, BaseResponse.class, new DefaultHttpListener(this) {

			@Override
			protected void onResponseNormal(Object result) {
				BaseResponse logoutResult = (BaseResponse) result;
				// The local logout and navigation happen only when the server call ends in a
				// normal response.
				handleLogout(logoutResult);
			}

			protected void handleLogout(BaseResponse response) {
				UserManager userManager = new UserManager();
				userManager.doLogout();

				// The guide screen is started before every activity is finished, which leaves it
				// as the only screen open.
				Intent i = new Intent(SettingActivity.this, GuideActivity.class);
				SettingActivity.this.startActivity(i);
				MyScreenManager.getInstance().finishAllActivities();
				SettingActivity.this.finish();
			}
		}, params);
	}
}
