/*
 * Lets the user switch a vehicle between gears 1 to 3 and confirms the change with the server. A
 * tap records the old gear, repaints the buttons and calls setGear. An OK reply starts a timer
 * that queries the current gear every 3 seconds until it matches or the 30 second limit passes.
 * Any failure or timeout puts the old gear back through revertGear. The click handler, the network
 * callbacks and the timer thread share the requesting flag, the loading dialog and currentGear.
 */
package com.fentarex.niu.shenzhou;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.GearResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.UIHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedModeActivity extends CommonActivity implements
		View.OnClickListener {
	/**
	 * udid and gear come from the launching Intent. gear keeps the starting value, while
	 * currentGear tracks the gear being requested.
	 */
	private String udid;
	private int gear;
	private Button gear3Button;
	private Button gear2Button;
	private Button gear1Button;
	private Timer timer;
	private TimerTask timerTask;
	private int currentGear;
	private Dialog loadingDialog;
	/**
	 * Set true in setGear and cleared on success, failure or timeout. The dialog's dismiss
	 * listener reads it to decide whether to close the screen.
	 */
	private boolean requesting;
	/**
	 * The gear to restore if a change fails. It is captured at each tap before currentGear
	 * changes.
	 */
	private int previousGear;
	private final int timeoutMillis = 30 * 1000;
	/**
	 * Starts at -3000 because the first timer run fires at once and adds 3000, making that run
	 * count as 0. Runs then read 0, 3000, ... 27000 and query the gear. The 11th run, at about 30
	 * s, reaches 30000 and times out.
	 */
	private int elapsedMillis = -3000;

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the activity,
	 * the main thread. The timer thread sends it message 1 so that the toast and the button
	 * repaint run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is posted only by the polling timeout in startPolling.
			case 1:
				requesting = false;
				Toast.makeText(SpeedModeActivity.this, "设置失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				revertGear();
				break;
			}
		};
	};

	public SpeedModeActivity() {
		super("SpeedModeActivity", R.string.speed_mode_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_mode_activity);
		initViews();
		highlightGear();
	}

	private void initViews() {
		Intent intent = getIntent();
		// With no "gear" extra the value is 0. Then highlightGear marks no button, and a tap on
		// any button counts as a change.
		gear = intent.getIntExtra("gear", 0);
		udid = intent.getStringExtra("udid");

		currentGear = gear;
		gear3Button = (Button) findViewById(R.id.btn_speed_3);
		gear2Button = (Button) findViewById(R.id.btn_speed_2);
		gear1Button = (Button) findViewById(R.id.btn_speed_1);
		gear3Button.setOnClickListener(this);
		gear2Button.setOnClickListener(this);
		gear1Button.setOnClickListener(this);
	}

	/**
	 * Only paints the selected button, and only for the starting gear. The other two keep their
	 * layout background.
	 */
	private void highlightGear() {
		switch (gear) {
		case 1:
			gear1Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
			break;
		case 2:
			gear2Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
			break;
		case 3:
			gear3Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
			break;
		}
	}

	/**
	 * Sends currentGear, which the click handler has already set. Success and non-success replies
	 * both go through handleSetGearResponse, so any code other than HttpCodes.OK counts as
	 * failure.
	 */
	private void setGear() {
		requesting = true;
		showLoadingDialog();
		UserSession user = UserMemoryCache.getInstance().getUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("gear", "" + currentGear);
		params.put("udid", udid);
		params.put("uid", user.getUid());
		params.put("token", user.getToken());
		// The URL placeholders are named after the map keys put above.
		new RequestTemplate(getClass().getName()).getForObject(
				"https://api.gearservice.example/home/setGear?gear={gear}&udid={udid}&uid={uid}&token={token}",
						BaseResponse.class, new DefaultHttpListener(this) {

							@Override
							protected void onResponseNormal(Object response) {
								BaseResponse baseResponse = (BaseResponse) response;
								handleSetGearResponse(baseResponse);
							}

							@Override
							protected void onResponseUnnormal(Object response) {
								super.onResponseUnnormal(response);
								handleSetGearResponse((BaseResponse) response);
							}


							protected void handleSetGearResponse(
									BaseResponse response) {
								if (response.getCode().intValue() == HttpCodes.OK) {
									// The loading dialog stays up and requesting stays true while
									// polling; they are cleared when a query confirms the gear or
									// the timer runs out.
									startPolling();
								} else {
									requesting = false;
									Toast.makeText(SpeedModeActivity.this,
											"设置失败，请稍后重试", Toast.LENGTH_SHORT)
											.show();
									dismissLoadingDialog();
									revertGear();
								}

							}

							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								requesting = false;
								Toast.makeText(SpeedModeActivity.this,
										"设置失败，请稍后重试", Toast.LENGTH_SHORT)
										.show();
								dismissLoadingDialog();
								revertGear();
							}

						}, params);
	}

	private void startPolling() {

		// Cancels any earlier timer first, so a repeated call never leaves two pollers running.
		stopPolling();
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread, not the UI thread; the toast and the revert are
				// passed to handler for that reason.
				elapsedMillis = elapsedMillis + 3000;
				if (elapsedMillis >= timeoutMillis) {
					stopPolling();
					// requesting is cleared before the dialog is dismissed, so the dismiss
					// listener does not finish the activity on a timeout.
					requesting = false;
					dismissLoadingDialog();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					Log.i("SpeedModeActivity",
							"run: startTimer return" + elapsedMillis);
					return;
				}
				queryGear();
			}

		};
		// No initial delay, then a run every 3000 ms, matching the step added to elapsedMillis.
		timer.schedule(timerTask, 0, 3000);
	}

	/**
	 * Cancels and nulls both, so calling this again, or before any polling has started, does
	 * nothing.
	 */
	private void stopPolling() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void queryGear() {

		UserSession user = UserMemoryCache.getInstance().getUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("gear", "" + currentGear);
		params.put("udid", udid);
		params.put("uid", user.getUid());
		params.put("token", user.getToken());
		new RequestTemplate(getClass().getName()).getForObject(
				"https://api.gearservice.example/home/gear?udid={udid}&uid={uid}&token={token}",
				GearResponse.class, new DefaultHttpListener() {

					@Override
					protected void onResponseNormal(Object response) {
						GearResponse gearResponse = (GearResponse) response;
						handleGearResponse(gearResponse);
					}

					protected void handleGearResponse(GearResponse response) {
						// Replies that arrive after the activity has started finishing are
						// ignored.
						if (!SpeedModeActivity.this.isFinishing()) {
							Log.i("SpeedModeActivity", "onResponseNormal:``` "
									+ response.getGear());
							// Only a match ends polling. A different gear leaves the timer
							// running, so it queries again or eventually times out.
							if (response.getGear() == currentGear) {
								requesting = false;
								Toast.makeText(SpeedModeActivity.this, "设置成功",
										Toast.LENGTH_SHORT).show();
								stopPolling();
								dismissLoadingDialog();
							}
					}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed query is left to the default error handling; polling carries on
						// until a match or the timeout.
						super.onErrorResponse(error);
					}

				}, params);
	}

	/**
	 * Restores previousGear and repaints all three buttons. If previousGear is 0 (no "gear"
	 * extra), no branch matches and the backgrounds stay as they were.
	 */
	private void revertGear() {
		currentGear = previousGear;
		if (currentGear == 1) {
			gear1Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
			gear2Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
			gear3Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
		} else if (currentGear == 2) {
			gear2Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
			gear1Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
			gear3Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
		} else if (currentGear == 3) {
			gear3Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
			gear1Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
			gear2Button
					.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);

		}
	}

	/**
	 * 显示加载对话框
	 */
	private void showLoadingDialog() {
		// Each call builds a new dialog and replaces the reference, so dismissLoadingDialog only
		// reaches the latest one.
		loadingDialog = UIHelper.showCommonLoadingDiaLog(this,
				null, false);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A dismissal while a request is still pending closes the screen. The success,
				// failure and timeout paths clear requesting first, so their own dismissals do
				// not.
				if (requesting) {
					finish();
				}
			}
		});
	}

	/**
	 * 关闭加载对话框
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so it does not keep querying once the activity is gone.
		stopPolling();
	}

	@Override
	public void onClick(View v) {
		// Without a network the tap changes nothing, and previousGear keeps its earlier value.
		if (!Networks.getInstance().isNetConnected()) {
			Toast.makeText(this, R.string.care_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Captured before the switch, so revertGear can restore the gear that was active when the
		// tap happened.
		previousGear = currentGear;
		switch (v.getId()) {
		case R.id.btn_speed_3:
			// Tapping the gear already in currentGear sends no request.
			if (currentGear != 3) {
				// Resets the timeout count for each new attempt, so polling gets its full 30 s
				// window.
				elapsedMillis = -3000;
				currentGear = 3;
				setGear();
				gear3Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
				gear1Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
				gear2Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
			}
			break;
		case R.id.btn_speed_2:
			if (currentGear != 2) {
				elapsedMillis = -3000;
				currentGear = 2;
				setGear();
				gear2Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
				gear1Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
				gear3Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
			}
			break;
		case R.id.btn_speed_1:
			if (currentGear != 1) {
				elapsedMillis = -3000;
				currentGear = 1;
				setGear();
				gear1Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_true_image);
				gear2Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
				gear3Button
						.setBackgroundResource(R.drawable.shen_zhou_speed_btn_false_image);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
