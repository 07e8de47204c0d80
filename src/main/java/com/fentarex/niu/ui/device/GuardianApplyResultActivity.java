/*
 * Shows the outcome of a guardian application and polls until the device becomes available to the
 * user. While waiting, it shows the wait text and a reapply button that a two-hour countdown keeps
 * locked. Once the device is in the user cache or the server returns it, the screen switches to
 * the confirm text and a button that closes the flow. Polling uses a java.util.Timer whose task
 * only posts to refreshHandler, so refreshStatus runs on the main thread; refreshStatus also runs
 * in onResume. finishFlow closes this screen together with the apply, scan and bind-input screens,
 * and onDestroy cancels both timers.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GuardianApplyResultActivity extends CommonActivity {
	private final static String TAG = GuardianApplyResultActivity.class
			.getSimpleName();
	private String waitMessage;
	private String applyMessage;
	private String confirmMessage;
	private String udid;
	/**
	 * Set to null once the device is found or the activity is destroyed, and every use checks for
	 * null first.
	 */
	private Timer timer = new Timer();
	private CountDownTimer countDownTimer = null;
	// 刷新handler
	Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message triggers a status check; the message content is ignored.
			refreshStatus();
		}
	};

	public GuardianApplyResultActivity() {
		super(TAG, R.string.device_apply_result_title_one, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		super.setSlideFinishEnable(false);
		setContentView(R.layout.guardian_apply_result_activity);
		waitMessage = getIntent().getStringExtra("wait");
		applyMessage = getIntent().getStringExtra("apply");
		confirmMessage = getIntent().getStringExtra("confirm");
		udid = getIntent().getStringExtra("udid");
		// Starts in the waiting state; refreshStatus switches to the confirm state once the device
		// is known.
		updateView(false);
		startCountDown();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				refreshHandler.sendMessage(message);
			}
		};
		// The first check runs after 2 s and then every 5 s, until onDeviceLoaded or onDestroy
		// cancels the timer.
		timer.schedule(task, 2000, 5000);
	}

	/**
	 * Sets the same click listeners on every call, then shows either the waiting views (tip and
	 * reapply button) or the confirm views (look button), depending on isConfirm.
	 */
	private void updateView(boolean isConfirm) {
		ImageView imageViewBack = (ImageView) findViewById(R.id.common_header_ib_back);
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishFlow();
			}
		});
		TextView tvResult = (TextView) findViewById(R.id.guardian_apply_tvResult);
		LinearLayout llTip = (LinearLayout) findViewById(R.id.guardian_apply_llTip);
		Button btnLook = (Button) findViewById(R.id.guardian_apply_btnLook);
		Button btnApply = (Button) findViewById(R.id.guardian_apply_btnReapply);
		btnLook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishFlow();
			}
		});
		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reapply opens a fresh apply screen with the same four extras, then closes this
				// flow.
				Intent intent = new Intent(GuardianApplyResultActivity.this,
						GuardianApplyActivity.class);
				intent.putExtra("udid", udid);
				intent.putExtra("wait", waitMessage);
				intent.putExtra("apply", applyMessage);
				intent.putExtra("confirm", confirmMessage);
				startActivity(intent);
				finishFlow();
				finish();
			}
		});
		if (isConfirm) {
			super.setTitle(getString(R.string.device_apply_result_title_two));
			llTip.setVisibility(View.GONE);
			btnLook.setVisibility(View.VISIBLE);
			btnApply.setVisibility(View.GONE);
			tvResult.setText(confirmMessage);
			// The reapply button is hidden in the confirm state, so its countdown is stopped.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
		} else {
			super.setTitle(getString(R.string.device_apply_result_title_one));
			llTip.setVisibility(View.VISIBLE);
			btnLook.setVisibility(View.GONE);
			btnApply.setVisibility(View.VISIBLE);
			tvResult.setText(waitMessage);
		}
	}

	private void startCountDown() {
		// Guarded so that a second call cannot start another countdown.
		if (countDownTimer == null) {
			final Button btnApply = (Button) findViewById(R.id.guardian_apply_btnReapply);
			// Counts down two hours (7,200,000 ms) and ticks once a minute.
			countDownTimer = new CountDownTimer(2L * 60L * 60L * 1000L,
					60L * 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {
					btnApply.setEnabled(false);
					btnApply.setBackgroundResource(R.drawable.big_btn_disabled_shape);
					// Splits the remaining time into whole hours and leftover minutes. For
					// example, 5,400,000 ms gives 1 h and 30 min and uses the hour-minute pattern;
					// 3,600,000 ms gives 1 h and 0 min and uses the hour pattern alone; 1,800,000
					// ms gives 0 h and uses the minute pattern with 30.
					long hours = millisUntilFinished / (60L * 60L * 1000L);
					long minutes = (millisUntilFinished - hours * 60L * 60L
							* 1000L)
							/ (60L * 1000L);
					String time = getString(R.string.care_datetime_hour_pattern,
							hours);
					if (hours > 0) {
						if (minutes > 0) {
							time = getString(
									R.string.care_datetime_hour_minute_pattern,
									hours, minutes);
						}
					} else {
						time = getString(
								R.string.care_datetime_minute_pattern, minutes);
					}
					time += getString(R.string.device_bind_success_after);
					btnApply.setText(time);
				}

				@Override
				public void onFinish() {
					// When the two hours run out, the reapply button becomes usable again with its
					// normal style and text.
					btnApply.setEnabled(true);
					btnApply.setBackgroundResource(R.drawable.big_dark_btn_shape);
					btnApply.setText(getString(R.string.device_bind_success_reapply));
				}
			};
			countDownTimer.start();
		}
	}

	@Override
	public void onResume() {
		Logger.verbose(TAG, "onResume");
		super.onResume();
		// Checks again each time the screen returns to the front, in addition to the timer.
		refreshStatus();
	}

	@Override
	public void onDestroy() {
		Logger.verbose(TAG, "onDestroy");
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 刷新状态
	 */
	private void refreshStatus() {
		final UserMemoryCache cache = UserMemoryCache.getInstance();
		// A device already in the user cache counts as confirmed without asking the server.
		final DeviceConfig localDevice = cache.getDevice(udid);
		if (localDevice != null) {
			updateView(true);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", cache.getUid());
			params.put("token", cache.getToken());
			params.put("udid", udid);
			newRequestTemplate().getForObject(
					"https://api.guardian-app.example/ebike/device?udid={udid}&uid={uid}&token={token}",
					DeviceConfig.class, new DefaultHttpListener() {

						@Override
						protected void onResponseNormal(Object data) {
							onDeviceLoaded((DeviceConfig) data);
						}

						/**
						 * 获取设备详细信息
						 * 
						 * @param response
						 */
						protected void onDeviceLoaded(DeviceConfig response) {
							UserMemoryCache.getInstance()
									.removeDeleteDevice(udid);
							updateView(true);
							// Once the server has returned the device, polling stops for good.
							if (timer != null) {
								timer.cancel();
								timer.purge();
								timer = null;
							}
							// Adds the device only if it is still absent, so the same udid isn't
							// added twice and later checks take the cached branch.
							if (cache.getDevice(udid) == null) {
								new DeviceManager().addDevice(response);
							}
						}
					}, params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the whole flow first, then super handles the key as usual.
		case KeyEvent.KEYCODE_BACK:
			finishFlow();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the earlier screens of the bind flow (apply, scan and bind input) through
	 * MyScreenManager, then this one.
	 */
	private void finishFlow() {
		MyScreenManager.getInstance().finishActivity(GuardianApplyActivity.class);
		MyScreenManager.getInstance().finishActivity(CaptureActivity.class);
		MyScreenManager.getInstance().finishActivity(
				DeviceBindInputActivity.class);
		finish();
	}
}
