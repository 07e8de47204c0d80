/*
 * Routes traffic from several push SDKs into one app flow. init reads an SDK code from
 * PushSdkHelper and starts that SDK, while stopPush and resumePush act only for codes 1, 2 and 3.
 * SDK callbacks feed onRegisterSuccess, onReceiveMessage, onReceivePassThroughMessage and
 * onNotificationOpened, which all work on a PushMessage. Trip messages (type 11) and alarm
 * messages (types 1001 to 1003) are either handed to the PushOpener singleton, to be opened later,
 * or shown at once, depending on whether the process is in the foreground. The static
 * pendingMessage and isStartVibrator carry the last alarm from receive handling to click handling.
 */
package com.fentarex.niu.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.huawei.android.pushagent.api.PushManager;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.message.a.a_2;
import com.umeng.message.b_2;
import com.umeng.message.f;
import com.umeng.message.j;
import com.umeng.message.k;
import com.fentarex.niu.AppConfig;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.support.biz.PushMessageManager;
import com.fentarex.niu.support.biz.PushStatManager;
import com.fentarex.niu.support.push.PushSdkHelper;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.TransparentActivity;
import com.fentarex.niu.ui.WelcomeActivity;
import com.fentarex.niu.ui.message.MessageActivity;
import com.fentarex.niu.ui.pushwindow.MessagePushActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 推送功能接口，用于处理推送相关的业务逻辑
 */
public class PushInterface {
	private static final String tag = PushInterface.class.getSimpleName();
	private static PushMessageManager messageManager;
	private static PushStatManager statManager;

	public static final String ACTION_NOTIFICATION_OPENED = "com.fentarex.niu.action.ACTION_NOTIFICATION_OPENED";
	private static PushMessage pendingMessage;
	/**
	 * Public flag. Both receive handlers set it to true for alarm messages; when
	 * onNotificationOpened finds it false, it opens MessageActivity instead of
	 * MessagePushActivity.
	 */
	public static boolean isStartVibrator = true;
	
	static {
		// Created once when the class loads, and shared by every static call below.
		messageManager = new PushMessageManager();
		statManager = new PushStatManager();
	}
	
	/**
	 * 初始化推送SDK
	 * @param context
	 */
	public static void init(Context context) {
		// initSdk falls back to JPush for any code it does not list.
		int pushSDK = PushSdkHelper.getPushSDK(context);
		initSdk(context, pushSDK);
	}
	
	/**
	 * 暂停推送
	 */
	public static void stopPush() {
		// Uses the application context, so callers don't need to pass a context.
		Context context = AppContext.getInstance().getApplicationContext(); 
		
		int pushSDK = PushSdkHelper.getPushSDK(context);
		// Only codes 1, 3 and 2 are handled; for 4, 5 or any other code this method does nothing.
		if(pushSDK == 1) { // 极光
			// The isPushStopped check keeps stopPush from being called again on an SDK that is
			// already stopped.
			if(!JPushInterface.isPushStopped(context)) {
				JPushInterface.stopPush(context);
			}
		}
		else if(pushSDK == 3) { // 小米
			MiPushClient.pausePush(context, null);
		}
		else if(pushSDK == 2) { // 华为
			PushManager.enableReceiveNormalMsg(context, false);
			PushManager.enableReceiveNotifyMsg(context, false);
		}
	}

	/**
	 * 恢复推送
	 */
	public static void resumePush() {
		Context context = AppContext.getInstance().getApplicationContext(); 

		int pushSDK = PushSdkHelper.getPushSDK(context);

		if(pushSDK == 1) { // 极光
			// Mirrors stopPush: the same three codes, and resumePush is called only when the SDK
			// reports that it is stopped.
			if(JPushInterface.isPushStopped(context)) {
				JPushInterface.resumePush(context);
			}
		}
		else if(pushSDK == 3) { // 小米
			MiPushClient.resumePush(context, null);
		}
		else if(pushSDK == 2) { // 华为
			PushManager.enableReceiveNormalMsg(context, true);
			PushManager.enableReceiveNotifyMsg(context, true);
		}
	}

	/**
	 * 初始化推送服务
	 * @param context
	 * @param pushSDK
	 */
	private static void initSdk(Context context, int pushSDK) {
		// Code 3 picks MiPushClient, 2 picks Huawei PushManager, 4 picks XGPushManager and 5 picks
		// the agent in initUmeng; 1, 0 and any other value go to JPush.
		if(pushSDK == 3) { // 小米
			// 初始化小米推送服务
			String miPushAppid = AppConfig.getInstance().getMiPushAppid();
			String miPushAppkey = AppConfig.getInstance().getMiPushAppkey();
			Logger.debug(tag, "初始化小米推送服务：appid = " + miPushAppid);
			
			MiPushClient.registerPush(context, miPushAppid, miPushAppkey);
		}
		else if(pushSDK == 2) { // 华为
			// 初始化华为推送服务
			Logger.debug(tag, "初始化华为推送, requestToken");
			// requestToken returns nothing here, and this method stores no token itself.
			PushManager.requestToken(context);	
		}
		else if(pushSDK == 4) { // 信鸽
			initXinge(context);
		}
		else if(pushSDK == 5) { // 友盟
			initUmeng(context);
		}
		else { // 默认为极光推送
			initJPush(context);
		}
	}
	
	/**
	 * 初始化极光推送
	 * @param context
	 */
	private static void initJPush(Context context) {
		// 初始化极光推送
		Logger.debug(tag, "初始化极光推送");
		
		JPushInterface.init(context);
		
		// JPush debug output follows the app's Logger debug switch.
		if(Logger.isDebugEnabled()) {
			JPushInterface.setDebugMode(true);
		}
	}
	
	/**
	 * 初始化信鸽推送
	 * @param context
	 */
	private static void initXinge(Context context) {
		Logger.debug(tag, "初始化信鸽推送");
		
		XGPushManager.startPushService(context);
		XGPushManager.registerPush(context);
	}
	
	/**
	 * Registers four callbacks on the agent from f.a(context). A successful registration goes to
	 * onRegisterSuccess with code 5, custom messages go to onReceivePassThroughMessage,
	 * notification messages go to onReceiveMessage and clicks go to onNotificationOpened. Each
	 * callback converts the message with toPushMessage first.
	 */
	private static void initUmeng(final Context context) {
		Logger.debug(tag, "初始化友盟推送");
		
		f pushAgent = f.a(context);
		pushAgent.a(new b_2() {			
			@Override
			public void onSuccess(String deviceToken) {
				// Uses the context passed to initUmeng, captured as final, not a context from the
				// callback.
				onRegisterSuccess(context, 5, deviceToken);
			}
			
			@Override
			public void onFailure(String s, String s1) {
				// Failure is only logged; nothing here retries the registration.
				Logger.debug(tag, "umengPush register failure " + s + s1);
			}
		});
		
		j messageHandler = new j() {
			@Override		
			public void dealWithCustomMessage(final Context context, final a_2 uMessage) {
				// new Handler() binds to the Looper of the calling thread, so this callback must
				// run on a thread that has one. The post defers the handling to a later turn of
				// that Looper.
				new Handler().post(new Runnable() {					
					@Override
					public void run() {
						onReceivePassThroughMessage(context, 5, toPushMessage(uMessage));							
					}
				});					
			}
			
			@Override
			public void dealWithNotificationMessage(final Context context, final a_2 uMessage) {
				// super runs first, so the default notification handling finishes before the
				// message is saved and routed.
				super.dealWithNotificationMessage(context, uMessage);
				onReceiveMessage(context, 5, toPushMessage(uMessage));
			}
		};
		
		k notificationClickHandler = new k() {  
			// 自定义点击事件
			@Override		
			public void handleMessage(final Context context, final a_2 uMessage) {
			    // super is not called; all click routing is left to onNotificationOpened.
			    onNotificationOpened(context, 5, toPushMessage(uMessage));
			}
		};
		
		pushAgent.b(notificationClickHandler);
		pushAgent.a(messageHandler);
	}
	
	/**
	 * 友盟消息转换为自定义推送结构
	 * @param msg
	 * @return
	 */
	private static PushMessage toPushMessage(a_2 msg) {
		PushMessage message = new PushMessage();
		message.setServiceMsgId(msg.a);
		message.setTitle(msg.g);
		message.setDesc(msg.h);
		message.setPushSdk(5);
		// Defaults the time to now in seconds, for example 1700000000123 ms becomes 1700000000.
		// The "time" extra below overwrites it when present. The int cast overflows once the
		// seconds pass 2147483647.
		message.setTime((int)(System.currentTimeMillis() / 1000));
		
		Map<String, String> map = msg.u;
		if(map != null) {
			// The whole extras map is kept as JSON, including keys that are not copied into fields
			// below.
			message.setExtra(new Gson().toJson(map));
			message.setUdid(map.get("udid"));
			message.setUid(map.get("uid"));
			
			String typeValue = map.get("type");
			// Blank values are skipped. A non-blank value that is not a number makes
			// Integer.parseInt throw NumberFormatException out of this method; the same holds for
			// "time" and "id".
			if(!StringUtils.isBlank(typeValue)) {
				message.setType(Integer.parseInt(typeValue));
			}
			
			String timeValue = map.get("time");
			if(!StringUtils.isBlank(timeValue)) {
				message.setTime(Integer.parseInt(timeValue));
			}
			
			String idValue = map.get("id");
			if(!StringUtils.isBlank(idValue)) {
				message.setId(Integer.parseInt(idValue));
			}
		}
		
		return message;
	}
	
	/**
	 * 注册成功，保存regId
	 * @param context
	 * @param pushSdk
	 * @param regId
	 */
	public static void onRegisterSuccess(Context context, int pushSdk, String regId) {
		// Writes the new id to the local slot first, then compares it with getRegId. For example,
		// a new "abc" against an old "xyz" calls storeRegId, while equal values skip it.
		PushSdkHelper.storeLocalRegId(context, pushSdk, regId);
		
		String regIdOld = PushSdkHelper.getRegId(context);

		if(Logger.isDebugEnabled()) {
			Logger.debug(tag, "onRegisterSuccess, pushSdk = " + pushSdk + ", token = " + regId);
			Logger.debug(tag, "onRegisterSuccess, tokenOriginal = " + regIdOld);			
		}
		
		// A null regId throws NullPointerException here.
		if(!regId.equals(regIdOld)) {
			Logger.debug(tag, "onRegisterSuccess, 和上次regId不一样，需重新存储至本地");
			PushSdkHelper.storeRegId(context, pushSdk, regId);
		}
	}
	
	/**
	 * 收到了非透传的消息，需要显示到通知栏
	 * @param context		上下文
	 * @param pushSdk		推送SDK类型
	 * @param pushMessage	推送消息
	 */
	public static void onReceiveMessage(Context context, int pushSdk, PushMessage pushMessage) {
		if(Logger.isDebugEnabled()) {
			Logger.debug(tag, "onReceiveMessage, pushSdk = " + pushSdk);
			logMessage(pushMessage);
		}
		
		// A null message is only logged above: nothing is saved or counted.
		if(pushMessage != null) {
			// 本地保存消息
			pushMessage.setPushRegId(PushSdkHelper.getRegId(context));
			messageManager.save(pushMessage);

			// 保存统计数据
			statManager.savePushed(new Date(), 1);

			// 部分消息类型需要根据情况决定执行什么操作
			Integer type = pushMessage.getType();
			if(type != null) {
				if(type == 11) {
					// In the background a trip message is only saved. In the foreground,
					// setPushMessage raises the trip flag that the resumed activity then handles.
					if(pushMessage.getUdid() != null) {
						// 是否在前台运行
						if(!isAppInBackground(AppContext.getInstance().getApplicationContext())) {
							// 打开一个临时Activity，以便触发其它Activity的onResume事件
							PushOpener.getInstance().setPushMessage(pushMessage);
							Logger.debug(tag, "打开一个透明Activity并关闭，以便能触发其它Activity的onResume事件，");
							
							Intent it = new Intent(context, TransparentActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is required because context may not be an
							// Activity.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						}
					}
				}else if (type == 1003 || type == 1001 || type == 1002) {
					// 报警类消息
					if (pushMessage.getUdid() != null) {
						// 保存消息，点击通知时使用
						pendingMessage = pushMessage;
						// Reset to true, so clicking this alarm later opens MessagePushActivity
						// rather than MessageActivity.
						isStartVibrator = true;
						if(isAppInBackground(AppContext.getInstance().getApplicationContext())) {
							Log.i(tag, "onReceiveMessage: 超牛管家正在后台运行");
							// 在后台时先保存，待界面恢复时再打开异常震动界面
							PushOpener.getInstance().setErrorVibrator(pushMessage);
							Log.i(tag, "onReceiveMessage: " + pushMessage.toString());
						}else {
							Log.i(tag, "onReceiveMessage: 超牛管家正在前台运行");
							// Clears the pending flag before opening the screen directly, so the
							// next resume does not open it a second time.
							PushOpener.getInstance().setShouldOpenErrorActivity(false);
							Intent it = new Intent(context, MessagePushActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PushMessage.setToIntent(it, pushMessage);
							context.startActivity(it);
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * 收到了透传的消息，不需要显示到通知栏
	 * 
	 * @param context		上下文
	 * @param pushSdk		推送SDK类型
	 * @param pushMessage	推送消息
	 */
	public static void onReceivePassThroughMessage(Context context, int pushSdk, PushMessage pushMessage) {
		// Unlike onReceiveMessage, this handler neither saves nor counts the message, and its
		// alarm branch does not check the udid.
		if(Logger.isDebugEnabled()) {
			Logger.debug(tag, "onReceivePassThroughMessage, pushSdk = " + pushSdk);
			logMessage(pushMessage);
		}
		
		if(pushMessage != null) {
			// 部分消息类型需要根据情况决定执行什么操作
			Integer type = pushMessage.getType();
			if(type != null) {

				if(type == 11) {
					if(pushMessage.getUdid() != null) {
						// 是否在前台运行
						if(!isAppInBackground(AppContext.getInstance().getApplicationContext())) {
							// 打开一个临时Activity，以便触发其它Activity的onResume事件
							PushOpener.getInstance().setPushMessage(pushMessage);
							Logger.debug(tag, "打开一个透明Activity并关闭，以便能触发其它Activity的onResume事件，");

							Intent it = new Intent(context, TransparentActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						}
					}
				}else if (type == 1003 || type == 1001 || type == 1002) {
					// 报警类消息
					// 保存消息，点击通知时使用
					pendingMessage = pushMessage;
					// With no udid, openErrorVibrator later refuses to open the screen and only
					// logs a warning.
					isStartVibrator = true;
					if(isAppInBackground(AppContext.getInstance().getApplicationContext())) {
						Log.i(tag, "onReceiveMessage: 超牛管家正在后台运行");
						// 在后台时先保存，待界面恢复时再打开异常震动界面
						PushOpener.getInstance().setErrorVibrator(pushMessage);
						Log.i(tag, "onReceiveMessage: " + pushMessage.toString());
					}else {
						Log.i(tag, "onReceiveMessage: 超牛管家正在前台运行");
						Log.i(tag, "onReceiveMessage: " + pushMessage.toString());
						PushOpener.getInstance().setShouldOpenErrorActivity(false);
						Intent it = new Intent(context, MessagePushActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PushMessage.setToIntent(it, pushMessage);
						context.startActivity(it);
					}
				}
			}
		}
	}
	
	/**
	 * 打印消息内容，用于调试
	 * @param pushMessage
	 */
	private static void logMessage(PushMessage pushMessage) {
		// Repeats the caller's debug check and adds a null guard, so a null message logs nothing.
		if(Logger.isDebugEnabled() && pushMessage != null) {
			StringBuffer s = new StringBuffer();
			s.append(pushMessage.toString() + "\n");
			s.append("serviceMsgId = " + pushMessage.getServiceMsgId() + "\n");
			s.append("time = " + pushMessage.getTime() + "\n");
			s.append("extra = " + pushMessage.getExtra());
	
			Logger.debug(tag, "logMessage start ================================= ");
			Logger.debug(tag, s.toString());
			Logger.debug(tag, "logMessage end ================================= ");			
		}
	}
	
	/**
	 * 通用的通知被点击后的处理
	 */
	public static void onNotificationOpened(Context context, int pushSdk, PushMessage pushMessage) {
		// A stored alarm message takes precedence over a missing or alarm-type clicked message.
		Integer clickedType = pushMessage == null ? null : pushMessage.getType();
		// Example: with an alarm 1001 pending, a clicked type 11 is kept, while a clicked null or
		// 1002 is replaced by the pending 1001. A clicked message whose type is null is also kept.
		if (pendingMessage != null && (pushMessage == null || (clickedType != null
				&& (clickedType == 1003 || clickedType == 1001 || clickedType == 1002)))){
			pushMessage = pendingMessage;
		}
		if(Logger.isDebugEnabled()) {
			Logger.debug(tag, "onNotificationOpened, pushMessage = " + pushMessage);
		}
		
		if(pushMessage == null) {
			// 这里需要认真考虑如果点击的消息为null，显示什么界面比较好呢？
			Logger.warn(tag, "onNotificationOpened, pushMessage is null ");
			pushMessage = new PushMessage();
			pushMessage.setType(-1);
		}

		Integer type = pushMessage.getType();
		if(type == null) {
			// Normalised to -1 so the comparisons below never unbox a null Integer.
			type = -1;
		}
		
		// 不论是否存活，都可以采用此方法处理
		PushOpener.getInstance().setPushMessage(pushMessage);
		PushOpener.getInstance().setErrorVibrator(pushMessage);

		// Decides between routing inside the live app and a cold start through WelcomeActivity.
		if(AppStateManager.isInitialized()) { 
			// 处于存活状态
			Logger.debug(tag, "应用存在");
			if(MyScreenManager.getInstance().existActivity(HomeActivity.class)) {
				Logger.debug(tag, "HomeActivity在栈中");
				Activity topActivity = MyScreenManager.getInstance().getTopActivity();
				// Finishing the MessageActivity on top lets the new MessageActivity opened below
				// take its place; trip and alarm clicks leave it open.
				if( // 消息界面需要特殊处理
					topActivity.getClass() == MessageActivity.class && 
						// 行程记录和报警动作不需要关闭消息界面
						type != 11 &&
						type != 1003 &&
						type != 1001 &&
						type != 1002)  {
					Logger.debug(tag, "消息界面在最顶端，先关闭然后再打开");
					// 如果消息界面在最顶端，先关闭再打开
					topActivity.finish();					
				}

				// The trip flag was raised above, so the resume after TransparentActivity opens
				// the trip dialog.
				if(type == 11) {
					Logger.debug(tag, "打开一个透明Activity并关闭，以便能触发其它Activity的onResume事件，");
					
					Intent intent = new Intent(context, TransparentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PushMessage.setToIntent(intent, pushMessage);
					context.startActivity(intent);			
				}
				else if(type.intValue() == 1003 ||
						type.intValue() == 1001 ||
						type.intValue() == 1002) {
					// Opens the message list with the notification action and returns, skipping
					// the vibration screen.
					if (!isStartVibrator){
						PushOpener.getInstance().setShouldOpenErrorActivity(false);
						Intent intent = new Intent(context, MessageActivity.class);
						intent.setAction(ACTION_NOTIFICATION_OPENED);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PushMessage.setToIntent(intent, pushMessage);
						context.startActivity(intent);
						return;
					}
					// Clears the flag raised by setErrorVibrator above, so resume hooks don't open
					// a second MessagePushActivity.
					PushOpener.getInstance().setShouldOpenErrorActivity(false);
					Logger.debug(tag, "打开异常震动界面");
					Intent intent = new Intent(context, MessagePushActivity.class);
					PushMessage.setToIntent(intent, pushMessage);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PushMessage.setToIntent(intent, pushMessage);
					context.startActivity(intent);
				}
				else {
					Intent intent = new Intent(context, MessageActivity.class);
					intent.setAction(ACTION_NOTIFICATION_OPENED);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PushMessage.setToIntent(intent, pushMessage);

					context.startActivity(intent);
				}
			}
			else {
				Logger.debug(tag, "HomeActivity不在栈中");
				
				// HomeActivity is missing, so a new task is built with HomeActivity as its root;
				// startActivities stacks the later intents on top of it.
				Intent mainIntent = new Intent(context, HomeActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				if(type == 11) {
					// Tells openOnHomeStart to act on the stored message once, when HomeActivity
					// starts.
					PushOpener.getInstance().setHomeStartFromPush(true);
					PushMessage.setToIntent(mainIntent, pushMessage);

					// 启动HomeActivity
					context.startActivities(new Intent[] { mainIntent });						
				}else if (	type.intValue() == 1003 ||
							type.intValue() == 1001 ||
							type.intValue() == 1002){
					Logger.debug(tag, "打开异常震动界面~");
					Intent intent = new Intent(context, MessagePushActivity.class);
					intent.setAction(ACTION_NOTIFICATION_OPENED);
					PushMessage.setToIntent(intent, pushMessage);
					// Builds the stack HomeActivity then MessagePushActivity. errorVibratorPending
					// is still true from setErrorVibrator above.
					PushOpener.getInstance().setHomeStartFromPush(true);
					PushMessage.setToIntent(mainIntent, pushMessage);
					// 启动HomeActivity、MessagePushActivity
					context.startActivities(new Intent[] { mainIntent ,intent});
				}
				else {
					// 界面栈：HomeActivity、MessageActivity
					Intent messageIntent = new Intent(context, MessageActivity.class);
					messageIntent.setAction(ACTION_NOTIFICATION_OPENED);
					PushMessage.setToIntent(messageIntent, pushMessage);
					
					// 启动HomeActivity、MessageActivity
					context.startActivities(new Intent[] { mainIntent, messageIntent });						
				}
			}
		}
		else {
			Logger.debug(tag, "应用未存活，启动应用");

			// 界面栈：WelcomeActivity
			Intent welcomeIntent = new Intent(context, WelcomeActivity.class);
			welcomeIntent.setAction(ACTION_NOTIFICATION_OPENED);
			PushMessage.setToIntent(welcomeIntent, pushMessage);
			// CLEAR_TOP removes any activities above an existing WelcomeActivity. Both PushOpener
			// resume hooks skip WelcomeActivity, so the stored message waits for a later screen.
			welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// 启动WelcomeActivity
			context.startActivity(welcomeIntent);			
		}
	}
	/**
	 * Finds the process whose name equals the package name and reports background when its
	 * importance is anything but IMPORTANCE_FOREGROUND. For example, IMPORTANCE_VISIBLE counts as
	 * background.
	 */
	private static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list, or no entry for this app's process, counts as foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Background means this app's process is not at foreground importance.
				if (context.getPackageName().equals(info.processName)) {
					Logger.debug(tag, "importance:" + info.importance);
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}

		return false;
	}
}
