/*
 * Dialog that counts down the time left on an offer from PromptActivityResponse and opens
 * BuyPackageDetailsActivity with the offer's detail fields as extras. The constructor inflates the
 * layout and starts a Timer. The timer thread subtracts 50 from remainMillis on each run and posts
 * hours and minutes to a Handler, which updates the text and, once the remainder is 0 or less,
 * hides the external close icon, dismisses the dialog and stops the timer. The close and details
 * actions only dismiss, so the timer keeps running until clearTimer is called or the countdown
 * ends.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.PromptActivityResponse;
import com.fentarex.niu.ui.myinsurance.buychasechannel.BuyPackageDetailsActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 险种活动对话框，倒计时显示活动剩余时间，可进入购买险种详情
 */
public class VehicleInsuranceDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView timeText;
	private PromptActivityResponse promptResponse;
	private long nowTime;
	private long expireTime;
	/**
	 * Starts as the response's expire value minus its now value, in the units the response uses.
	 */
	private long remainMillis;
	private Timer timer;
	/**
	 * An external view, hidden when the countdown ends.
	 */
	private ImageView closeIcon;

	public VehicleInsuranceDialog(Context context, int theme, PromptActivityResponse promptResponse, ImageView imageView) {
		super(context, theme);

		this.promptResponse = promptResponse;
		closeIcon = imageView;
		initLayout(context);
	}

	private void initLayout(Context context) {

		this.context = context;

		View contentView = LayoutInflater.from(context).inflate(R.layout.vehicle_insurance_dialog, null);

		initView(contentView);
		setContentView(contentView);
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * dialog, which lets the timer thread update views through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.i("VehicleInsuranceDialog", "handleMessage: ");
				// Dismisses and stops the timer, but still falls through to update the text with
				// this last value.
				if (0 >= remainMillis) {
					closeIcon.setVisibility(View.GONE);
					dismiss();
					timer.cancel();
					timer = null;
				}
				if (msg.arg1 > 0) {

					timeText.setText(msg.arg1 + "小时" + msg.arg2 + "分");

				} else {
					timeText.setText(msg.arg2 + "分");
				}
				break;
			}
		}
	};

	private void initView(View view) {
		ImageView btnClose = (ImageView) view.findViewById(R.id.iv_close);// 关闭
		btnClose.setOnClickListener(this);

		ImageView detail = (ImageView) view.findViewById(R.id.iv_start_pack_details);
		detail.setOnClickListener(this);

		timeText = (TextView) view.findViewById(R.id.tv_time);

		Log.i("VehicleInsuranceDialog", "initView: " + promptResponse.getNow_time() + "----" + promptResponse.getActivity_expire());

		nowTime = promptResponse.getNow_time();

		expireTime = promptResponse.getActivity_expire();

		remainMillis = expireTime - nowTime;

		if (timer != null) {
			// 关闭定时任务
			Log.i("VehicleInsuranceDialog", "initView: timer is run");
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				remainMillis = remainMillis - 50;
				Log.i("VehicleInsuranceDialog", "run: " + remainMillis);
				// Integer division: for example 7260 gives 2 hours and (7260/60)%60 = 1 minute,
				// which is shown as "2小时1分".
				int remain_hours = (int) (remainMillis / 60 / 60);
				int remain_minute = (int) (remainMillis / 60 % 60);
				Message message = new Message();
				message.what = 1;
				message.arg1 = remain_hours;
				message.arg2 = remain_minute;
				handler.sendMessage(message);
			}
		}, 0, 50000l);

	}

	public void clearTimer() {

		Log.i("VehicleInsuranceDialog", "clearTimer: ");
		// The null check makes a repeated call do nothing.
		if (timer != null) {
			// 关闭定时任务
			timer.cancel();
			timer = null;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.iv_start_pack_details:
			// 开启购买险种详情
			Intent intent = new Intent();
			intent.setClass(context, BuyPackageDetailsActivity.class);

			intent.putExtra("img", promptResponse.getDetail().getImg2());
			intent.putExtra("pack", promptResponse.getDetail().getPack());
			intent.putExtra("type", promptResponse.getDetail().getType());
			intent.putExtra("old_money", promptResponse.getDetail().getOld_money());
			intent.putExtra("money", promptResponse.getDetail().getMoney());
			intent.putExtra("activity_type", promptResponse.getDetail().getActivity_type());

			// Starts the activity from the dialog's context, then dismisses the dialog without
			// cancelling the timer.
			context.startActivity(intent);
			dismiss();
			break;
		}
	}
}
