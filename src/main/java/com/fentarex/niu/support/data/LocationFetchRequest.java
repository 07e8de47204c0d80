/*
 * Runs one location sync per device from a single shared instance and reports each outcome as a
 * LOCATION_FETCH_FINISH broadcast. startSync marks the udid as syncing and records its start time.
 * If the cached position is at most 60 seconds old, the sync ends at once. Otherwise the refresh
 * endpoint is called, and its retry value decides how many location fetches follow. Each fetch
 * stores any new locations in the background and reverse-geocodes them. A sync succeeds when the
 * newest location is fresh; otherwise scheduleRetry runs another fetch 5 seconds later on the
 * shared Timer. finishSync removes the udid from the shared sets and broadcasts the result, which
 * extractResult turns back into a Result. stopSync clears all of this shared state.
 */
package com.fentarex.niu.support.data;

import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.LocationRefreshResponse;
import com.fentarex.niu.entity.LocationSyncResult;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.support.biz.LocationManager;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 获取设备最新位置
 */
public class LocationFetchRequest {
	/**
	 * Used as the Volley request tag for requestTemplate, so the cancelAllRequest call in stopSync
	 * cancels exactly these requests.
	 */
	private static final String classNameTag = LocationFetchRequest.class.getName();
	
	/**
	 * 默认请求最大次数
	 */
	public static final int DEFAULT_REQUEST_MAX_TIMES = 2;
	
	/**
	 * 请求间隔时间（毫秒）
	 */
	public static final long REQUEST_DELAY = 5 * 1000L;
	
	/**
	 * 成功(0)
	 */
	public static final int RESULT_SUCCESS = 0;
	
	/**
	 * 不能连网(1)
	 */
	public static final int RESULT_ERROR_OFFLINE = 1;
	
	/**
	 * 网络错误(2)
	 */
	public static final int RESULT_ERROR_NETWORK = 2;
	
	private static final String logTag = LocationFetchRequest.class.getSimpleName();

	/**
	 * Created lazily in the synchronized getInstance, so there is one coordinator and one set of
	 * sync state for the whole app.
	 */
	private static LocationFetchRequest instance = null;
	
	private RequestTemplate requestTemplate = null;
	private LocationManager locationManager = new LocationManager();
	private LocationReverseRequest reverseLocationRequest = null;
	private DeviceManager deviceManager = new DeviceManager();
	
	/**
	 * Runs delayed retries and delayed finish broadcasts. It is null after stopSync, and in that
	 * state scheduleRetry schedules nothing and finishSync broadcasts at once. startSync creates
	 * it again.
	 */
	private Timer timer = new Timer();
	/**
	 * Holds the udids whose sync is in progress. Only a udid in this set can be finished with a
	 * broadcast or have a retry scheduled, so removing it ends every pending step for that device.
	 */
	private CopyOnWriteArraySet<String> syncingUdids = new CopyOnWriteArraySet<String>();
	/**
	 * Maps each udid to the epoch seconds when its sync began; isSyncing uses it to expire syncs
	 * that have stalled.
	 */
	private ConcurrentHashMap<String, Integer> syncStartTimes = new ConcurrentHashMap<String, Integer>();
	
	private LocationFetchRequest() {
		this.requestTemplate = new RequestTemplate(classNameTag);
		this.reverseLocationRequest = new LocationReverseRequest(AppContext.getInstance().getApplicationContext(), LocationFetchRequest.class);
	}
	
	public static synchronized LocationFetchRequest getInstance() {
		if (instance == null) {
			instance = new LocationFetchRequest();
		}
		
		return instance;
	}
	
	
	/**
	 * 开始同步指定设备的位置
	 * @param udid
	 * @return 是否开始了同步
	 */
	public boolean startSync(String udid) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		
		DeviceConfig device = cache.getDevice(udid);
		if (device == null) {
			Logger.debug(logTag, "设备信息不存在, udid = " + udid);
			return false;
		}
		
		// 判断是否可以连网
		Networks n = Networks.getInstance();
		if (!n.isNetConnected()) {
			Logger.debug(logTag, "无法连接网络，跳过此次同步, udid = " + udid);
			return false;
		}
		
		// Recreates the timer after stopSync has nulled it, so retries and delayed broadcasts work
		// again.
		if (timer == null) {
			timer = new Timer();
		}
		
		// A second call for a udid that is already syncing is refused, which keeps two request
		// chains from running for one device.
		if (this.syncingUdids.contains(udid)) {
			Logger.debug(logTag, "设备[" + udid + "]正在同步位置");
			return false;
		}
		
		Integer time = device.getTime();
		// Times are handled in epoch seconds throughout, matching device.getTime() and
		// isFreshTime.
		int now = (int)(System.currentTimeMillis() / 1000L);
		this.syncingUdids.add(udid);
		this.syncStartTimes.put(udid, now);
		
		// 判断设备的当前位置是否已经是最新位置
		if (isFreshTime(time)) {
			Logger.debug(logTag, "设备[" + udid + "]当前已经是最新位置，不需再请求");
			// Attempt index 1 is below DEFAULT_REQUEST_MAX_TIMES, so when the timer exists the
			// finish broadcast goes out after 1 second instead of at once.
			this.finishSync(udid, true, null, null, 1);
		} else {
			requestRefresh(udid);
		}
		
		// Returns true even when the sync finished immediately because the position was already
		// fresh.
		return true;
	}
	
	/**
	 * 判断设备的位置是否正在同步
	 * @param udid
	 * @return
	 */
	public boolean isSyncing(String udid) {
		// Without a start time the udid counts as syncing indefinitely. With one, a sync older
		// than 360 seconds is dropped: for example, a start of 1000 and a now of 1361 gives 361 >
		// 360, so both entries are removed and false is returned.
		boolean needExtraCheck = this.syncingUdids.contains(udid);
		if (!needExtraCheck) {
			return false;
		}
		
		// 需要判断同步时间，如果超过限定时间，视为失效
		final int safetyTimeLimit = 360;
		Integer startTime = this.syncStartTimes.get(udid);
		if (startTime != null) {
			int now = (int) (System.currentTimeMillis() / 1000L);
			if ((now - startTime.intValue()) > safetyTimeLimit) {
				Logger.debug(logTag, "设备[" + udid + "]同步时间长为[" + (now - startTime.intValue()) + "]秒，超过最大允许时间，视为失效");
				
				this.syncingUdids.remove(udid);
				this.syncStartTimes.remove(udid);
				
				needExtraCheck = false;
			}
		}
		
		return needExtraCheck;
	}
	
	
	/**
	 * 停止定位同步
	 */
	public synchronized void stopSync() {
		Logger.verbose(logTag, "stop");
		
		// After clearing, any later finishSync for these udids returns without broadcasting, and
		// scheduleRetry schedules nothing for them.
		this.syncingUdids.clear();
		this.syncStartTimes.clear();
		
		MyVolley.cancelAllRequest(classNameTag);
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
		}
		// A null timer makes scheduleRetry refuse further retries until startSync creates a new
		// one.
		this.timer = null;
	}
	
	/**
	 * 使用缓存结果，尝试结束同步
	 */
	public synchronized void finishIfHasLastLocation() {
		Logger.debug(logTag, "finishIfHasLastLocation");
		
		// Collects the fresh udids first, then finishes them. Passing attempt index 2, which is
		// not below DEFAULT_REQUEST_MAX_TIMES, makes each finish broadcast go out immediately.
		List<String> finishedUdids = new ArrayList<String>();
		for (String synchingUdid : this.syncingUdids) {
			DeviceConfig device = UserMemoryCache.getInstance().getDevice(synchingUdid);
			if (device != null && isFreshTime(device.getTime())) {
				finishedUdids.add(synchingUdid);
			}
		}
		
		// 结束
		for (String finishedUdid : finishedUdids) {
			Logger.debug(logTag, "设备[" + finishedUdid + "]已经有最新位置，需结束同步");
			this.finishSync(finishedUdid, true, null, null, 2);
		}
	}
	
	//*********************** 结果 ***********************//
	// 位置请求结果
	public static class Result {
		private String udid;
		private boolean success;
		private String message;
		private String[] changedFields;
		
		public String getUdid() {
			return udid;
		}
		
		public void setUdid(String udid) {
			this.udid = udid;
		}
		
		public boolean isSuccess() {
			return this.success;
		}
		
		public void setSuccess(boolean success) {
			this.success = success;
		}
		
		public String getMessage() {
			return this.message;
		}
		
		public void setMessage(String message) {
			this.message = message;
		}
		
		public String[] getChangedFields() {
			return this.changedFields;
		}
		
		public void setChangedFields(String[] changedFields) {
			this.changedFields = changedFields;
		}
		
		public boolean hasChange() {
			return (this.changedFields != null && this.changedFields.length > 0);
		}
	}
	
	/**
	 * 从广播中提取结果
	 * @param intent
	 * @return
	 */
	public static Result extractResult(Intent intent) {
		// Returns null for a null intent or for an intent with any other action; otherwise it
		// reads the extras that finishSync writes.
		Result result = null;
		
		if (intent != null) {
			if (!"com.fentarex.niu.intent.action.LOCATION_FETCH_FINISH".equals(intent.getAction()))  {
				Logger.warn(logTag, "不是获取位置结束的广播，要求action=com.fentarex.niu.intent.action.LOCATION_FETCH_FINISH，实际action=" + intent.getAction());
			} else {
				result = new Result();
				
				result.setUdid(intent.getStringExtra("udid"));
				result.setSuccess(intent.getBooleanExtra("success", false));
				result.setMessage(intent.getStringExtra("message"));
				result.setChangedFields(intent.getStringArrayExtra("changedFields"));
			}
		}
		
		return result;
	}
	
	
	//*********************** 内部方法 ***********************//
	private synchronized void finishSync(String udid, boolean success, LocationObject result, LocationSyncResult syncResult, int apiIndex) {
		Logger.debug(logTag, "结束设备[" + udid + "]的位置同步");
		
		// A udid that is no longer syncing, because it already finished, was stopped or expired,
		// gets no second broadcast. Only its leftover start time is cleared.
		if (!this.syncingUdids.contains(udid)) {
			Logger.debug(logTag, "同步设备列表中没有设备[" + udid + "]，结束不执行然后操作");
			this.syncStartTimes.remove(udid);
			return ;
		}
		
		this.syncingUdids.remove(udid);
		this.syncStartTimes.remove(udid);
		
		// Stays empty on success. On failure, a server message is used first, but a device state
		// that cannot connect replaces it with a message built from the state text. A null result
		// means there was no usable response, so the network-error text is used.
		String errorMessage = "";
		if (!success) {
			if (result != null) {
				if (!StringUtils.isBlank(result.getMsg())) {
					errorMessage = result.getMsg();
				}
				
				if (!DeviceHelper.canConnect(result.getState())) {
					AppContext app = AppContext.getInstance();
					errorMessage = String.format(app.getString(R.string.device_location_fetch_cannot),
							DeviceHelper.getStateText(app, result.getState()));
				}
			} else {
				errorMessage = AppContext.getInstance().getString(R.string.device_location_fetch_network_error);
			}
		}
		
		Intent intent = new Intent("com.fentarex.niu.intent.action.LOCATION_FETCH_FINISH");
		intent.putExtra("udid", udid);
		intent.putExtra("success", success);
		intent.putExtra("message", errorMessage);
		
		// 返回变化的字段
		if (syncResult != null) {
			String[] changedFields = syncResult.getChangedFields();
			// The changedFields extra is set only when it is non-empty, so extractResult yields
			// null in every other case.
			if (changedFields != null && changedFields.length > 0) {
				intent.putExtra("changedFields", changedFields);
			}
		}
		
		// apiIndex is the number of the attempt that ended the sync. For example, apiIndex 1 with
		// a live timer delays the broadcast by 1000 ms, while apiIndex 2 or a null timer sends it
		// at once.
		if (apiIndex < DEFAULT_REQUEST_MAX_TIMES && this.timer != null) {
			Logger.debug(logTag, "只执行了一次同步，延迟发送结束通知");
			
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					BroadcastManager.getInstance().sendBroadcast(intent);
				}
			};
			
			this.timer.schedule(task, 1000);
		} else {
			BroadcastManager.getInstance().sendBroadcast(intent);
		}
	}
	
	/**
	 * 第一次请求刷新设备位置
	 */
	private void requestRefresh(final String udid) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		
		// 组织参数
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("uid", cache.getUid());
		valuesMap.put("token", cache.getToken());
		valuesMap.put("udid", udid);
		
		String url = "https://api.tracker.example/device/refresh?udid={udid}&uid={uid}&token={token}";
		// onPreRequest is overridden to always return true, so the refresh request is always sent,
		// unlike the location fetch, whose listener uses the default pre-request check.
		DefaultHttpListener listener = new DefaultHttpListener() {
			@Override
			protected void onResponseNormal(Object response) {
				handleRefreshResponse((LocationRefreshResponse) response);
			}

			@Override
			protected void onResponseUnnormal(Object response) {
				LocationRefreshResponse result = (LocationRefreshResponse) response;
				
				handleRefreshFailure(result);
			}
			
			@Override
			public boolean onPreRequest() {
				return true;
			}
			
			// Every refresh outcome leads to fetchLocation starting at attempt 1; only the allowed
			// number of attempts differs.
			protected void handleRefreshFailure(LocationRefreshResponse result) {
				// 没有请求次数，默认执行两次
				fetchLocation(udid, DEFAULT_REQUEST_MAX_TIMES, 1);
			}
			
			protected void handleRefreshResponse(LocationRefreshResponse result) {
				// 获取位置信息，次数为重试次数加一
				int repeat = 1;
				// The number of attempts is the server's retry value plus one. For example, retry
				// 3 allows 4 fetches, while a null or negative retry allows 1. Abnormal responses
				// and errors allow 2.
				if (result.getRetry() != null && result.getRetry().intValue() >= 0) {
					repeat = result.getRetry().intValue() + 1;
				}
				
				fetchLocation(udid, repeat, 1);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// 错误后，默认执行两次
				fetchLocation(udid, DEFAULT_REQUEST_MAX_TIMES, 1);
			}
		};
		
		this.requestTemplate.getForObject(url, LocationRefreshResponse.class, listener, valuesMap);
	}
	
	/**
	 * 请求获取位置
	 * @param udid
	 */
	private void fetchLocation(final String udid, final int maxTimes, final int currentTime) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		
		final DeviceConfig device = cache.getDevice(udid);
		
		// 判断设备的当前位置是否已经是最新位置
		if (isFreshTime(device.getTime())) {
			Logger.debug(logTag, "设备[" + udid + "]当前已经是最新位置，不需再请求");
			this.finishSync(udid, true, null, null, currentTime);
			return ;
		}
		
		// 组织参数
		String url = "https://api.tracker.example/service/location?uid={uid}&token={token}&udid={udid}&time={time}";
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("uid", cache.getUid());
		valuesMap.put("token", cache.getToken());
		valuesMap.put("udid", udid);
		// The device's breakpoint is sent as time, tying the request to the device's current
		// position timestamp.
		valuesMap.put("time", String.valueOf(device.getBreakpoint()));
		
		// A type parameter is added only for find-my-phone (100) or friend (99) devices; other
		// devices send no type.
		if (device.isFindMyPhone()) {
			// 寻找我的手机
			url += "&type={type}";
			valuesMap.put("type", String.valueOf(100));
		} else if (device.isFriend()) {
			// 好友
			url += "&type={type}";
			valuesMap.put("type", String.valueOf(99));
		}
		
		
		DefaultHttpListener listener = new DefaultHttpListener() {
			@Override
			protected void onResponseNormal(Object response) {
				handleLocationResponse((LocationObject) response);
			}
			
			@Override
			protected void onResponseUnnormal(Object response) {
				handleLocationFailure((LocationObject) response);
			}
			
			@Override
			public boolean onPreRequest() {
				// 是否可以发出请求，back值false表示不能
				boolean back = super.onPreRequest();
				
				if (!back) {
					if (!scheduleRetry(udid, maxTimes, currentTime)) {
						// 如果不用再尝试，结束
						finishSync(udid, false, null, null, currentTime);
					}
				}
				
				return back;
			}
			
			protected void handleLocationFailure(LocationObject result) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(logTag, "设备[" + udid + "]从服务器同步位置不正常响应，时间戳：" + device.getBreakpoint());
				}
				
				finishSync(udid, false, result, null, currentTime);
			}
			
			protected void handleLocationResponse(LocationObject result) {
				// An empty location list triggers a retry. Once no retry is possible, the state
				// info from the response is stored, and its changed fields go into the failure
				// broadcast.
				if (result.getLocation() == null || result.getLocation().size() == 0) {
					if (Logger.isDebugEnabled()) {
						Logger.debug(logTag, "设备[" + udid + "]没有需要从服务器同步的位置，时间戳：" + device.getBreakpoint());
					}
					
					if (!scheduleRetry(udid, maxTimes, currentTime)) {
						// 不能再尝试
						LocationSyncResult syncResult = locationManager.updateStateInfo(udid, result, false);
						finishSync(udid, false, result, syncResult, currentTime);
					}
				} else {
					if (Logger.isDebugEnabled()) {
						Logger.debug(logTag, "设备[" + udid + "]从服务器获取"
								+ result.getLocation().size()
								+ "条需要同步的位置，时间戳：" + device.getBreakpoint());
					}
					
					// The udid is set on the result so the background sync, which receives only
					// the LocationObject, knows which device to store the locations under.
					result.setUdid(udid);
					// syncLocations runs on a background thread. onPostExecute then runs
					// handleSyncResult on the main thread, which reverse-geocodes the locations,
					// checks freshness and finishes or retries.
					new AsyncTask() {
						@Override
						protected Object doInBackground(Object[] params) {
							return syncInBackground((LocationObject[]) params);
						}
						
						@Override
						protected void onPostExecute(Object syncResult) {
							handleSyncResult((LocationSyncResult) syncResult);
						}
						
						protected LocationSyncResult syncInBackground(LocationObject... params) {
							LocationObject locationObject = params[0];
							
							LocationSyncResult syncResult = locationManager.syncLocations(locationObject.getUdid(), locationObject);
							syncResult.setLocations(locationObject.getLocation());
							
							return syncResult;
						}
						
						protected void handleSyncResult(LocationSyncResult syncResult) {
							reverseGeocodeResult(syncResult);
							
							// 最新位置的时间
							int latestIndex = findLatestLocationIndex(syncResult.getLocations());
							DeviceLocation location = (DeviceLocation) syncResult.getLocations().get(latestIndex);
							int latestTime = location.getTime().intValue();
							if (isFreshTime(latestTime)) {
								Logger.debug(logTag, "获取到最新位置时间为：" + latestTime);
								
								finishSync(syncResult.getUdid(), true, result, syncResult, currentTime);
								
							} else if (!scheduleRetry(udid, maxTimes, currentTime)) {
								// 重试不能继续，停止
								finishSync(udid, false, result, syncResult, currentTime);
							}
							
						}
					}.execute(new LocationObject[]{result});
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(logTag, "设备[" + udid + "]同步位置发生错误，时间戳：" + device.getBreakpoint());
				}
				
				// A transport error ends the sync without a retry, and the null result produces
				// the network-error message.
				finishSync(udid, false, null, null, currentTime);
			}
		};
		
		requestTemplate.getForObject(url, LocationObject.class, listener, valuesMap);
	}
	
	//*********************** 反解析地址 ***********************//
	private void reverseGeocodeResult(LocationSyncResult result) {
		if (result == null || result.getLocations() == null) {
			return ;
		}
		
		// Only the locations that LocationHelper picks for reverse geocoding are sent; if there
		// are none, no request or broadcast is made.
		List<DeviceLocation> needReverseLocations = LocationHelper.extractNeedReverseLocations(result.getLocations());
		if (needReverseLocations == null || needReverseLocations.size() == 0) {
			return ;
		}
		
		Logger.debug(logTag, "需要反解析地址的位置个数：" + needReverseLocations.size());
		this.reverseLocationRequest.reverseLocation(needReverseLocations, new LocationReverseRequest.OnReverseFinishListener() {
			@Override
			public void onFinish(List<DeviceLocation> locations, List<ReverseGeoCoderItem> errorItems, boolean isSuccess) {
				// A failed reverse lookup returns early, so the cached device is not updated and
				// no sync-finish broadcast is sent.
				if (isSuccess) {
					Logger.debug(logTag, "反解析地址完毕，发出通知");
				} else {
					return;
				}
				
				int latestIndex = findLatestLocationIndex(locations);
				UserMemoryCache cache = UserMemoryCache.getInstance();
				DeviceConfig device = cache.getDevice(result.getUdid());
				DeviceLocation location = locations.get(latestIndex);
				// The device's position is replaced only when it has no time yet or the newest
				// location is not older. For example, a device time of 1000 and a location time of
				// 1005 updates both the cache and storage, while 1005 against 1000 does not.
				if (device != null && (device.getTime() == null
						|| (location.getTime() != null && device.getTime() <= location.getTime()))) {
					// 该位置不早于设备当前位置时才更新
					Logger.debug(logTag, "reverseLocation onfinish, update device location");
					
					device.copyLocationInfo(location);
					
					deviceManager.updateLocation(location);
				}
				
				// Sends an empty array of changed fields.
				BroadcastManager.getInstance().sendLocationSyncFinishBroadcast(new String[0]);
			}
		});
	}

	//*********************** 工具方法 ***********************//
	/**
	 * 找出最新的位置信息所在的索引
	 * @param locations
	 * @return 位置的索引
	 */
	private int findLatestLocationIndex(List<DeviceLocation> locations) {
		// Returns 0 for an empty list or when every time is null. Ties keep the first match; for
		// example, times [5, null, 9, 9] give index 2.
		int index = 0;
		
		Integer max = null;
		for (int i = 0; i < locations.size(); i++) {
			DeviceLocation location = locations.get(i);
			
			if (location.getTime() == null) {
				continue;
			}
			
			if (max == null || location.getTime().intValue() > max.intValue()) {
				max = location.getTime();
				index = i;
			}
		}
		
		return index;
	}
	
	/**
	 * 判断时间戳是否是最新的60秒内
	 * @param time
	 * @return
	 */
	private boolean isFreshTime(Integer time) {
		if (time == null) {
			return false;
		}
		
		// Compares in seconds. For example, with now at 1000, a time of 940 gives 60 and counts as
		// fresh, while 939 does not. Any time later than now also counts as fresh.
		int now = (int) (System.currentTimeMillis() / 1000L);
		int delta = 60;
		
		if ((now - time.intValue()) <= delta) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断是否安排定时器，等下一次同步
	 * @param udid
	 * @param maxTimes 最大请求次数
	 * @param currentTime 当前执行的次数
	 * @return 是否操作了定时器，告知客户端可以继续请求
	 */
	private synchronized boolean scheduleRetry(final String udid, final int maxTimes, final int currentTime) {
		// Returns true only when a retry is actually scheduled. The method is synchronized like
		// stopSync so the timer cannot become null between the null check and the schedule call.
		boolean back = false;
		// Example: maxTimes 2 with currentTime 1 schedules attempt 2 after REQUEST_DELAY (5000
		// ms); at currentTime 2 no retry is scheduled and false is returned.
		if (currentTime >= maxTimes) {
			Logger.debug(logTag, "设备[" + udid + "]的位置同步次数已经到达" + currentTime
					+ "次，最大允许次数为" + maxTimes
					+ "次，不能再等待下次同步");
		} else if (this.timer == null) {
			// 本函数需同步，因为定时器会为空，导致次数不正确
		} else if (!syncingUdids.contains(udid)) {
			Logger.debug(logTag, "同步设备列表中没有设备[" + udid + "]，不需再获取");
			
			// The udid was already finished or stopped, so only a stray start time can remain, and
			// it is removed.
			this.syncStartTimes.remove(udid);
		} else {
			// 启动定时器，下次执行
			DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
			// A missing device or an already fresh position schedules nothing and returns false.
			if (device == null || isFreshTime(device.getTime())) {
				Logger.debug(logTag, "设备[" + udid + "]已经是最新位置，不需再获取");
				
			} else {
				Logger.debug(logTag, "设备[" + udid + "]等待固定时间后将执行第 "
						+ (currentTime + 1) + " 次位置同步");
				
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						fetchLocation(udid, maxTimes, currentTime + 1);
					}
				};
				
				this.timer.schedule(task, REQUEST_DELAY);
				
				back = true;
			}
		}
		
		return back;
	}
}
