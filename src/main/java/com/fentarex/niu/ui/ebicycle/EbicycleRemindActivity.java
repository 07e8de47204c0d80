/*
 * Lets the user switch four reminders for one vehicle on or off, each bound to a checkbox.
 * loadSettings first shows the values passed in the intent, then replaces them with the server's
 * values, and only then attaches the shared change listener, so those changes made by code send
 * nothing. Each user toggle disables its box and sends the new value. On failure the box is set
 * back with a per-reminder busy flag raised, so the revert is not sent as a new request.
 */
package com.fentarex.niu.ui.ebicycle;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.EbicycleIntelligentObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.CommonActivity;

import java.util.HashMap;

public class EbicycleRemindActivity extends CommonActivity {

	private static final String TAG = EbicycleRemindActivity.class.getSimpleName();

	/**
	 * Carries the power reminder request; the other three reminders go through RequestTemplate
	 * directly.
	 */
	private EbicycleDataRequest dataRequest;

	private String udid;

	/**
	 * Raised only while code reverts a failed change; the change listener skips any box whose flag
	 * is set.
	 */
	private boolean powerOffBusy;
	private boolean forgetLockBusy;
	private boolean tripFinishBusy;
	private boolean abnormalMoveBusy;

	public EbicycleRemindActivity() {
		super(TAG, R.string.eb_remind_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ebicycle_remind_activity);

		dataRequest = new EbicycleDataRequest(this, EbicycleRemindActivity.class);
		loadSettings();
	}

	/**
	 * Routes each box by view id. A box whose busy flag is set is ignored, which keeps the revert
	 * after a failed request from sending a second request.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
			switch (compoundButton.getId()) {
			case R.id.eb_power_off_cb:
				if(!powerOffBusy)
				{
					// Disabled until the response arrives, so the user cannot queue a second
					// change for the same reminder.
					compoundButton.setEnabled(false);
					final CompoundButton button = compoundButton;
					final DataRequestListener<BaseResponse> listener = new DataRequestListener<BaseResponse>() {
						@Override
						public void onSuccessResponse(BaseResponse response, int requestId) {
							if(b)
							{
								//todo:单车断电提醒打开成功
							}
							else
							{
								//todo:单车断电提醒关闭成功
							}
							button.setEnabled(true);
						}

						@Override
						public boolean onErrorResponse(DataRequestException error, int requestId) {
							// Reverts the box to its value before the toggle; the busy flag makes
							// the listener skip this change.
							powerOffBusy = true;
							button.setChecked(!b);
							powerOffBusy=false;
							if(b)
							{
								//todo:操作失败，单车断电提醒打开失败
							}
							else
							{
								//todo:操作失败，单车断电提醒关闭失败
							}
							button.setEnabled(true);
							return false;
						}
					};

					// The new value is sent as 1 for on and 0 for off.
					dataRequest.openOrClosePowerRemind(udid, b?"1":"0", listener);
				}
				break;
			case R.id.eb_forget_lock_cb:
				if(!forgetLockBusy)
					setForgetLockRemind(compoundButton,b);
				break;
			case R.id.eb_abnormal_move_cb:
				if(!abnormalMoveBusy)
					setAbnormalMoveRemind(compoundButton,b);
				break;
			case R.id.eb_trip_finish_cb:
				if(!tripFinishBusy)
					setTripFinishRemind(compoundButton,b);
				break;
			default:
				break;
			}
		}
	};

	private void loadSettings() {
		final CheckBox powerOffBox = (CheckBox) findViewById(R.id.eb_power_off_cb);
		final CheckBox forgetLockBox = (CheckBox) findViewById(R.id.eb_forget_lock_cb);
		final CheckBox tripFinishBox = (CheckBox) findViewById(R.id.eb_trip_finish_cb);
		final CheckBox abnormalMoveBox = (CheckBox) findViewById(R.id.eb_abnormal_move_cb);

		// Intent int extras preset the boxes, with 1 meaning on. A missing extra leaves the box as
		// laid out, and any other value unchecks it.
		udid = getIntent().getStringExtra("udid");
		if(getIntent().hasExtra("guard"))
		{
			powerOffBox.setChecked(getIntent().getIntExtra("guard", 0)==1);
		}
		if(getIntent().hasExtra("remind"))
		{
			forgetLockBox.setChecked(getIntent().getIntExtra("remind", 0)==1);
		}
		if(getIntent().hasExtra("notice"))
		{
			tripFinishBox.setChecked(getIntent().getIntExtra("notice", 0)==1);
		}
		if(getIntent().hasExtra("abmove"))
		{
			abnormalMoveBox.setChecked(getIntent().getIntExtra("abmove", 0)==1);
		}
				
		UserMemoryCache userCache = UserMemoryCache.getInstance();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("udid",udid);
		map.put("uid",userCache.getUid());
		map.put("token",userCache.getToken());
		// Server values override the intent values: a null or non-1 field unchecks its box, and a
		// response without data keeps the intent values.
		newRequestTemplate().getForObject("https://api.ebike.example/ev/info?token={token}&udid={udid}&uid={uid}",
				EbicycleIntelligentObject.class, new DefaultHttpListener(this) {
			@Override
			protected void onResponseNormal(Object response) {
				handleInfoResponse((EbicycleIntelligentObject)response);
			}

			protected void handleInfoResponse(EbicycleIntelligentObject ebicycleIntelligentObject){
				super.onResponseNormal(ebicycleIntelligentObject);
				EbicycleIntelligentObject.EbicycleIntelligentInner data = ebicycleIntelligentObject.getData();
				if(data!=null)
				{
					if(data.getGuard()!=null && data.getGuard().intValue()==1)
						powerOffBox.setChecked(true);
					else 
						powerOffBox.setChecked(false);
					
					if(data.getRemind()!=null && data.getRemind().intValue()==1)
						forgetLockBox.setChecked(true);
					else 
						forgetLockBox.setChecked(false);
					
					if(data.getNotice()!=null && data.getNotice().intValue()==1)
						tripFinishBox.setChecked(true);
					else 
						tripFinishBox.setChecked(false);
					
					if(data.getAbmove()!=null && data.getAbmove().intValue()==1)
					{
						abnormalMoveBox.setChecked(true);
					}
					else 
						abnormalMoveBox.setChecked(false);
				}
				
				// Attached only after the server values are applied, so the setChecked calls above
				// send no requests. Until this response arrives, the boxes are not wired to any
				// request.
				powerOffBox.setOnCheckedChangeListener(checkedListener);
				forgetLockBox.setOnCheckedChangeListener(checkedListener);
				tripFinishBox.setOnCheckedChangeListener(checkedListener);
				abnormalMoveBox.setOnCheckedChangeListener(checkedListener);
			}
		}, map);
	}

	/**
	 * Sends the forget-lock reminder flag as remind=1 or 0. On a failed finish the box is reverted
	 * with forgetLockBusy raised so the revert is ignored; either way the box is enabled again.
	 */
	private void setForgetLockRemind(CompoundButton compoundButton,boolean b) {
		compoundButton.setEnabled(false);
		final CompoundButton button = compoundButton;
		final boolean isChecked = b;
		UserMemoryCache userCache = UserMemoryCache.getInstance();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("udid",udid);
		map.put("uid",userCache.getUid());
		map.put("token",userCache.getToken());
		map.put("remind",b?"1":"0");
		DefaultHttpListener<BaseResponse> defaultHttpListener = new DefaultHttpListener<BaseResponse>(this) {
			@Override
			public void onFinish(BaseResponse response, boolean success) {
				if (!success) {
					forgetLockBusy = true;
					button.setChecked(!isChecked);
					forgetLockBusy=false;
				}
				button.setEnabled(true);
			}
		};
		newRequestTemplate().getForObject("https://api.ebike.example/ev/forget?token={token}&udid={udid}&uid={uid}&remind={remind}",
				BaseResponse.class, defaultHttpListener, map);
	}

	/**
	 * Same flow as setForgetLockRemind, sending the abmove parameter and guarding the revert with
	 * abnormalMoveBusy.
	 */
	private void setAbnormalMoveRemind(CompoundButton compoundButton,boolean b) {
		compoundButton.setEnabled(false);
		final CompoundButton button = compoundButton;
		final boolean isChecked = b;
		UserMemoryCache userCache = UserMemoryCache.getInstance();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("udid",udid);
		map.put("uid",userCache.getUid());
		map.put("token",userCache.getToken());
		map.put("abmove",b?"1":"0");
		DefaultHttpListener<BaseResponse> defaultHttpListener = new DefaultHttpListener<BaseResponse>(this) {
			@Override
			public void onFinish(BaseResponse response, boolean success) {
				if (!success) {
					abnormalMoveBusy=true;
					button.setChecked(!isChecked);
					abnormalMoveBusy=false;
				}
				button.setEnabled(true);
			}
		};
		newRequestTemplate().getForObject("https://api.ebike.example/ev/abmove?token={token}&udid={udid}&uid={uid}&abmove={abmove}",
				BaseResponse.class, defaultHttpListener, map);
	}
	
	/**
	 * Same flow as setForgetLockRemind, sending the notice parameter and guarding the revert with
	 * tripFinishBusy.
	 */
	private void setTripFinishRemind(CompoundButton compoundButton,boolean b) {
		compoundButton.setEnabled(false);
		final CompoundButton button = compoundButton;
		final boolean isChecked = b;
		UserMemoryCache userCache = UserMemoryCache.getInstance();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("udid",udid);
		map.put("uid",userCache.getUid());
		map.put("token",userCache.getToken());
		map.put("notice",b?"1":"0");
		DefaultHttpListener<BaseResponse> defaultHttpListener = new DefaultHttpListener<BaseResponse>(this) {
			@Override
			public void onFinish(BaseResponse response, boolean success) {
				if (!success) {
					tripFinishBusy = true;
					button.setChecked(!isChecked);
					tripFinishBusy=false;
				}
				button.setEnabled(true);
			}
		};
		newRequestTemplate().getForObject("https://api.ebike.example/ev/notice?token={token}&udid={udid}&uid={uid}&notice={notice}",
				BaseResponse.class, defaultHttpListener, map);
	}
}
