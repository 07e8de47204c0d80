/*
 * Fetches a vehicle's GSM and GPS signal readings over HTTP, converts each one to a 0–12 bar
 * count, and shows them in a top-anchored dialog with coloured bars, a coloured label and a
 * last-update text. show() only sends the request, using the user id and token from
 * UserMemoryCache and the udid from the constructor. The dialog appears only from the success
 * callback, which stores the levels and times in fields, clears the cached view and calls
 * showDialog. showDialog creates the AlertDialog once, builds the content from those fields and
 * sizes the window. Dismissing the dialog asks MyVolley to cancel requests under the class's
 * simple name.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.EbikeSignalResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.UIHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 车辆信号对话框，显示GSM和GPS信号强度
 */
public class VehicleHealthDialog {

	/**
	 * Number of bar slots drawn per signal; a raw reading of exactly 120 maps to this count.
	 */
	public static final int SIGNAL_NUMS_FULL = 12;

	private Activity activity = null;
	private View contentView = null;
	private AlertDialog dialog;
	/**
	 * Optional; called after the close icon has dismissed the dialog.
	 */
	private OnClickListener closeListener;

	/**
	 * Both defaults are replaced in the constructor by the pixel values of 290dp and 60dp.
	 */
	private int dialogWidth = 400;
	private int dialogTop = 100;
	/**
	 * Bar counts produced by toSignalNums, where 0 means no signal; they persist across show()
	 * calls on the same instance.
	 */
	private int gpsLevel = 0;
	private int gsmLevel = 0;
	/**
	 * Server timestamps; when updateTime is null the update label gets an empty value.
	 */
	private Date updateTime = null;
	private Date nowTime = null;

	private String udid = null;

	public VehicleHealthDialog(Activity ac, String udid) {

		activity = ac;

		dialogWidth = UIHelper.convertDpToPxInt(activity, 290);// dp
		dialogTop = UIHelper.convertDpToPxInt(activity, 60);// dp

		this.udid = udid;
	}

	/**
	 * 设置关闭按钮点击事件
	 * 
	 * @param listener
	 */
	public void setOnCloseListener(OnClickListener listener) {

		closeListener = listener;
	}

	public void show() {

		UserMemoryCache userCache = UserMemoryCache.getInstance();

		// Keys match the {uid}, {token} and {udid} placeholders in the request URL.
		HashMap<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("uid", userCache.getUid());
		requestBody.put("token", userCache.getToken());
		requestBody.put("udid", udid);

		String url = "https://api.ebike-service.example/ebike/signal?uid={uid}&token={token}&udid={udid}";
		// The request is tagged with the fully qualified class name.
		RequestTemplate requestTemplate = new RequestTemplate(VehicleHealthDialog.class.getName());


		// Nothing is displayed until onResponseNormal runs; the dialog is built only from a normal
		// response.
		requestTemplate.getForObject(url, EbikeSignalResponse.class, new DefaultHttpListener(activity) {

			@Override
			protected void onResponseNormal(Object result) {

				applyResponse((EbikeSignalResponse) result);
			}

			protected void applyResponse(EbikeSignalResponse result) {

				// A missing time leaves the value from any earlier response unchanged.
				if (result.getTime() != null) {
					updateTime = DataFormat.toDate(result.getTime());
				}

				if (result.getNowtime() != null) {

					nowTime = DataFormat.toDate(result.getNowtime());
				}

				// A null reading becomes 0 bars.
				gsmLevel = toSignalNums(result.getGsm());
				gpsLevel = toSignalNums(result.getGps());

				// Dropping the old view makes showDialog build one from these values.
				contentView = null;
				VehicleHealthDialog.this.showDialog();
			}
		}, requestBody);

	}

	/**
	 * Maps a raw reading to bars as value × 12 / 120, rounded half up: for example 66 becomes 6.6
	 * and then 7, and 30 becomes 3. Null or 0 gives 0, and readings above 120 give counts above
	 * 12.
	 */
	private int toSignalNums(Integer value) {

		int numbers = 0;

		if (value != null && value != 0) {

			// An exact maximum returns 12 directly, without the float step.
			if (value == 120) {
				numbers = SIGNAL_NUMS_FULL;
			} else {

				float flv = ((float) value / 120.0f) * 12.0f;
				BigDecimal b = new BigDecimal(flv);

				// Dividing by 1 with scale 0 and HALF_UP rounds to the nearest integer.
				numbers = (int) b.divide(new BigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP).floatValue();

			}
		}

		return numbers;
	}

	private void showDialog() {

		createDialog();
		if (contentView == null) {
			// Built once per response.
			contentView = buildContentView(dialog);
		}

		// The listener is replaced on every showDialog call.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 关闭dialog时关闭网络请求

				MyVolley.cancelAllRequest(VehicleHealthDialog.class.getSimpleName());
			}

		});

		dialog.show();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		// Always top-anchored and horizontally centred, with y equal to dialogTop pixels from the
		// top edge.
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		params.width = dialogWidth;
		params.y = dialogTop;

		dialog.onWindowAttributesChanged(params);
		window.setAttributes(params);

		// A transparent background so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setContentView(contentView);
	}

	private Dialog createDialog() {

		if (dialog == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(true);
			dialog = builder.create();
		}

		return dialog;
	}

	private View buildContentView(final AlertDialog dialog) {

		View dialogView = View.inflate(activity, R.layout.vehicle_health_dialog, null);

		ImageView ivClose = (ImageView) dialogView.findViewById(R.id.vehicle_health_dialog_btnClose);
		// The dialog is dismissed before the optional close listener runs.
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (closeListener != null) {
					closeListener.onClick(v, dialog);
				}
			}
		});

		TextView tvUpdateTime = (TextView) dialogView.findViewById(R.id.vehicle_health_dialog_tvUpdateTime);
		String strTemp = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdfs = new SimpleDateFormat(strTemp);
		if (updateTime == null) {
			tvUpdateTime.setText(activity.getString(R.string.vehicle_signal_update_time, ""));
		} else {
			// The relative text comes from DataFormat.formatLastTime using the server's current
			// time and the update time.
			String responseTime = DataFormat.formatLastTime(nowTime, updateTime);
			tvUpdateTime.setText(activity.getString(R.string.vehicle_signal_update_time, responseTime));
		}

		TextView tvGsm = (TextView) dialogView.findViewById(R.id.vehicle_health_dialog_tvGsm);
		LinearLayout llGsmSignalNums = (LinearLayout) dialogView.findViewById(R.id.vehicle_health_dialog_llGsmSignalNums);
		fillSignalBars(llGsmSignalNums, gsmLevel);
		// Label colours use three tiers: 1 bar uses the error colour, 2–3 the weak colour and 4 or
		// more the normal colour. The text from getSignalTextRes uses different cut-offs, so a
		// level of 4 gets the normal colour with the weak label.
		if (gsmLevel == 0) {
			// 无信号
			tvGsm.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_none));
			tvGsm.setText(activity.getString(R.string.vehicle_signal_none));
		} else {
			if (gsmLevel <= 1) {
				tvGsm.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_error));
			} else if (gsmLevel <= 3) {
				tvGsm.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_weaks));
			} else {
				tvGsm.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_yes));
			}
			tvGsm.setText(activity.getString(getSignalTextRes(gsmLevel)));
		}

		TextView tvGps = (TextView) dialogView.findViewById(R.id.vehicle_health_dialog_tvGps);
		LinearLayout llGpsSignalNums = (LinearLayout) dialogView.findViewById(R.id.vehicle_health_dialog_llGpsSignalNums);
		// The GPS section follows the same colour and text rules as the GSM section above.
		fillSignalBars(llGpsSignalNums, gpsLevel);
		if (gpsLevel == 0) {
			// 无信号
			tvGps.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_none));
			tvGps.setText(activity.getString(R.string.vehicle_signal_none));
		} else {
			if (gpsLevel <= 1) {
				tvGps.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_error));
			} else if (gpsLevel <= 3) {
				tvGps.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_weaks));
			} else {
				tvGps.setTextColor(ContextCompat.getColor(activity, R.color.signal_color_yes));
			}
			tvGps.setText(activity.getString(getSignalTextRes(gpsLevel)));
		}

		return dialogView;
	}

	/**
	 * Adds a 3×15dp bar followed by an equally sized transparent spacer for each of 12 slots. The
	 * first numbers bars use the tier drawable (≤1 error, ≤3 weak, else yes) and the rest use
	 * signal_no_shape. For example, 5 gives 5 yes bars and 7 no bars, which is 24 child views. A
	 * count of 0 or less draws all 12 slots with signal_none_shape.
	 */
	private void fillSignalBars(LinearLayout warpper, int numbers) {

		ViewGroup.LayoutParams params = null;
		View signalBar = null;
		View spaceView = null;

		// Clears earlier children so repeated fills do not stack bars.
		warpper.removeAllViews();

		int w = UIHelper.convertDpToPxInt(activity, 3);
		int h = UIHelper.convertDpToPxInt(activity, 15);

		if (numbers <= 0) {
			for (int i = 0; i < SIGNAL_NUMS_FULL; i++) {
				signalBar = new View(activity);
				params = new ViewGroup.LayoutParams(w, h);
				signalBar.setLayoutParams(params);
				signalBar.setBackgroundResource(R.drawable.signal_none_shape);

				spaceView = new View(activity);
				params = new ViewGroup.LayoutParams(w, h);
				spaceView.setLayoutParams(params);
				spaceView.setBackgroundResource(R.color.transparent);

				warpper.addView(signalBar);
				warpper.addView(spaceView);
			}
		} else {

			if (numbers <= 1) {
				for (int i = 0; i < numbers; i++) {
					signalBar = new View(activity);
					params = new ViewGroup.LayoutParams(w, h);
					signalBar.setLayoutParams(params);
					signalBar.setBackgroundResource(R.drawable.signal_error_shape);

					spaceView = new View(activity);
					params = new ViewGroup.LayoutParams(w, h);
					spaceView.setLayoutParams(params);
					spaceView.setBackgroundResource(R.color.transparent);

					warpper.addView(signalBar);
					warpper.addView(spaceView);
				}
			} else if (numbers <= 3) {
				for (int i = 0; i < numbers; i++) {
					signalBar = new View(activity);
					params = new ViewGroup.LayoutParams(w, h);
					signalBar.setLayoutParams(params);
					signalBar.setBackgroundResource(R.drawable.signal_weak_shape);

					spaceView = new View(activity);
					params = new ViewGroup.LayoutParams(w, h);
					spaceView.setLayoutParams(params);
					spaceView.setBackgroundResource(R.color.transparent);

					warpper.addView(signalBar);
					warpper.addView(spaceView);
				}
			} else {
				for (int i = 0; i < numbers; i++) {
					signalBar = new View(activity);
					params = new ViewGroup.LayoutParams(w, h);
					signalBar.setLayoutParams(params);
					signalBar.setBackgroundResource(R.drawable.signal_yes_shape);

					spaceView = new View(activity);
					params = new ViewGroup.LayoutParams(w, h);
					spaceView.setLayoutParams(params);
					spaceView.setBackgroundResource(R.color.transparent);

					warpper.addView(signalBar);
					warpper.addView(spaceView);
				}
			}

			// Pads with empty bars up to 12; no padding is added when numbers is 12 or more.
			for (int i = numbers; i < SIGNAL_NUMS_FULL; i++) {
				signalBar = new View(activity);
				params = new ViewGroup.LayoutParams(w, h);
				signalBar.setLayoutParams(params);
				signalBar.setBackgroundResource(R.drawable.signal_no_shape);

				spaceView = new View(activity);
				params = new ViewGroup.LayoutParams(w, h);
				spaceView.setLayoutParams(params);
				spaceView.setBackgroundResource(R.color.transparent);

				warpper.addView(signalBar);
				warpper.addView(spaceView);
			}
		}

	}

	/**
	 * Text tiers: 0 or less is none, 1 is bad, 2–5 is weak, 6–10 is fine, and above 10 is good.
	 */
	private int getSignalTextRes(int numbers) {
		int resId = R.string.vehicle_signal_none;

		if (numbers <= 0) {
			resId = R.string.vehicle_signal_none;
		} else if (numbers <= 1) {
			resId = R.string.vehicle_signal_bad;
		} else if (numbers <= 5) {
			resId = R.string.vehicle_signal_weak;
		} else if (numbers <= 10) {
			resId = R.string.vehicle_signal_fine;
		} else {
			resId = R.string.vehicle_signal_good;
		}

		return resId;
	}

	/**
	 * 响应点击事件的接口
	 */
	public interface OnClickListener {
		/**
		 * 点击按钮调用的接口,dialog
		 * 
		 * @param btn
		 *            点击的按钮实例
		 * @param dialog
		 *            当前对话框，处理隐藏等操作
		 */
		public void onClick(View btn, DialogInterface dialog);
	}
}
