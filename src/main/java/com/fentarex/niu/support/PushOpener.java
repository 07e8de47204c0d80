/*
 * Holds one push message plus flags that defer opening screens until an activity resumes or
 * HomeActivity starts. setPushMessage and setErrorVibrator store the message and raise the trip or
 * alarm flag. The onResume methods check their flag, skip WelcomeActivity and LoginActivity, and
 * then open the screen. Each open method clears its flag before checking the message, so one
 * raised flag leads to at most one opening. getInstance is synchronized, but the fields are read
 * and written without locking.
 */
package com.fentarex.niu.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.ui.WelcomeActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleTripDialog;
import com.fentarex.niu.ui.message.MessageActivity;
import com.fentarex.niu.ui.pushwindow.MessagePushActivity;
import com.fentarex.niu.ui.user.LoginActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

/**
 * 推送消息类型触发动作管理器，集中处理各个消息类型
 *
 */
public class PushOpener {
	private static final String tag = PushOpener.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static PushOpener instance = null;
	
	
	private PushMessage pushMessage;
	
	// 标识是否还要打开行程记录，避免开启多个行程记录对话框
	private boolean ebicycleTripPending;//待处理的电动车行程记录
	private boolean errorVibratorPending;//待处理的异常震动消息
	
	/**
	 * Also consumed by openOnHomeStart, which resets it to false before acting.
	 */
	private boolean homeStartFromPush = false;	// 是否因为点击消息启动HomeActivity，只处理一次
	
	private PushOpener() {
		pushMessage = null;
		ebicycleTripPending = false;
	}
	
	public static synchronized PushOpener getInstance() {
		if(instance == null) {
			instance = new PushOpener();
		}
		
		return instance;
	}
	
	/**
	 * 外部调用，设置消息
	 * 
	 * @param pushMessage
	 */
	public void setPushMessage(PushMessage pushMessage) {
		// Only type 11 raises the trip flag. Any other type still replaces the stored message, so
		// a later push changes what a pending flag will open.
		if(pushMessage.getType() != null && pushMessage.getType() == 11) {
			ebicycleTripPending = true;
		}
		
		this.pushMessage = pushMessage;
	}
	/**
	 * 内部调用，可以设置异常震动消息
	 * @param pushMessage
	 */
	public void setErrorVibrator(PushMessage pushMessage){

		// Only 1001, 1002 and 1003 raise the alarm flag; the message is stored whatever its type.
		if (pushMessage.getType() != null && (
				pushMessage.getType() == 1003 ||
				pushMessage.getType() == 1001 ||
				pushMessage.getType() == 1002)) {
			errorVibratorPending = true;
			Log.i(tag, "setErrorVibrator: "+pushMessage.toString());

		}
		this.pushMessage = pushMessage;
	}
	/**
	 * 内部调用，设置是否需要打开异常震动界面
	 * @param flag
	 */
	public void setShouldOpenErrorActivity(boolean flag){
		// false cancels a pending vibration screen; true raises the flag without checking the
		// message type.
		this.errorVibratorPending = flag;
	}
	
	/**
	 * 外部调用，放在onResume中，如果没有需要，不做任何事情，返回false
	 * 
	 * 如果ebicycleTripPending标志为true，表示要打开行程记录。
	 */
	public boolean openOnResume(Context context) {
		boolean flag = false;
		
		if(ebicycleTripPending) {
			Class<?>[] except = new Class<?>[] {
				WelcomeActivity.class,
				LoginActivity.class				
			}; 
			
			for(Class<?> clasz : except) {
				// The match is on exact classes, so subclasses are not skipped. The flag stays
				// set, and a later resume tries again.
				if(context.getClass() == clasz) {
					// 在这些界面中不处理，直接返回
					return flag;
				}
			}
			
			Logger.debug(tag, "openOnResume");
			
			flag = openEbicycleTrip(context);
		}
		
		return flag;
	}
	
	
	/**
	 * 外部调用，放在onResume中，如果没有需要，不做任何事情，返回false
	 * 
	 * errorVibrator标志为true，表示要打开异常震动界面。
	 */
	public boolean openErrorVibratorOnResume(Activity activity) {
		boolean flag = false;
		
		if(errorVibratorPending) {
			Class<?>[] except = new Class<?>[] {
				WelcomeActivity.class,
				LoginActivity.class				
			}; 
			
			for(Class<?> clasz : except) {
				if(activity.getClass() == clasz) {
					// 在这些界面中不处理，直接返回
					return flag;
				}
			}
			
			Logger.debug(tag, "openOnResume");
			
			flag = openErrorVibrator(activity);
		}
		
		return flag;
	}
	
	/**
	 * 打开电动车行程记录
	 * @return 是否打开
	 */
	public boolean openEbicycleTrip(Context context) {
		boolean flag = false;
		
		// Cleared before the udid check, so a message without a udid uses up the flag and opens
		// nothing.
		ebicycleTripPending = false;
		
		if(pushMessage != null && !StringUtils.isBlank(pushMessage.getUdid())) {
			Logger.debug(tag, "openEbicycleTrip,打开行程记录");
			
			new EbicycleTripDialog(context, pushMessage.getUdid(), null);		
			flag = true;
		}
		else {
			Logger.warn(tag, "未指定电动车行程设备ID，无法打开行程记录");
		}
		
		return flag;
	}
	/**
	 * 打开电动车异常震动界面
	 * @param context 
	 * @return 是否打开
	 */
	public boolean openErrorVibrator(Context context){
		boolean flag = false;
		
		errorVibratorPending = false;
		
		if(pushMessage != null && !StringUtils.isBlank(pushMessage.getUdid())) {
			Logger.debug(tag, "openEbicycleTrip,打开异常震动界面");
			Intent intent = new Intent();
			// No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity.
			intent.setClass(context, MessagePushActivity.class);
			PushMessage.setToIntent(intent, pushMessage);
			context.startActivity(intent);
			flag = true;
		}else {
			Logger.warn(tag, "未指定电动车异常震动设备ID，无法打开震动界面");
		}
		
		return flag;
	}
	
	
	/**
	 * 当是通过点击消息打开HomeActivity的时候，打开为消息指定的界面
	 */
	public boolean openOnHomeStart(Context context) {
		boolean flag = false;
		
		// The flag is consumed here, so a second HomeActivity start does nothing.
		if(!homeStartFromPush) {
			Logger.debug(tag, "没有指定APP是从消息启动");
		}
		else {
			homeStartFromPush = false;
			
			if(pushMessage != null && pushMessage.getType() != null) {
				// Example: type 11 opens the trip dialog and 1003 opens the vibration screen,
				// while every other type, including 1001 and 1002, opens MessageActivity.
				if(pushMessage.getType() == 11) {
					Logger.debug(tag, "openOnHomeStart,打开行程记录");
					flag = openEbicycleTrip(context);
				}else if(pushMessage.getType() == 1003) {
					Logger.debug(tag, "openOnHomeStart,打开异常震动界面");
					flag = openErrorVibrator(context);
				}
				else {
					Logger.debug(tag, "openOnHomeStart,打开消息界面");
					Intent it = new Intent(context, MessageActivity.class);
					context.startActivity(it);
					flag = true;
				}												
			}
			else {
				Logger.debug(tag, "未指定消息内容和类型");
			}
		}

		return flag;
	}
	
	/**
	 * 设置是否是HomeActivity从消息启动标志
	 */
	public void setHomeStartFromPush(boolean flag) {
		homeStartFromPush = flag;
	}
	
	/**
	 * 获取是否是HomeActivity从消息启动标志
	 */
	public boolean isHomeStartFromPush() {
		return homeStartFromPush;
	}
}
