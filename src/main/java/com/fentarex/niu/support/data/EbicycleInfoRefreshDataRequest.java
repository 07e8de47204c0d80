/*
 * Sends a refresh command for one device, then polls the device-info endpoint until the returned
 * data has rt equal to 1, and ends every path with one EBICYCLE_INFO_REFRESH_FINISH broadcast
 * carrying the result or null. Stale results are retried on the shared Timer every 5000 ms, up to
 * attempt 6. The template (tagged with the class name) and the timer are the shared state: stop()
 * cancels in-flight requests by tag and cancels and nulls the timer. Once the timer is null,
 * scheduleRetry schedules nothing, and start() builds a new timer so the instance can run again.
 */
package com.fentarex.niu.support.data;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.EbicycleIntelligentObject;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 电动车概要信息刷新数据请求 
 * 发送刷新指令到服务器后再获取数据，如果数据不是最新的
 * 则5秒后再次请求，最多6次
 */
public class EbicycleInfoRefreshDataRequest {
	/**
	 * Every request from this class carries this tag, so stop() cancels them through
	 * MyVolley.cancelAllRequest, including requests started by other instances.
	 */
	private static final String requestTag = EbicycleInfoRefreshDataRequest.class.getName();
	private static final String logTag = EbicycleInfoRefreshDataRequest.class.getSimpleName();

	private RequestTemplate requestTemplate = null;
	
    /** 自动执行的定时计时器 */
    private Timer timer = new Timer();

    public EbicycleInfoRefreshDataRequest() {
		requestTemplate = new RequestTemplate(requestTag);
	}

    /**
	 * 启动请求执行
	 * @param udid 设备标识
	 * @return 是否可以启动 
	 */
	public boolean start(final String udid) {
		// A timer that has been cancelled cannot take new tasks, so a null here means stop() ran
		// and a fresh one is needed.
		if (timer == null) {
			timer = new Timer();
		}
		
		boolean success = false;
		if (!Networks.getInstance().isNetConnected()) {
			Logger.debug(logTag, "无法连接网络，不能执行操作, udid = " + udid);
			// When offline the finish broadcast goes out at once with null data, and start returns
			// false.
			sendRefreshFinished(udid, null);
		} else {
			UserMemoryCache cache = UserMemoryCache.getInstance();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("udid", udid);
			params.put("uid", cache.getUid());
			params.put("token", cache.getToken());
			
			String url = "https://api.service.example/ev/check?uid={uid}&token={token}&udid={udid}";
			
			DefaultHttpListener<BaseResponse> listener = new DefaultHttpListener<BaseResponse>() {
				@Override
				protected void onResponseNormal(BaseResponse response) {
					handleSuccess(response);
				}

				@Override
				protected void onResponseUnnormal(BaseResponse response) {
					handleFailure(response);
				}

				@Override
				public boolean onPreRequest() {
					// Returns true without consulting super, so the refresh command is always
					// handed on, unlike the polling request.
					return true;
				}

				/**
				 * 处理请求失败
				 */
				protected void handleFailure(BaseResponse response) {
					if (Logger.isDebugEnabled()) {
						Logger.debug(logTag, "设备[" + udid + "]发送概要信息刷新指令不成功");
					}
					
					// Wraps the failed code and msg in the same type the poll returns, so
					// receivers of the finish broadcast read one kind of object.
					EbicycleIntelligentObject ebData = new EbicycleIntelligentObject();
					ebData.setCode(response.getCode());
					ebData.setMsg(response.getMsg());
					
					sendRefreshFinished(udid, ebData);
				}

				/**
				 * 处理请求成功
				 */
				protected void handleSuccess(BaseResponse response) {
					if (Logger.isDebugEnabled()) {
						Logger.debug(logTag, "设备[" + udid + "]发送概要信息刷新指令发送成功，等待获取结果");
					}
					
					// The first poll is attempt 1 and runs immediately; only later attempts wait
					// 5000 ms.
					requestDeviceInfo(udid, 1);
				}

				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (Logger.isDebugEnabled()) {
						Logger.debug(logTag, "设备[" + udid + "]发送概要信息刷新指令发生错误");
					}
					
					sendRefreshFinished(udid, null);
				}
			};
			
			requestTemplate.getForObject(url, BaseResponse.class, listener, params);
            // True only means the command was handed to the template; the outcome arrives later by
            // broadcast.
            success = true;
		}
		
		return success;
	}
	
	/**
	 * 停止请求
	 */
	public synchronized void stop() {
		Logger.verbose(logTag, "stop");
		MyVolley.cancelAllRequest(requestTag);
		
	    if (timer != null) {
	    	timer.cancel();
	    	timer.purge();
	    }
		timer = null;
	}
	 
	/**
	 * 发送请求结束的广播
	 * @param udid 设备标识符
	 * @param ebData 返回的详细信息，如果没有获取成功则为null
	 */
	private void sendRefreshFinished(String udid, EbicycleIntelligentObject ebData) {
		Logger.debug(logTag, "结束设备[" + udid + "]的概要信息刷新");
		
		Intent intent = new Intent("com.fentarex.niu.intent.action.EBICYCLE_INFO_REFRESH_FINISH");
		// ebData is null on the offline and error paths.
		EbicycleIntelligentObject.putToIntent(ebData, intent);
		BroadcastManager.getInstance().sendBroadcast(intent);
	}
	
	/**
	 * 执行实际的设备信息请求
	 * @param udid 设备标识符
	 * @param number 当前执行的次数
	 */
	private void requestDeviceInfo(final String udid, final int number) {
		
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());
		params.put("udid", udid);
		
		DefaultHttpListener<EbicycleIntelligentObject> listener = new DefaultHttpListener<EbicycleIntelligentObject>() {
			
			@Override
			protected void onResponseNormal(EbicycleIntelligentObject response) {
				handleSuccess(response);
			}

			@Override
			protected void onResponseUnnormal(EbicycleIntelligentObject response) {
				handleFailure(response);
			}

			@Override
			public boolean onPreRequest() {
				// A refused attempt is not sent but still counts: the retry is scheduled as number
				// + 1.
				boolean canRequest = super.onPreRequest();
				if (!canRequest) {
					//如果当前不能执行，需要重新计划下次执行
					if (!scheduleRetry(udid, number)) {
						//如果超出总次数则结束请求
						sendRefreshFinished(udid, null);
					}
				}
				return canRequest;
			}

			/**
			 * 处理失败
			 */
			protected void handleFailure(EbicycleIntelligentObject response) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(logTag, "设备[" + udid + "]从服务器获取结果不正常响应");
				}
				
				sendRefreshFinished(udid, response);
			}

			/**
			 * 处理成功
			 */
			protected void handleSuccess(EbicycleIntelligentObject response) {
				// rt is checked for null before the == 1 comparison unboxes it.
				if (response != null && response.getData() != null
						&& response.getData().getRt() != null
						&& response.getData().getRt() == 1) {
					Logger.debug(logTag, "设备[" + udid + "]获取的信息为最新数据，正常结束");
					//发送广播
					sendRefreshFinished(udid, response);
				} else {
					//返回的不是最新数据，需要再次请求
					Logger.debug(logTag, "设备[" + udid + "]请求的信息不是最新数据，需要再次请求");
					// Example: attempt 6 is still stale, scheduleRetry(udid, 6) returns false, and
					// the stale response is broadcast as the final result.
					if (!scheduleRetry(udid, number)) {
						//如果超出总次数则结束请求
						sendRefreshFinished(udid, response);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(logTag, "设备[" + udid + "]获取结果发生错误");
				}
				
				// A transport error ends polling at once, without a retry.
				sendRefreshFinished(udid, null);
			}
		};
		
		String url = "https://api.service.example/ev/info?token={token}&udid={udid}&uid={uid}";
		
		requestTemplate.getForObject(url, EbicycleIntelligentObject.class, listener, params);
	}
	
	/** 由于返回的数据过时做再次请求 */
	private synchronized boolean scheduleRetry(final String udid, final int currentNum) {
		boolean isOk = false;
		// Attempts run from 1 to 6, so there are at most six info requests with five 5000 ms waits
		// between them.
		if (currentNum >= 6) {
			//如果此时已经超出可执行的最大次数
			Logger.debug(logTag, "设备[" + udid + "]的结果获取次数已经到达" + currentNum + "次，不能再等待下次获取");
			return isOk;
		}
		// A null timer means stop() ran; returning false makes the caller send the finish
		// broadcast.
		if (timer != null) {
			Logger.debug(logTag, "设备[" + udid + "]等待5000毫秒后将执行第 " + (currentNum + 1) + " 次结果获取"); 
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's thread and issues the next request from there.
					requestDeviceInfo(udid, currentNum + 1);
				}
			};
			
			timer.schedule(task, 5000L);
			isOk = true;
		}
		
		return isOk;
	}
}
