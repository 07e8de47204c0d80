/*
 * Shows a device's firmware state and drives its upgrade through the getRomStatus and romUpdate
 * endpoints, for the device whose udid arrives in the Intent. The first status answer fills in the
 * version labels and picks one of three layouts from update_status: 0 (check again), 1 (start
 * upgrade) or 2 (upgrade running). Starting an upgrade or seeing status 2 begins a 5-second Timer.
 * The Timer posts to a main-thread Handler, which re-queries the status until it reads 0.
 * updateStatus, romVersion and nowDesc keep the last answer for onClick, which either re-checks,
 * starts the upgrade or opens FirmwareUpdateJournalActivity.
 */
package com.fentarex.niu.ui.firmware;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.FirmwareUpgradeResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgradeActivity extends CommonActivity implements View.OnClickListener {

	private TextView newVersionView;
	private TextView descView;
	private TextView loadingTextView;
	private TextView upgradeButton;
	private TextView tipTextView;
	private View contentLayout;
	private ImageView loadingImage;
	private String udid;
	private String nowDesc;
	private String romVersion;
	private DeviceConfig device;
	/**
	 * This holds the last update_status from the server. In onClick, 0 makes a tap on
	 * upgradeButton re-check, 1 makes it start the upgrade, and any other value makes the tap do
	 * nothing.
	 */
	private int updateStatus;
	/**
	 * A tap on the check button sets this flag. handleRomStatus reads it on the next answer, shows
	 * a one-time toast for status 0 or 1 and clears it.
	 */
	private boolean showToast;

	private TextView newVersionText;
	private View newVersionContent;
	private TextView newVersionLabel;
	private TextView currentVersionLabel;
	private View loadingView;
	private View currentVersionTitle;

	private Timer timer;
	private TimerTask pollTask;
	/**
	 * It starts as true, so the first timer tick sends a request. The sending tick clears it, and
	 * handleStatusPoll sets it again when the answer arrives.
	 */
	private boolean pollReady = true;

	public FirmwareUpgradeActivity() {
		super("FirmwareUpgradeActivity", R.string.firmware_upgrade_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_upgrade_activity);

		initViews();
		loadStatus();
	}

	private void initViews() {
		udid = getIntent().getStringExtra("udid");
		device = UserMemoryCache.getInstance().getDevice(udid);

		newVersionView = (TextView) findViewById(R.id.tv_firmare_version);
		descView = (TextView) findViewById(R.id.tv_udapter_content);
		loadingTextView = (TextView) findViewById(R.id.tv_text3);
		upgradeButton = (TextView) findViewById(R.id.tv_upgrade);
		tipTextView = (TextView) findViewById(R.id.tv_text4);

		contentLayout = findViewById(R.id.sl_content);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		newVersionText = (TextView) findViewById(R.id.tv_new_version_text);
		newVersionContent = findViewById(R.id.rl_text_content);
		newVersionLabel = (TextView) findViewById(R.id.tv_new_version);
		currentVersionLabel = (TextView) findViewById(R.id.tv_current_version);
		loadingView = findViewById(R.id.v_loading);
		// This view covers the content until an OK status answer in handleRomStatus hides it and
		// reveals contentLayout.
		loadingView.setVisibility(View.VISIBLE);
		currentVersionTitle = findViewById(R.id.ll_current_version_title);
		currentVersionTitle.setOnClickListener(this);

		timer = new Timer();
	}

	private void loadStatus() {
		fetchRomStatus();
	}

	private void fetchRomStatus() {
		UserSession user = UserMemoryCache.getInstance().getUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("udid", udid);
		params.put("uid", user.getUid());
		params.put("token", user.getToken());

		RequestTemplate template = new RequestTemplate(this.getClass().getName());
		// The {udid}, {uid} and {token} placeholders match the keys put into params above.
		template.getForObject("https://api.devicecloud.example/ev/getRomStatus?udid={udid}&uid={uid}&token={token}",
			FirmwareUpgradeResponse.class, new DefaultHttpListener(this) {
				@Override
				protected void onResponseNormal(Object result) {
					handleRomStatus((FirmwareUpgradeResponse) result);
				}

				protected void handleRomStatus(FirmwareUpgradeResponse response) {
					// A null or non-OK answer changes nothing, so the loading view stays on
					// screen.
					if (response != null && response.getCode().intValue() == HttpCodes.OK) {
						loadingView.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						newVersionView.setText(response.getNew_version());
						descView.setText(response.getUpdate_desc());
						currentVersionLabel.setText(response.getRom_version());
						// The label is the localized prefix followed by the raw new version, for
						// example the prefix plus "1.2.3".
						newVersionLabel.setText(getResources().getString(R.string.firmware_upgrade_new_text6)
								+ response.getNew_version());

						nowDesc = response.getNow_desc();
						romVersion = response.getRom_version();
						updateStatus = response.getUpdate_status();
						switch (response.getUpdate_status()) {
						case 0:
							loadingTextView.setVisibility(View.INVISIBLE);
							loadingImage.setVisibility(View.GONE);

							// Writes status 0 into the DeviceConfig object taken from
							// UserMemoryCache in initViews.
							device.getRom().setUpdate_status(0);

							upgradeButton.setText(getResources().getString(
								R.string.setting_about_version_update_check));
							upgradeButton.setVisibility(View.VISIBLE);
							upgradeButton.setOnClickListener(FirmwareUpgradeActivity.this);
							newVersionText.setVisibility(View.VISIBLE);
							newVersionContent.setVisibility(View.INVISIBLE);

							if (showToast) {
								showToast = false;
								Toast.makeText(FirmwareUpgradeActivity.this,
									getResources().getString(R.string.firmware_upgrade_new_text8), Toast.LENGTH_SHORT)
										.show();
							}
							break;
						case 1:
							upgradeButton.setText(getResources().getString(R.string.firmware_upgrade_new_text2));
							upgradeButton.setVisibility(View.VISIBLE);
							upgradeButton.setOnClickListener(FirmwareUpgradeActivity.this);
							newVersionContent.setVisibility(View.VISIBLE);
							newVersionText.setVisibility(View.INVISIBLE);
							if (showToast) {
								showToast = false;
								Toast.makeText(FirmwareUpgradeActivity.this,
									getResources().getString(R.string.firmware_upgrade_new_text9), Toast.LENGTH_SHORT)
										.show();
							}
							break;
						case 2:
							// When this answer follows a check tap, status 2 only clears the flag.
							// It neither starts the animation nor starts polling.
							if (showToast) {
								showToast = false;
								break;
							}
							// This path shows the running-upgrade layout. The in-progress state is
							// only left through polling, when a status 0 answer arrives.
							loadingImage.setVisibility(View.VISIBLE);
							loadingImage.setImageResource(R.drawable.firmware_upgrade_animation);
							AnimationDrawable ad = (AnimationDrawable) loadingImage.getDrawable();
							ad.start();
							loadingTextView.setVisibility(View.VISIBLE);
							loadingTextView.setText(getResources().getString(R.string.firmware_upgrade_new_text5));
							loadingTextView.setTextSize(15F);
							tipTextView.setVisibility(View.VISIBLE);

							startPolling();
							break;
						}
					}

				}
			}, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_upgrade:
			// Status 0 sends a fresh getRomStatus request and arms the toast for its answer.
			// Status 1 sends the romUpdate request instead.
			if (updateStatus == 0) {
				fetchRomStatus();
				showToast = true;
				return;
			}
			if (updateStatus == 1) {
				startUpgrade();
				return;
			}
			break;
		case R.id.ll_current_version_title:
			// The journal shows the version and notes from the last OK status answer. Both extras
			// are null if none has arrived yet.
			Intent intent = new Intent(this, FirmwareUpdateJournalActivity.class);
			intent.putExtra("update_version", romVersion);
			intent.putExtra("update_log", nowDesc);
			startActivity(intent);
			break;
		}
	}

	private void startUpgrade() {
		UserSession user = UserMemoryCache.getInstance().getUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("udid", udid);
		params.put("uid", user.getUid());
		params.put("token", user.getToken());

		RequestTemplate template = new RequestTemplate(this.getClass().getName());
		template.getForObject("https://api.devicecloud.example/ev/romUpdate?udid={udid}&uid={uid}&token={token}",
			BaseResponse.class, new DefaultHttpListener(this) {

				@Override
				protected void onResponseNormal(Object result) {
					handleUpgradeStart((BaseResponse) result);
				}

				protected void handleUpgradeStart(BaseResponse response) {
					// On an OK answer the button is hidden, so no second romUpdate can be sent
					// while the animation runs and polling is active.
					if (response != null && response.getCode().intValue() == HttpCodes.OK) {
						Log.i("FirmwareUpgradeActivity", "onResponseNormal: openFirmwareUpgrade正在升级中");
						loadingImage.setVisibility(View.VISIBLE);
						loadingImage.setImageResource(R.drawable.firmware_upgrade_animation);
						AnimationDrawable ad = (AnimationDrawable) loadingImage.getDrawable();
						ad.start();
						upgradeButton.setVisibility(View.INVISIBLE);
						loadingTextView.setVisibility(View.VISIBLE);
						loadingTextView.setText(getResources().getString(R.string.firmware_upgrade_new_text5));
						loadingTextView.setTextSize(15F);
						tipTextView.setVisibility(View.VISIBLE);
						startPolling();
					}
				}
			}, params);
	}

	/**
	 * Schedules a repeating task. The task only posts message 1 to the handler, so the network
	 * call and the view updates run on the main thread and not on the Timer's own thread.
	 */
	private void startPolling() {
		// Only one status request is in flight at a time; pollReady is reset when it answers.
		pollTask = new TimerTask() {
			@Override
			public void run() {
				if (pollReady) {
					pollReady = false;

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		};
		// stopPolling cancels the Timer and sets it to null, and a cancelled Timer cannot schedule
		// again. A new one is therefore created here.
		if (timer == null) {
			timer = new Timer();
		}

		// The first tick comes after 5 s, then one tick every 5 s. If a request takes 12 s, the
		// ticks at 10 s and 15 s find pollReady false and skip, and the next request goes out at
		// 20 s.
		timer.schedule(pollTask, 5000, 5000);
	}

	/**
	 * Cancels the current task and the whole Timer, then sets both fields to null so that
	 * startPolling can later build fresh ones.
	 */
	private void stopPolling() {
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The no-argument Handler is tied to the looper of the thread that creates the activity,
	 * normally the main thread. That lets handleMessage update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				queryUpgradeStatus();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the same getRomStatus request as fetchRomStatus. Its answer only refreshes the stored
	 * state and the current-version label, and ends polling on status 0.
	 */
	private void queryUpgradeStatus() {
		UserSession user = UserMemoryCache.getInstance().getUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("udid", udid);
		params.put("uid", user.getUid());
		params.put("token", user.getToken());

		RequestTemplate template = new RequestTemplate(this.getClass().getName());
		template.getForObject("https://api.devicecloud.example/ev/getRomStatus?udid={udid}&uid={uid}&token={token}",
			FirmwareUpgradeResponse.class, new DefaultHttpListener() {

				@Override
				protected void onResponseNormal(Object result) {
					handleStatusPoll((FirmwareUpgradeResponse) result);
				}

				protected void handleStatusPoll(FirmwareUpgradeResponse response) {
					// The flag is reset before the code check, so even a non-OK answer lets the
					// next tick send a request.
					pollReady = true;
					if (response != null && response.getCode().intValue() == HttpCodes.OK) {
						Log.i("FirmwareUpgradeActivity",
							"onResponseNormal: RecursiveFirmwareUpgradeStatus" + response.getUpdate_status());
						updateStatus = response.getUpdate_status();
						nowDesc = response.getNow_desc();
						romVersion = response.getRom_version();
						currentVersionLabel.setText(response.getRom_version());

						// Only status 0 stops polling and restores the check layout. Any other
						// value keeps the timer running and leaves the in-progress views as they
						// are.
						switch (response.getUpdate_status()) {
						case 0:
							stopPolling();
							tipTextView.setVisibility(View.INVISIBLE);
							loadingTextView.setText(getResources().getString(R.string.firmware_upgrade_new_text3));
							loadingTextView.setVisibility(View.INVISIBLE);
							loadingImage.clearAnimation();
							loadingImage.setVisibility(View.GONE);

							device.getRom().setUpdate_status(0);

							upgradeButton.setText(getResources().getString(
								R.string.setting_about_version_update_check));
							upgradeButton.setVisibility(View.VISIBLE);
							upgradeButton.setOnClickListener(FirmwareUpgradeActivity.this);
							newVersionText.setVisibility(View.VISIBLE);
							newVersionContent.setVisibility(View.INVISIBLE);

							break;
						default:
							break;
						}

					}
				}
			}, params);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer first, so that ticks no longer post messages that would start requests
		// for this destroyed activity.
		stopPolling();
		super.onDestroy();
	}
}
