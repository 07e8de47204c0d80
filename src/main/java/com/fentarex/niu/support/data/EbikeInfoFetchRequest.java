/*
 * Keeps one shared instance that syncs an ebike's latest state from the server for each device
 * UDID, in two network steps: a refresh command, then one or more polls of ebike info until the
 * server reports a latest location (rt == 1) or the allowed attempts run out. fetchingUdids and
 * fetchStartTimes are the shared state that marks a device as in progress. start adds to them,
 * finishFetch removes from them, and the callbacks and scheduleRetry check membership before
 * acting, so stop() or a timeout in isOnFetching ends the work still pending. Each sync ends with
 * a finish broadcast, which extractResult turns back into a Result. A Timer runs the delayed polls
 * and, when only one poll has run, the delayed broadcast. stop cancels the timer and start creates
 * it again.
 */
package com.fentarex.niu.support.data;

import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.LocationRefreshResponse;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.DeviceDataUtils;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 从网络获取电动车的最新信息<br>
 *  该类线程安全
 *
 */
public class EbikeInfoFetchRequest {

    /**
     * Used as the tag for every request made through requestTemplate, and as the tag stop()
     * cancels by, so all of this class's HTTP calls can be dropped together.
     */
    private static final String fullClassName = EbikeInfoFetchRequest.class.getName();
    private static final String simpleClassName = EbikeInfoFetchRequest.class.getSimpleName();

    //同步位置延时<br>
    public static final long REQUEST_DELAY = 5 * 1000;

    //最大同步次数<br>
    public static final int DEFAULT_REQUEST_MAX_TIMES = 2;

    public static final int RESULT_SUCCESS = 0;
    // 当设备处于未开启或离线时
    public static final int RESULT_ERROR_OFFLINE = 1;
    // 网络连接错误时
    public static final int RESULT_ERROR_NETWORK = 2;

    /**
     * Parsed form of the finish broadcast's extras, built only by extractResult from the udid,
     * success, message and changedFields keys.
     */
    public static class Result {
        // 同步的设备的UDID
        private String udid;
        // 是否成功
        private boolean success;
        // 结果信息
        private String message;
        // 变化的字段名称
        private String[] changedFields;

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String[] getChangedFields() {
            return changedFields;
        }

        public void setChangedFields(String[] changedFields) {
            this.changedFields = changedFields;
        }

        /**
         * 判断是否有位置发生了变化
         *
         * @return 是否发生了变化
         */
        public boolean hasChange() {
            // A null array, as when the changedFields extra is absent, and an empty array both
            // count as no change.
            return changedFields != null && changedFields.length > 0;
        }
    }

    /**
     * Created lazily in getInstance; the synchronized accessor keeps two threads from each
     * building an instance.
     */
    private static EbikeInfoFetchRequest instance = null;

    private RequestTemplate requestTemplate = null;

    private LocationManager locationManager = new LocationManager();

    // 重新解析设备的位置信息时使用
    private DeviceLocationReverseRequest reverseRequest = null;

    private DeviceManager deviceManager = new DeviceManager();

    // 延迟发送结束广播及安排下次获取时使用
    private Timer timer = new Timer();

    // 正在同步位置的设备UDID列表<br>
    // 注意该列表需要线程安全
    private CopyOnWriteArraySet<String> fetchingUdids = new CopyOnWriteArraySet<String>();

    // 正在同步位置的设备<br>
    // key为设备UDID，value为开始同步的时间（秒）
    private ConcurrentHashMap<String, Integer> fetchStartTimes = new ConcurrentHashMap<String, Integer>();

    /**
     * The whole method is synchronized, so the null check and the assignment happen as one step.
     */
    public static synchronized EbikeInfoFetchRequest getInstance() {
        if (instance == null) {
            instance = new EbikeInfoFetchRequest();
        }
        return instance;
    }

    /**
     * The reverse-geocoding helper gets the application context and this class as its owner, so it
     * outlives any single screen.
     */
    private EbikeInfoFetchRequest() {
        requestTemplate = new RequestTemplate(fullClassName);
        reverseRequest = new DeviceLocationReverseRequest(AppContext.getInstance().getApplicationContext(),
                EbikeInfoFetchRequest.class);
    }

    /**
     * 启动位置定位<br>
     * <br>
     * 注意: 该函数需要对[正在同步设备]的列表(线程安全)进行相关操作
     *
     * @param udid 需要定位的设备UDID
     * @return 是否成功启动了位置同步
     */
    public boolean start(String udid) {
        // True only when the device is in the memory cache, the network is connected and the UDID
        // is not already syncing; any other case just logs and returns false.
        boolean result = false;

        DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDevice(udid);
        if (deviceConfig == null) {
            Logger.debug(simpleClassName, "设备信息不存在, udid = " + udid);
        } else if (!Networks.getInstance().isNetConnected()) {
            Logger.debug(simpleClassName, "无法连接网络，跳过此次同步, udid = " + udid);
        } else {
            // timer is null after stop(); without a new one, scheduleRetry would refuse to retry
            // and finishFetch would send the broadcast right away.
            if (timer == null) {
                timer = new Timer();
            }

            // A second start for a UDID that is already syncing is refused, so one device never
            // has two parallel polling chains.
            if (!fetchingUdids.contains(udid)) {
                deviceConfig.getTime();
                // Seconds since the epoch, stored per UDID and compared with the 360-second limit
                // in isOnFetching.
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                fetchingUdids.add(udid);
                fetchStartTimes.put(udid, nowTime);
                requestRefresh(udid);
                result = true;
            } else {
                Logger.debug(simpleClassName, "设备[" + udid + "]正在同步位置");
            }
        }

        return result;
    }

    /**
     * 查询制定的设备是否处于正在同步位置的状态
     *
     * @param udid 需要定位的设备UDID
     * @return 是否处于正同步的状态
     */
    public boolean isOnFetching(String udid) {
        // Besides answering, this check expires stale syncs, so calling it can change state.
        boolean result;
        // 如果不是处于同步状态，直接返回
        if (!fetchingUdids.contains(udid)) {
            result = false;
        } else {
            // 如果正在同步，获取该设备开始同步的时间，并判断此次同步是否超过允许时间
            Integer startTime = fetchStartTimes.get(udid);
            boolean fetchError = false;
            result = false;

            // 计算此次同步出异常的情况
            if (startTime != null) {
                int nowTime = (int) (System.currentTimeMillis() / 1000);
                // Example: a start at 1000 s checked at 1361 s gives 361 > 360, so the entry is
                // dropped and false returned; at 1360 s (exactly 360) it still counts as syncing.
                if ((nowTime - startTime) > 360) {
                    fetchError = true;
                    Logger.debug(simpleClassName, "设备[" + udid + "]同步时间长为[" + (nowTime - startTime)
                            + "]秒，超过最大允许时间，视为失效");
                    // Once the UDID is removed, a late finishFetch for it takes the "not in list"
                    // branch and sends no broadcast, and scheduleRetry stops polling it.
                    fetchingUdids.remove(udid);
                    fetchStartTimes.remove(udid);
                    result = false;
                }
            }
            if (!fetchError) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 停止所有设备的同步
     */
    public synchronized void stop() {
        // Clearing both collections makes every pending callback see its UDID as absent.
        // Cancelling the timer drops queued retries and delayed broadcasts. A null timer keeps
        // scheduleRetry from queueing anything until start creates a new one.
        Logger.verbose(simpleClassName, "stop");
        fetchingUdids.clear();
        fetchStartTimes.clear();
        MyVolley.cancelAllRequest(fullClassName);
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    /**
     * 对于UI界面的同步， 一击发现设备信息已经有最新位置了，需要无需等待后台线程完成，结束同步
     */
    public synchronized void finishIfHasLastLocation() {
        Logger.debug(simpleClassName, "finishIfHasLastLocation");

        // UDIDs are gathered first and finished in a second loop, because finishFetch removes
        // entries from the set being walked.
        List<String> hasLastLocationUdids = new ArrayList<String>();
        boolean hasLastLocation;
        for (String udid : fetchingUdids) {
            DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDevice(udid);
            hasLastLocation = false;
            if (deviceConfig != null) {
                hasLastLocation = hasLastLocation(deviceConfig);
            }
            if (hasLastLocation) {
                hasLastLocationUdids.add(udid);
            }
        }

        for (String udid : hasLastLocationUdids) {
            Logger.debug(simpleClassName, "设备[" + udid
                    + "]已经有最新位置，需结束同步");
            // Passing DEFAULT_REQUEST_MAX_TIMES as the attempt count makes finishFetch send its
            // broadcast at once rather than after the one-second delay.
            finishFetch(udid, true, null, DEFAULT_REQUEST_MAX_TIMES);
        }
    }

    /**
     * 从同步结束的广播中获取同步时udid和success和message，变化字段信息
     */
    public static Result extractResult(Intent data) {
        // Returns null for a null intent, and for an intent with any other action (that case is
        // logged as a warning).
        Result result = null;
        if (data != null) {
            String action = data.getAction();
            if ("com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH".equals(action)) {
                result = new Result();
                result.setUdid(data.getStringExtra("udid"));
                result.setSuccess(data.getBooleanExtra("success", false));
                result.setMessage(data.getStringExtra("message"));
                result.setChangedFields(data.getStringArrayExtra("changedFields"));
            } else {
                Logger.warn(simpleClassName, "不是获取位置结束的广播，要求action=" + "com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH" + "，实际action=" + action);
            }
        }
        return result;
    }

    /**
     * 结束设备的定位同步<br>
     * 成功时将服务端的电动车信息保存到内存及数据库中，然后发送结束广播
     */
    private synchronized void finishFetch(String udid, boolean success, DeviceConfig deviceConfigFromServer, int times) {
        // synchronized together with stop, finishIfHasLastLocation and scheduleRetry, so a UDID is
        // removed and its broadcast queued without those methods running in between.
        Logger.debug(simpleClassName, "结束设备[" + udid + "]的位置同步");

        String errorMessage = "";
        // Only a UDID that is still syncing produces a broadcast, so repeated or late finishes for
        // the same sync, or finishes after stop or a timeout, send nothing.
        if (!fetchingUdids.contains(udid)) {
            Logger.debug(simpleClassName, "同步设备列表中没有设备[" + udid
                    + "]，结束不执行然后操作");
            fetchStartTimes.remove(udid);
        } else {
            fetchingUdids.remove(udid);
            fetchStartTimes.remove(udid);

            // On failure the message is chosen as follows: the server's msg when not blank,
            // replaced by the "cannot fetch" text with the device state when that state cannot
            // connect, or the network-error text when there is no server response at all;
            // otherwise it stays "".
            if (!success) {
                if (deviceConfigFromServer != null) {
                    if (!StringUtils.isBlank(deviceConfigFromServer.getMsg())) {
                        errorMessage = deviceConfigFromServer.getMsg();
                    }
                    if (!DeviceHelper.canConnect(deviceConfigFromServer.getState())) {
                        errorMessage = String.format(AppContext.getInstance().getString(R.string.device_location_fetch_cannot),
                                DeviceHelper.getStateText(AppContext.getInstance(), deviceConfigFromServer.getState()));
                    }
                } else {
                    errorMessage = AppContext.getInstance().getString(R.string.device_location_fetch_network_error);
                }
            } else {
                // On success the server's fields are copied into the cached DeviceConfig and saved
                // before the broadcast, so receivers that read the cache see the new data.
                DeviceConfig deviceConfig = UserMemoryCache.getInstance().getDevice(udid);
                if (deviceConfig != null) {
                    DeviceDataUtils.copyEbikeInfo(deviceConfig, deviceConfigFromServer);
                    //保存设备新的状态到数据库中<br>
                    deviceManager.update(deviceConfig);
                }

            }

            //发送结束广播<br>
            Log.i("dssdfsddsf", "ACTION_EBIKE_INFO_FETCH_FINISH 发送位置广播");
            Log.i(simpleClassName, "ACTION_EBIKE_INFO_FETCH_FINISH 发送位置广播");
            // This action string must match the one extractResult checks; the extras use the same
            // keys it reads.
            final Intent i = new Intent("com.fentarex.niu.intent.action.EBIKE_INFO_FETCH_FINISH");
            i.putExtra("udid", udid);
            i.putExtra("success", success);
            i.putExtra("message", errorMessage);

            // Example: a sync that ends on attempt 1 of 2 sends its broadcast after 1000 ms, while
            // attempt 2 sends it at once. With a null timer after stop, the broadcast is also sent
            // at once.
            if ((times < DEFAULT_REQUEST_MAX_TIMES) && (timer != null)) {
                // 当前如果只执行了一次同步，则使用延迟发送
                Logger.debug(simpleClassName, "只执行了一次同步，延迟发送结束通知");

                TimerTask sendBroadcastTask = new TimerTask() {

                    @Override
                    public void run() {
                        BroadcastManager.getInstance().sendBroadcast(i);
                    }
                };
                timer.schedule(sendBroadcastTask, 1000);
            } else {
                BroadcastManager.getInstance().sendBroadcast(i);
            }
        }
    }

    /**
     * 发送刷新最新位置的请求<br>
     * 刷新请求结束后，再发送获取电动车信息的请求
     */
    private void requestRefresh(final String udid) {
        // Any outcome of the refresh (normal, abnormal or transport error) goes on to requestInfo
        // with attempt 1, so a failed refresh still leads to at least one poll.
        Logger.debug(simpleClassName, "设备[" + udid + "] 发送刷新位置的指令 ");

        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        // 设置请求参数值
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);

        DefaultHttpListener requestListener = new DefaultHttpListener() {

            @Override
            protected void onResponseNormal(Object response) {
                onRefreshSuccess((LocationRefreshResponse) response);
            }

            @Override
            protected void onResponseUnnormal(Object response) {
                onRefreshError((LocationRefreshResponse) response);
            }

            @Override
            public boolean onPreRequest() {
                // Returns true without calling super, so the refresh always goes out; the info
                // request below does run super.onPreRequest().
                return true;
            }


            protected void onRefreshError(LocationRefreshResponse response) {
                int maxTimes = DEFAULT_REQUEST_MAX_TIMES;
                requestInfo(udid, maxTimes, 1);
            }

            protected void onRefreshSuccess(LocationRefreshResponse response) {
                int maxTimes;
                // The server's retry count sets the number of polls: retry 3 gives 4, retry 0
                // gives 1, and a null or negative value gives 1. Refresh failures use
                // DEFAULT_REQUEST_MAX_TIMES (2) instead.
                if (response.getRetry() != null && response.getRetry() >= 0) {
                    maxTimes = response.getRetry() + 1;
                } else {
                    maxTimes = 1;
                }
                Logger.debug(simpleClassName, "设备[" + udid + "] 开始获取电动车信息 maxTimes："
                        + maxTimes);

                requestInfo(udid, maxTimes, 1);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int maxTimes = DEFAULT_REQUEST_MAX_TIMES;
                requestInfo(udid, maxTimes, 1);
            }
        };

        // The {udid}, {uid} and {token} placeholders are filled from params by key.
        requestTemplate.getForObject("https://api.service.example/device/refresh?udid={udid}&uid={uid}&token={token}",
                LocationRefreshResponse.class, requestListener, params);
    }

    /**
     * 发送获取最新位置的请求<br>
     */
    private void requestInfo(final String udid, final int maxTimes, final int times) {
        // times is the 1-based number of this poll, and maxTimes is the limit scheduleRetry checks
        // it against.
        Logger.debug(simpleClassName, "设备[" + udid + "] 获取电动车信息 maxTimes："
                + maxTimes + "-times:" + times);

        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        // Captured only for the breakpoint value logged in onErrorResponse.
        final DeviceConfig deviceConfigLocal = userMemoryCache.getDevice(udid);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);

        DefaultHttpListener onHttpListener = new DefaultHttpListener() {

            @Override
            protected void onResponseNormal(Object deviceConfig) {
                handleInfoSuccess((DeviceConfig) deviceConfig);
            }

            @Override
            protected void onResponseUnnormal(Object deviceConfig) {
                handleInfoError((DeviceConfig) deviceConfig);
            }

            @Override
            public boolean onPreRequest() {
                // When the base pre-check rejects the request, it is not sent. This is handled
                // like a poll with no result: a retry is scheduled if allowed, otherwise the sync
                // finishes as failed with no server config, which gives the network-error message.
                boolean result = false;
                if (!super.onPreRequest()) {
                    if (!scheduleRetry(udid, maxTimes, times)) {
                        finishFetch(udid, false, null, times);
                    }
                } else {
                    result = true;
                }
                return result;
            }

            protected void handleInfoError(DeviceConfig deviceConfigNew) {
                // The UDID is set on the server object so that finishFetch and the cache copy
                // refer to the device that was asked for.
                deviceConfigNew.setUdid(udid);

                if (Logger.isDebugEnabled()) {
                    Logger.debug(simpleClassName, "设备[" + udid
                            + "]从获取最新信息不正常响应");
                }
                finishFetch(udid, false, deviceConfigNew, times);
            }

            protected void handleInfoSuccess(DeviceConfig deviceConfig) {
                deviceConfig.setUdid(udid);
                Integer rt = deviceConfig.getRt();

                // rt == 1 is the same test hasLastLocation uses. Reverse geocoding is started
                // asynchronously, and the sync finishes at once without waiting for it.
                boolean hasLastLocation = rt != null && rt == 1;
                if (hasLastLocation) {
                    reverseGeocodeDevice(deviceConfig);
                    finishFetch(udid, true, deviceConfig, times);
                } else if (!scheduleRetry(udid, maxTimes, times)) {
                    finishFetch(udid, false, deviceConfig, times);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(simpleClassName, "设备[" + udid
                            + "]同步位置发生错误，时间戳：" + deviceConfigLocal.getBreakpoint());
                }
                // A transport error ends the sync at once, with no retry, whatever attempts
                // remain.
                finishFetch(udid, false, null, times);
            }
        };

        requestTemplate.getForObject("https://api.service.example/ebike/info?udid={udid}&uid={uid}&token={token}",
                DeviceConfig.class, onHttpListener, params);
    }

    /**
     * The single device is wrapped in a list because the helpers work on lists. Only the devices
     * that LocationHelper selects are reverse geocoded, and results are saved only when every
     * lookup succeeded.
     */
    private void reverseGeocodeDevice(DeviceConfig device) {
        if (device != null) {
            List<DeviceConfig> devices = new ArrayList<DeviceConfig>();
            devices.add(device);

            List<DeviceConfig> reverseDevices = LocationHelper.extractNeedReverseDevices(devices);
            if (reverseDevices != null && reverseDevices.size() != 0) {
                Logger.debug(simpleClassName, "需要反解析地址的设备个数：" + reverseDevices.size());
                reverseRequest.reverseLocation(reverseDevices, new DeviceLocationReverseRequest.OnReverseFinishListener() {
                    @Override
                    public void onFinish(List<DeviceConfig> devices, List<ReverseGeoCoderItem> list, boolean isAllSuccess) {
                        if (isAllSuccess) {
                            Logger.debug(simpleClassName, "反解析地址完毕");
                            for (DeviceConfig config : devices) {
                                //保存设备新的状态到数据库中
                                deviceManager.update(config);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * True only when rt is non-null and equal to 1; a null config or a null rt gives false.
     */
    private boolean hasLastLocation(DeviceConfig deviceConfig) {
        boolean hasLastLocation = true;

        if (deviceConfig == null || deviceConfig.getRt() == null) {
            hasLastLocation = false;
        } else if (deviceConfig.getRt() != 1) {
            hasLastLocation = false;
        }

        return hasLastLocation;
    }

    /**
     * 使用定时器，一次安排之间触发，进行下次轮询<br>
     *
     * @return 是否已安排下次获取
     */
    private synchronized boolean scheduleRetry(final String udid, final int maxTimes, final int times) {
        // Returns false in three cases: the limit is reached, the timer is null after stop, or the
        // UDID is no longer syncing. Callers finish the sync on false. Example: with maxTimes 2,
        // attempt 1 schedules attempt 2 in 5 s, and attempt 2 then returns false.
        boolean scheduleOK = false;
        Logger.debug(simpleClassName, "设备[" + udid + "]获取最新信息次数已经到达" + times
                + "次，最大允许次数为" + maxTimes + "次 ");
        if (times >= maxTimes) {
            Logger.debug(simpleClassName, "设备[" + udid + "]获取最新信息次数已经到达" + times
                    + "次，最大允许次数为" + maxTimes + "次，不能再等待下次同步");
        } else if (timer != null) {
            if (!fetchingUdids.contains(udid)) {
                Logger.debug(simpleClassName, "同步设备列表中没有设备[" + udid
                        + "]，不需再获取");
                fetchStartTimes.remove(udid);
            } else {
                Logger.debug(simpleClassName, "设备[" + udid + "]等待固定时间后将执行第 "
                        + (times + 1) + " 次位置同步");
                TimerTask scheduleTask = new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the Timer's thread, so the next request is started from there
                        // rather than from the response callback.
                        requestInfo(udid, maxTimes, times + 1);
                    }
                };
                timer.schedule(scheduleTask, REQUEST_DELAY);
                scheduleOK = true;
            }
        }

        return scheduleOK;
    }

}
