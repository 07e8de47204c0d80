/*
 * Shows a bottom popup whose slide switch sends a lock or close request for one device and plays a
 * rotating progress animation until the result arrives. Sliding the switch stores the operation
 * code (10 or 20), starts the request and starts the matching animation group. A finish broadcast
 * records the result and fast-plays the rest of that animation, and its finish listener then
 * redraws the state and re-enables the switch. The executing flag stays set after the popup is
 * dismissed, so reopening it resumes the animation instead of resetting it; destroy() stops the
 * request and unregisters the receiver.
 */
package com.fentarex.niu.ui.ebicycle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.EbicycleIntelligentObject;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.data.EbicycleLockDataRequest;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

public class EbicycleLockWindow extends PopupWindow { 
	private static final String logTag = EbicycleLockWindow.class.getSimpleName();
	
	private Context context;
		
	private String deviceId = null;
	/**
	 * State code drawn by updateState when the popup opens idle; 10 and 20 are the only values it
	 * draws.
	 */
	private Integer lockState = null;
		
	/**
	 * Code of the request in flight: 10 plays lockAnimation, 20 plays closeAnimation. It stays
	 * null until the first slide, and finish broadcasts are ignored until then.
	 */
	private Integer operation = null;
	/**
	 * Shown as a long toast when an animation finishes after a failed result; it is cleared on
	 * success.
	 */
	private String errorMsg = null;
	/**
	 * Limits the offline toast in the slide listener to one per 2000 ms.
	 */
	private long lastToastTime = 0;
	
	/**
	 * 是否正在执行操作，用于在中断动画后，恢复动画
	 */
	private boolean executing = false;
	/**
	 * Null while a request is waiting; the finish listeners restore the switch only once this is
	 * set.
	 */
	private Boolean operationResult = null;
	
	private View contentView = null;
	EbSwitchButton slideButton = null;
	private BroadcastReceiver receiver = null;
	
	/**
	 * Kept in a field so it can be detached and reattached around programmatic setChecked calls,
	 * which would otherwise start a new request.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = null;
	
	private RotateAnimationGroup lockAnimation = new RotateAnimationGroup();
	private RotateAnimationGroup closeAnimation = new RotateAnimationGroup();
			
	private EbicycleLockDataRequest dataRequest = new EbicycleLockDataRequest();
	
	@SuppressWarnings("deprecation")
	public EbicycleLockWindow(Context context) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.ebicycle_bottom_popwindow, null);
		setContentView(contentView);
		
		slideButton = (EbSwitchButton)contentView.findViewById(R.id.ebicycle_btnSlide);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		
		setAnimationStyle(R.style.PopupMenu_Care);
		update();
		setBackgroundDrawable(new ColorDrawable(0));
			
		setupAnimations();
		
		checkedListener = createCheckedListener();
		registerReceiver2();
	}
	
	/**
	 * lockState is not replaced while a request runs, so a refresh in that time cannot overwrite
	 * the state that the finish broadcast will set.
	 */
	public void setData(String deviceId, Integer lockState) {
		this.deviceId = deviceId;		
		if (!executing) {
			this.lockState = lockState;
		}
	}
	
	public boolean isExcuting() {
		return executing;
	}
		
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// A request is still running, so the switch stays disabled and the animation for its
		// operation continues.
		if (executing) {
			Logger.debug(logTag, "showAtLocation, 上次操作正在执行，恢复动画");
			slideButton.setEnabled(false);
			if (operation.intValue() == 10) {
				lockAnimation.continuePlay();
			} 
			else if (operation.intValue() == 20) {
				closeAnimation.continuePlay();
			}
		}
		else {
			Logger.debug(logTag, "showAtLocation, 上次操作执行完毕，初始化状态");
			
			lockAnimation.clear();
			closeAnimation.clear();
			
			// Detached so the setChecked inside updateState does not fire a request.
			slideButton.setOnCheckedChangeListener(null);
			updateState(lockState);
			slideButton.setOnCheckedChangeListener(checkedListener);
			slideButton.setEnabled(true);
		}
		
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Stops the pending request and unregisters the receiver so no finish broadcast reaches this
	 * window after teardown.
	 */
	public void destroy() {
		if (dataRequest != null) {
			dataRequest.stop();
		}
		
		unregisterReceiver2();

		
		if (lockAnimation != null) {
			lockAnimation.clear();
		}
		
		if (closeAnimation != null) {
			closeAnimation.clear();
		}
	}
	
	@SuppressLint("NewApi") 
	private void updateState(int state) {
		View isOpenLayout = contentView.findViewById(R.id.ebicycle_isopen_ll);
		View closeLayout = contentView.findViewById(R.id.eb_llClose);
		
		isOpenLayout.setVisibility(View.GONE);
		closeLayout.setVisibility(View.GONE);

		final TextView lostText = (TextView)contentView.findViewById(R.id.ebicycle_lost_tv);
		final TextView slideText = (TextView)contentView.findViewById(R.id.ebicycle_tvSlide);
		TextView stateText = (TextView)contentView.findViewById(R.id.ebicycle_slide_tvState);
		final EbSwitchButton slideButton = (EbSwitchButton)contentView.findViewById(R.id.ebicycle_btnSlide);
		
		if (state == 10) {
			slideText.setVisibility(View.VISIBLE);
			slideText.setText(context.getString(R.string.eb_slide_close));
			slideText.setTextColor(context.getResources().getColor(R.color.white));

			lostText.setText(context.getString(R.string.eb_open_lost_title));
			
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.eb_open));
			
			slideButton.setChecked(false);
        } else if (state == 20) {
        	slideText.setVisibility(View.VISIBLE);
        	slideText.setText(context.getString(R.string.eb_slide_open));
        	slideText.setTextColor(context.getResources().getColor(R.color.care_light_text_color));
        	
    	    lostText.setText(context.getString(R.string.eb_close_lost_title));
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.eb_close));
			
			slideButton.setChecked(true);
        }

		slideButton.setOnSlideListener(new EbSwitchButton.OnSlideListener() {
			@Override
			public void onSlide(boolean isAfterOpen) {
				if (slideButton.isEnabled()) {
					// When offline and the last toast is older than 2000 ms, it shows a toast.
					// Otherwise the hint text is toggled, which also happens offline while
					// throttled: with the last toast at 1000 ms, a slide at 2500 ms gives 1500 and
					// takes the else branch.
					if (!Networks.getInstance().isNetConnected() && System.currentTimeMillis() - lastToastTime > 2000) {
						ToastCompat.makeText(context, R.string.care_network_error, Toast.LENGTH_SHORT).show();
						lastToastTime = System.currentTimeMillis();
					} else {
						if (isAfterOpen) {
							slideText.setVisibility(View.GONE);
						} else {
							slideText.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Builds the two animation groups over views already in the layout. The three-item group runs
	 * for operation 10 and the one-item group for operation 20.
	 */
	private void setupAnimations(){
		final TextView slideText = (TextView)contentView.findViewById(R.id.ebicycle_tvSlide);
		
		// 上锁动画项
		RotateAnimationGroup.Item items[] = new RotateAnimationGroup.Item[3];

		items[0] = new RotateAnimationGroup.Item();
		items[0].setWrapperView(contentView.findViewById(R.id.eb_llLock));
		items[0].setAnimView(contentView.findViewById(R.id.eb_ivLock));
		items[0].setAnimTextView((TextView)contentView.findViewById(R.id.eb_tvLock));
		items[0].setWaittingText(context.getString(R.string.eb_wait));
		items[0].setFinishText(context.getString(R.string.eb_send));

		items[1] = new RotateAnimationGroup.Item();
		items[1].setWrapperView(contentView.findViewById(R.id.eb_llEle));
		items[1].setAnimView(contentView.findViewById(R.id.eb_ivEle));
		items[1].setAnimTextView((TextView)contentView.findViewById(R.id.eb_tvEle));
		items[1].setWaittingText(context.getString(R.string.eb_wait));
		items[1].setFinishText(context.getString(R.string.eb_finish));
		
		items[2] = new RotateAnimationGroup.Item();
		items[2].setWrapperView(contentView.findViewById(R.id.eb_llWheel));
		items[2].setAnimView(contentView.findViewById(R.id.eb_ivWheel));
		items[2].setAnimTextView((TextView)contentView.findViewById(R.id.eb_tvWheel));
		items[2].setWaittingText(context.getString(R.string.eb_wait));
		items[2].setFinishText(context.getString(R.string.eb_finish));

		lockAnimation.setItems(items);
		// Normal duration passed to the group; the finish broadcast cuts it short through
		// fastPlayRemains.
		lockAnimation.setNormalDuration(13000);
		lockAnimation.setOnFinishListener(new RotateAnimationGroup.OnFinishListener() {
			@Override
			public void onFinish() {
				slideText.setVisibility(View.VISIBLE);

				// With no result yet, the switch is left disabled and unchanged.
				if (operationResult != null) {
					slideButton.setOnCheckedChangeListener(null);
					// On success the state becomes the requested 10. On failure it reverts to 20
					// and the error message is shown.
					if (operationResult) {
						updateState(10);
					} else {
						updateState(20);
						if (!StringUtils.isBlank(errorMsg)) {
							ToastCompat.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
						}
					}
					slideButton.setOnCheckedChangeListener(checkedListener);
					slideButton.setEnabled(true);
				}
			}
		});
		
		// 解锁动画项
		RotateAnimationGroup.Item []closeItems = new RotateAnimationGroup.Item[1];
		
		closeItems[0] = new RotateAnimationGroup.Item();
		closeItems[0].setWrapperView(contentView.findViewById(R.id.eb_llClose));
		closeItems[0].setAnimView(contentView.findViewById(R.id.eb_ivClose));
		closeItems[0].setAnimTextView((TextView)contentView.findViewById(R.id.eb_tvClose));
		closeItems[0].setWaittingText(context.getString(R.string.eb_wait));
		closeItems[0].setFinishText(context.getString(R.string.eb_send));
		
		closeAnimation.setItems(closeItems);
		// Normal duration for the close group, used unless a finish broadcast speeds it up.
		closeAnimation.setNormalDuration(40000);
		closeAnimation.setOnFinishListener(new RotateAnimationGroup.OnFinishListener() {
			@Override
			public void onFinish() {
				slideText.setVisibility(View.VISIBLE);
				if (operationResult != null) {
					slideButton.setOnCheckedChangeListener(null);
					// On success the state becomes the requested 20. On failure it reverts to 10.
					if (operationResult) {
						updateState(20);
					} else {
						updateState(10);
						if (!StringUtils.isBlank(errorMsg)) {
							ToastCompat.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
						}
					}
					slideButton.setOnCheckedChangeListener(checkedListener);
					slideButton.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Fires when the user moves the switch: checked starts operation 20, unchecked starts
	 * operation 10.
	 */
	private CompoundButton.OnCheckedChangeListener createCheckedListener() {
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Offline: the switch is flipped back with the listener detached, so no request
				// starts.
				if (!Networks.getInstance().isNetConnected()) {
					slideButton.setOnCheckedChangeListener(null);
					slideButton.setChecked(!isChecked);
					slideButton.setOnCheckedChangeListener(checkedListener);
					return;
				}

				final TextView lostText = (TextView)contentView.findViewById(R.id.ebicycle_lost_tv);
				final TextView stateText = (TextView)contentView.findViewById(R.id.ebicycle_slide_tvState);
		        final TextView slideText = (TextView)contentView.findViewById(R.id.ebicycle_tvSlide);
		        
		        final EbSwitchButton slideButton = (EbSwitchButton)contentView.findViewById(R.id.ebicycle_btnSlide);
		        
		        final View isOpenLayout = contentView.findViewById(R.id.ebicycle_isopen_ll);
		        final View closeLayout = contentView.findViewById(R.id.eb_llClose);
		        
		        TextView lockText = (TextView)contentView.findViewById(R.id.eb_tvLock);
				TextView eleText = (TextView)contentView.findViewById(R.id.eb_tvEle);
				TextView wheelText = (TextView)contentView.findViewById(R.id.eb_tvWheel);
		        
		        slideText.setVisibility(View.GONE);
		        // Set before the request starts so setData and showAtLocation see the request as
		        // running.
		        executing = true;
				if (isChecked) {
					slideButton.setEnabled(false);
					
					isOpenLayout.setVisibility(View.GONE);
					closeLayout.setVisibility(View.VISIBLE);
					stateText.setVisibility(View.GONE);
					
					lostText.setText(context.getString(R.string.eb_close_lost_title));
					operation = 20;
					// Cleared so a result left over from the previous operation cannot make the
					// finish listener restore the switch early.
					operationResult = null;
					
					dataRequest.start(deviceId, operation.intValue());
					closeAnimation.start();
				} else {
					slideButton.setEnabled(false);
			        isOpenLayout.setVisibility(View.VISIBLE);
					closeLayout.setVisibility(View.GONE);
					stateText.setVisibility(View.GONE);
					// The three item labels are reset to the waiting text before the lock group
					// runs again.
					eleText.setText(context.getString(R.string.eb_wait));
					lockText.setText(context.getString(R.string.eb_wait));
					wheelText.setText(context.getString(R.string.eb_wait));
					
					lostText.setText(context.getString(R.string.eb_open_lost_title));
					operation = 10;
					operationResult = null;
					
					dataRequest.start(deviceId, operation.intValue());
					lockAnimation.start();
				}
			}
		};
	}
	
	/**
	 * Listens for both lock broadcasts through BroadcastManager. Only the finish action changes
	 * state.
	 */
	private void registerReceiver2() {
        receiver = new BroadcastReceiver() {
 			@Override
 			public void onReceive(Context context, Intent intent) {
 				String action = intent.getAction();

 				if (Logger.isDebugEnabled()) {
 					Logger.debug(logTag, "onReceive,action = " + action);
 				}

 				if (StringUtils.isBlank(action)) {
 					return;
 				}
 				
 				// Progress broadcasts are accepted but ignored.
 				if (action.equals("com.fentarex.niu.intent.action.EBICYCLE_LOCKING")) {
 					return;
 				}
 				
 				if (action.equals("com.fentarex.niu.intent.action.EBICYCLE_LOCK_FINISH")) {
 					// Null means no slide has started a request, so there is nothing to match.
 					if (operation == null) {
 						return;
 					}
 					//根据消息更新状态
 					EbicycleIntelligentObject object = EbicycleIntelligentObject.getFromIntent(intent);
 					
 					// Success only when the broadcast carries lock data that passes the comparison
 					// with the pending operation. In that case lockState takes the operation code,
 					// so the next idle open draws it.
 					if (object != null && object.getData() != null && object.getData().getLock() != null &&
 							object.getData().getLock() == operation) {
 						Logger.debug(logTag, "获取到预期的操作结果[" + operation + "]");
 						operationResult = true;
 						lockState = operation;
 						errorMsg = null;
 					} else {
 						Logger.debug(logTag, "没有获取预期的操作结果[" + operation + "]");
 						operationResult = false;
 						if (object != null && !StringUtils.isBlank(object.getMsg())) {
 							errorMsg = object.getMsg();
 						} else {
 							// With no message from the broadcast, a generic error string is used.
 							errorMsg = EbicycleLockWindow.this.context.getString(R.string.eb_lost_execute_abnormal);
 						}
 					}
 					// operationResult and errorMsg are set before the fast play, because the
 					// group's finish listener reads them.
 					if (operation.intValue() == 10) {
 						lockAnimation.fastPlayRemains();
 					}else if (operation.intValue() == 20) {
 						closeAnimation.fastPlayRemains();
 					}
 					
 					// Cleared after the fast play starts, so a later showAtLocation takes the idle
 					// branch and redraws from lockState.
 					executing = false;
 				}
 			}
		};
		BroadcastManager.getInstance().registerReceiver(receiver, "com.fentarex.niu.intent.action.EBICYCLE_LOCKING");
		BroadcastManager.getInstance().registerReceiver(receiver, "com.fentarex.niu.intent.action.EBICYCLE_LOCK_FINISH");
	}
	
	/**
	 * Guarded because the receiver field is null if registration never ran.
	 */
	private void unregisterReceiver2() {
		if (receiver != null) {
			BroadcastManager.getInstance().unregisterReceiver(receiver);
		}
	}
}
