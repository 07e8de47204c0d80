/*
 * Runs one round of data sync for the logged-in user as a serial work queue of string entries.
 * startSync enqueues a device step, a message step, one location step per device that has a
 * breakpoint, and a finish marker, then syncNext polls one entry at a time; every network callback
 * calls syncNext again, so steps run one after another. Location results pile up in
 * locationSyncResults until the finish marker turns them into one broadcast of changed types and
 * clears the list. Tracing bookkeeping in tracingUdids and tracingStartTimes decides when a
 * tracing-change broadcast is sent in place of continuing the chain. A token timeout is tolerated
 * once per round with a 3-second retry, and a second one broadcasts a login-timeout action and
 * stops syncing.
 */
package com.fentarex.niu.support.data;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.DeviceSyncResult;
import com.fentarex.niu.entity.LocationObject;
import com.fentarex.niu.entity.LocationSyncResult;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.entity.MessageObject;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.support.biz.LocationManager;
import com.fentarex.niu.support.biz.MessageManager;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class SyncDataRequest {
    private final static String TAG = SyncDataRequest.class.getSimpleName();
    private final static String CLASS_NAME = SyncDataRequest.class.getName();

    /**
     * Created lazily by the synchronized getInstance and then shared, so every caller and every
     * callback works on the same queue and tracing maps.
     */
    private static SyncDataRequest instance = null;

    /**
     * Location entries are this prefix plus the device udid, for example "location_" + "abc" gives
     * "location_abc"; syncNext strips the prefix to recover the udid.
     */
    private final static String SYNC_PREFIX_LOCATION = "location_";
    private final static String SYNC_DEVICE = "device";
    private final static String SYNC_MESSAGE = "message";
    /**
     * Appended last by startSync. When it is polled, syncNext sends the summary broadcast and
     * keeps polling, so entries added behind it still run.
     */
    private final static String SYNC_FINISH = "finish";

    /** 两次同步请求之间的最短间隔时间为3秒 */
    public final static long SYNC_MIN_INTERVAL_MILLIS = 3 * 1000;

    /** 同步队列 */
    private ConcurrentLinkedQueue<String> syncQueue = new ConcurrentLinkedQueue<String>();

    /**
     * Udids the server reported with mode 1 (tracing, per the comments in startSync).
     * updateTracingState uses this together with tracingStartTimes to detect the last device
     * leaving tracing.
     */
    private CopyOnWriteArraySet<String> tracingUdids = new CopyOnWriteArraySet<String>();
    /**
     * Maps a udid to the epoch millis when tracing was first recorded. updateTracingState drops
     * entries at least 900000 ms old.
     */
    private ConcurrentHashMap<String, Long> tracingStartTimes = new ConcurrentHashMap<>();

    /** 上次执行同步的时间 */
    private long prevSyncTime = 0;
    /** 开始同步的时间 */
    private long syncStartTime = 0;

    /**
     * Used only to persist the newest reverse-geocoded location of a device.
     */
    private DeviceManager deviceManager;

    private LocationReverseRequest locationReverseRequest;
    /**
     * Each location step adds one result here. sendSyncFinishBroadcast reads the list and clears
     * it. A copy-on-write list iterates over a snapshot, so adds from callbacks cannot break that
     * loop.
     */
    private List<LocationSyncResult> locationSyncResults = new CopyOnWriteArrayList<LocationSyncResult>();

    /** 是否需要验证登录状态（防止第一次同步时由于某些原因的失败使用户直接跳转到登录界面） */
    private boolean loginCheckPending = true;

    /**
     * The request template is tagged with CLASS_NAME so that stopSync can cancel all of this
     * class's requests with MyVolley.cancelAllRequest(CLASS_NAME). The fields assigned here are
     * declared at the bottom of the class with null initializers. Those initializers run before
     * this body, so they do not overwrite these values.
     */
    private SyncDataRequest() {
        requestTemplate = new RequestTemplate(CLASS_NAME);
        locationManager = new LocationManager();
        messageManager = new MessageManager();
        deviceManager = new DeviceManager();
        locationReverseRequest = new LocationReverseRequest(AppContext.getInstance().getApplicationContext(),
                SyncDataRequest.class);
        deviceDataRequest  =new DeviceDataRequest(AppContext.getInstance().getApplicationContext(),
                SyncDataRequest.class);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances.
     */
    public synchronized static SyncDataRequest getInstance() {
        if (instance == null) {
            instance = new SyncDataRequest();
        }
        return instance;
    }

    /**
     * Lets callers move the throttle reference point. For example, setting 0 makes the next
     * startSync pass the 3-second check.
     */
    public void setPrevSyncTime(long prevSyncTime) {
        this.prevSyncTime = prevSyncTime;
    }
    /** 开始同步数据 */
    public boolean startSync() {
        // Returns true only when a round was actually started. It stays false when offline, when
        // there is no user data (hasNoUserData then also stops syncing), or when throttled.
        boolean ret = false;
        if (!Networks.getInstance().isNetConnected()) {
            Logger.debug(TAG, "无法连接网络，跳过此次同步");
        } else if (!hasNoUserData()) {
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - prevSyncTime;
            // Example: with prevSyncTime 10000 and now 12500, the difference is 2500, which is
            // below 3000, so the request is ignored. At 13000 the difference reaches 3000 and the
            // round starts.
            if (timeDiff < SYNC_MIN_INTERVAL_MILLIS) {
                Logger.debug(TAG, "距离上次执行同步的时间间隔为：" + timeDiff + "毫秒，小于" + SYNC_MIN_INTERVAL_MILLIS
                        + "毫秒，忽略同步请求");
            } else {
                Logger.debug(TAG, "距离上次执行同步的时间间隔为：" + timeDiff + "毫秒，开始同步请求");
                prevSyncTime = System.currentTimeMillis();
                syncStartTime = System.currentTimeMillis();
                // The contains checks keep a step from being queued twice when a previous round
                // has not finished draining.
                if (!syncQueue.contains(SYNC_DEVICE)){
                    syncQueue.add(SYNC_DEVICE);
                }

                if (!syncQueue.contains(SYNC_MESSAGE)){
                    syncQueue.add(SYNC_MESSAGE);
                }

                //取出全局的设备列表

                List<DeviceConfig> devices = UserMemoryCache.getInstance().getDevices();
                Logger.debug(TAG,"进入到车辆详情界面数据耗时 startSync ：-"+"devices："+devices.size());

                for (DeviceConfig device : devices) {
                    Logger.debug(TAG,"进入到车辆详情界面数据耗时 startSync ："+"-"+"devices："+"name:"+device.getName()+"-breakpoint:"+device.getBreakpoint());
                    // Only devices with a non-null breakpoint get a location step. syncLocation
                    // sends that breakpoint as the time parameter.
                    if (device.getBreakpoint() != null) {
                        // For a device whose cached mode is 1, the start time is set now and
                        // overwrites any earlier value, so the 900000 ms expiry is counted from
                        // this round.
                        if (device.getMode() != null &&
                                device.getMode() == 1) {
                            //追踪模式下记录起始时间，用以判断是否追踪过期
                            Long point = new Date().getTime();
                            tracingStartTimes.put(device.getUdid(), point);
                        }
                        String itemKey = SYNC_PREFIX_LOCATION + device.getUdid();
                        if (!syncQueue.contains(itemKey)){
                            syncQueue.add(itemKey);
                        }

                    }
                }

                // Unlike the other entries, this marker is added without a contains check, so each
                // call that passes the throttle appends one.
                syncQueue.add(SYNC_FINISH);

                // Re-arms the one-time tolerance for a token timeout at the start of each round.
                loginCheckPending = true;
                // Only the first step is started here. Each later step is started from the
                // previous step's callback.
                syncNext();
                ret = true;
            }
        }
        return ret;
    }

    /** 清空当前所有追踪状态的设备信息 */
    public void clearTracingInfo() {
        tracingStartTimes.clear();
        tracingUdids.clear();
    }

    /** 同步数据 */
    private void syncNext() {
        // Each branch either starts an asynchronous step whose callbacks call syncNext again, or
        // calls syncNext at once (finish marker, deleted device, unknown entry). A null poll ends
        // the chain without any further call. If user data is missing, hasNoUserData clears the
        // queue and nothing is polled.
        if (!hasNoUserData()) {
            String element = syncQueue.poll();
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "syncNext element = " + element);
            }
            if (element == null) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "队列中没有需要处理的内容，结束同步");
                }
                //当前队列已经为空，不需要再处理其他内容
            } else if (element.equals(SYNC_DEVICE)) {
                showLogger("同步设备");
                syncDevices();
            } else if (element.equals(SYNC_MESSAGE)) {
                showLogger("同步消息");
                syncMessages();
            } else if (element.equals(SYNC_FINISH)) {
                long syncUsedTime = System.currentTimeMillis() - syncStartTime;
                Logger.debug(TAG, "一次同步结束，同步耗时" + syncUsedTime + "毫秒");
                sendSyncFinishBroadcast();
                syncNext();
            } else if (element.startsWith(SYNC_PREFIX_LOCATION)) {
                showLogger("同步位置");
                Logger.debug(TAG,"进入到车辆详情界面数据耗时 syncNext SYNC_PREFIX_LOCATION ：");
                // Example: "location_abc" with a 9-character prefix yields "abc".
                String udid = element.substring(SYNC_PREFIX_LOCATION.length());
                DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
                // The device can be gone from the cache since it was enqueued; its entry is
                // skipped and the chain continues.
                if (device == null) {
                    Logger.warn(TAG, "设备" + udid + "已被删除");
                    syncNext();
                } else {
                    syncLocation(udid);
                }
            } else {
                if (Logger.isDebugEnabled()) {
                    Logger.warn(TAG, "无法解析同步队列中的元素" + element);
                }
                syncNext();
            }
        }
    }

    public void showLogger(String str){
    }

    /** 登录成功后同步设备列表 */
    public void syncFirstDevice() {
        // Performs the same device request as syncDevices, but neither handler calls syncNext. It
        // only adds or removes location entries, which run when a later syncNext reaches them.
        // Errors other than a token timeout are ignored.
        Logger.warn(TAG, "登录成功后自动同步设备信息同步设备");

        DataRequestListener<DeviceSyncResult> localDataRequsetListener  =new DataRequestListener<DeviceSyncResult>() {
            @Override
            public void onSuccessResponse(DeviceSyncResult item, int requestSeqNo) {
                if (item != null && item.getCode() != null && item.getCode() == HttpCodes.TOKEN_TIMEOUT) {
                    handleLoginExpired(item.getMsg());
                }else  if (item != null ){
                    if (item.getAddedDevices() != null && item.getAddedDevices().size() > 0) {
                        for (DeviceConfig d :  item.getAddedDevices()) {

                            Logger.debug(TAG, "是不是你偷偷的修改了数据 ------- setBreakpoint 8 ");
                            String itemKey = SYNC_PREFIX_LOCATION + d.getUdid();
                            if (!syncQueue.contains(itemKey)){
                                syncQueue.add(itemKey);
                            }
                         }
                    }
                    // Deleting the pending location entries of removed udids keeps syncNext from
                    // requesting locations for them.
                    if (item.getRemovedUdids() != null && item.getRemovedUdids().length > 0) {
                        for (String udid : item.getRemovedUdids()) {
                            String itemKey =SYNC_PREFIX_LOCATION + udid;
                            syncQueue.remove(itemKey);
                        }
                    }
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int requestSeqNo) {
                if (e != null && e.getCode() == HttpCodes.TOKEN_TIMEOUT) {
                    handleLoginExpired(e.getMessage());
                }
                return true;
            }
        };
        deviceDataRequest.syncDevices(localDataRequsetListener);
    }

    /** 同步设备列表 */
    private void syncDevices() {

        // Without a device request object, the step is skipped and the next entry is processed.
        if (deviceDataRequest == null){
            syncNext();
        }else {
            DataRequestListener<DeviceSyncResult> localDataRequsetListener  =new DataRequestListener<DeviceSyncResult>() {
                @Override
                public void onSuccessResponse(DeviceSyncResult item, int requestSeqNo) {
                    // On a timeout, handleLoginExpired decides whether to retry after 3 seconds or
                    // stop. syncNext is not called here directly, so the chain is not advanced
                    // twice.
                    if (item != null && item.getCode() != null && item.getCode() == HttpCodes.TOKEN_TIMEOUT) {
                        handleLoginExpired(item.getMsg());
                    }else {
                        if (item != null ){
                            if (item.getAddedDevices() != null && item.getAddedDevices().size() > 0) {
                                for (DeviceConfig d :  item.getAddedDevices()) {

                                    Logger.debug(TAG, "是不是你偷偷的修改了数据 ------- setBreakpoint 8 ");
                                    // New entries go to the tail, behind the finish marker already
                                    // queued, so their results are not part of this round's finish
                                    // broadcast.
                                    String itemKey = SYNC_PREFIX_LOCATION + d.getUdid();
                                    if (!syncQueue.contains(itemKey)){
                                        syncQueue.add(itemKey);
                                    }
                                }
                            }
                            if (item.getRemovedUdids() != null && item.getRemovedUdids().length > 0) {
                                for (String udid : item.getRemovedUdids()) {
                                    String itemKey =SYNC_PREFIX_LOCATION + udid;
                                    syncQueue.remove(itemKey);
                                }
                            }
                        }
                        // The chain advances only after the queue has been adjusted for added and
                        // removed devices.
                        syncNext();
                    }
                }

                @Override
                public boolean onErrorResponse(DataRequestException e, int requestSeqNo) {
                    if(e != null && e.getCode() == HttpCodes.TOKEN_TIMEOUT) {
                        handleLoginExpired(e.getMessage());
                    } else {
                        syncNext();
                    }
                    return true;
                }
            };
            deviceDataRequest.syncDevices(localDataRequsetListener);
        }

    }

    /** 同步消息列表 */
    private void syncMessages() {
        // The message step asks for messages newer than the user's breakpoint. The params keys
        // match the brace placeholders in the url.
        final UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        String url = "https://api.sync.example/service/notify?uid={uid}&token={token}&time={time}";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", memoryCache.getUid());
        params.put("token", memoryCache.getToken());
        params.put("time", String.valueOf(memoryCache.getUser().getBreakpoint()));

        DefaultHttpListener listener = new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object object) {
                MessageObject result = (MessageObject)object;
                handleNormalMessage(result);
            }

            @Override
            protected void onResponseUnnormal(Object object) {
                MessageObject result = (MessageObject)object;
                handleUnnormalMessage(result);
            }

            protected void handleUnnormalMessage(MessageObject result) {
                // A token timeout follows the same tolerate-once rule as the other steps. Any
                // other abnormal reply just moves on to the next entry.
                if(result.getCode() == HttpCodes.TOKEN_TIMEOUT) {
                    handleLoginExpired(result.getMsg());
                } else {
                    syncNext();
                }
            }

            protected void handleNormalMessage(MessageObject result) {
                Log.i("sync_dev","onResponseNormal:-1 ");
                final List<Message> messages = result.getMessage();
                if (messages != null && messages.size() != 0) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, "从服务器获取" + messages.size() + "条需要同步的消息，时间戳："
                                + memoryCache.getUser().getBreakpoint());
                    }

                    // The list is copied into an array so it can be passed as the AsyncTask
                    // varargs.
                    Message[] items = new Message[messages.size()];
                    messages.toArray(items);

                    // The messages are stored off the response callback using AsyncTask's default
                    // executor. syncNext below does not wait for storage to finish, so the next
                    // step can begin while messages are still being written.
                    new AsyncTask<Message, Integer, Void>() {
                        @Override
                        protected Void doInBackground(Message... items) {
                            Log.i("sync_dev","onResponseNormal:-2 ");
                            Logger.debug(TAG, "存储消息，uid = " + memoryCache.getUid() + ", size = " + items.length);
                            messageManager.syncMessages(memoryCache.getUid(), Arrays.asList(items));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                        }
                    } .execute(items);
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, "没有需要从服务器同步的消息，时间戳：" + memoryCache.getUser().getBreakpoint());
                    }
                }

                syncNext();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "同步消息发生错误，时间戳：" + memoryCache.getUser().getBreakpoint());
                }
                syncNext();
            }
        };

        requestTemplate.getForObject(url, MessageObject.class, listener, params);
    }

    /**
     * Builds a new list of twenty Message objects whose rowid, id and type run from 0 to 19, with
     * titles and names numbered the same way and all other fields fixed. It touches no instance
     * state.
     */
    public static List<Message> getMessage(){
        List<Message> messageList = new ArrayList<>();

        for(int i = 0;i<20;i++){
            Message message = new Message();

            message.setRowid(i);
            message.setId(i);
            message.setUid("014908");
            message.setTime(123);
            message.setSource("AAA");
            message.setType(i);
            message.setTitle("biaoti"+i);
            message.setDesc("desc");
            message.setState(111);
            message.setName("Name"+i);
            message.setExtra("fujiashux1");
            message.setAppend("fujiashux2");

            message.setToTop(true);
            message.setNewMessage(true);

            messageList.add(message);
        }
        return messageList;
    }


    /** 同步设备位置 */
    private void syncLocation(final String udid) {
        // Expects the device to be in the cache; syncNext checks this just before calling.
        final UserMemoryCache memoryCache = UserMemoryCache.getInstance();
        final DeviceConfig device = memoryCache.getDeviceOrMyPhone(udid);
        Logger.debug(TAG,"是不是你偷偷的修改了数据   syncLocation  ：udid:"+udid+" "+"=getBreakpoint:"+device.getBreakpoint());
        String url =  "https://api.sync.example/service/location?uid={uid}&token={token}&udid={udid}&time={time}";

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", memoryCache.getUid());
        params.put("token", memoryCache.getToken());
        params.put("udid", udid);
        params.put("time", String.valueOf(device.getBreakpoint()));

        // A type parameter is added only for these three kinds of device. They are checked in this
        // order, so a find-my-phone device is never sent as a friend. Other devices send no type.
        if (device.isFindMyPhone()) {
            url += "&type={type}";
            params.put("type", String.valueOf(100));
        } else if (device.isFriend()) {//判断是否是好友
            url += "&type={type}";
            params.put("type", String.valueOf(99));
        }else if(device.isMyPhone()){
            url += "&type={type}";
            params.put("type", String.valueOf(99));
        }

        DefaultHttpListener listener = new DefaultHttpListener() {
            @Override
            protected void onResponseNormal(Object object) {
                LocationObject result = (LocationObject)object;
                handleNormalLocation(result);
            }

            @Override
            protected void onResponseUnnormal(Object object) {
                LocationObject result = (LocationObject)object;
                handleUnnormalLocation(result);
            }

            protected void handleUnnormalLocation(LocationObject result) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "设备[" + udid + "]从服务器同步位置不正常响应，时间戳："
                            + device.getBreakpoint());
                }

                // Like the other steps, a timeout goes to handleLoginExpired. DEVICE_UNAUTH is
                // only logged, and the chain continues.
                if (result.getCode() == HttpCodes.TOKEN_TIMEOUT) {//登录超时
                    handleLoginExpired(result.getMsg());
                } else {
                    if (result.getCode() == HttpCodes.DEVICE_UNAUTH) {
                        Logger.debug(TAG, "设备[" + udid + "]可能不属于用户");
                    }

                    syncNext();
                }
            }

            protected void handleNormalLocation(final LocationObject result) {
                long startTime = System.currentTimeMillis();
                final List<DeviceLocation> locations = result.getLocation();
                if (locations != null && locations.size() != 0) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, "设备[" + udid + "]从服务器获取" + locations.size()
                                + "条需要同步的位置，时间戳：" + device.getBreakpoint());
                    }

                    // The udid is set on the result so the background task can read it from the
                    // object it receives.
                    result.setUdid(udid);

                    // Storage runs in doInBackground through locationManager.syncLocations.
                    // onPostExecute then records the result, starts reverse geocoding, and either
                    // sends the tracing broadcast or continues the chain. When the broadcast is
                    // sent, no syncNext follows in this path, so the remaining queue entries wait
                    // for a later call.
                    AsyncTask<LocationObject, Integer, LocationSyncResult> task
                            = new AsyncTask<LocationObject, Integer, LocationSyncResult>() {
                        @Override
                        protected LocationSyncResult doInBackground(LocationObject... results) {
                            LocationObject item = results[0];
                            LocationSyncResult syncResult = locationManager.syncLocations(item.getUdid(), item);
                            syncResult.setLocations(item.getLocation());
                            return syncResult;
                        }

                        @Override
                        protected void onPostExecute(LocationSyncResult syncResult) {
                            onLocationSynced(syncResult);
                        }

                        protected void onLocationSynced(LocationSyncResult syncResult) {
                            locationSyncResults.add(syncResult);
                            reverseGeocodeLocations(syncResult.getLocations());

                            if (!device.isFindMyPhone() && !device.isFriend() && updateTracingState(udid, result)) {
                                BroadcastManager.getInstance().sendBroadcast(
                                        "com.fentarex.niu.intent.action.DEVICE_TRACING_CHANGED");
                            } else {
                                syncNext();
                            }

                        }
                    };

                    // The thread pool executor lets this task run alongside the default-executor
                    // message storage. If scheduling throws, the exception is only printed and no
                    // syncNext follows for this step.
                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, "设备[" + udid + "]没有需要从服务器同步的位置，时间戳：" + device.getBreakpoint());
                    }

                    // With no new locations, only state info is updated, on the calling thread.
                    // The result is still recorded so battery or state changes reach the finish
                    // broadcast.
                    LocationSyncResult syncResult = locationManager.updateStateInfo(udid, result, false);
                    locationSyncResults.add(syncResult);

                    // The && short-circuits, so for find-my-phone and friend devices
                    // updateTracingState is never called, and its expiry sweep is skipped too.
                    if (!device.isFindMyPhone() && !device.isFriend() && updateTracingState(udid, result)) {
                        BroadcastManager.getInstance().sendBroadcast(
                                "com.fentarex.niu.intent.action.DEVICE_TRACING_CHANGED");
                    } else {
                        syncNext();
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "设备[" + udid + "]同步位置发生错误，时间戳："
                            + device.getBreakpoint());
                }
                syncNext();
            }
        };

        requestTemplate.getForObject(url, LocationObject.class, listener, params);
    }

    /** 根据同步返回的信息，确定是否有设备开始或结束追踪，并更新追踪列表 */
    private boolean updateTracingState(String udid, LocationObject result) {
        // Returns true when the set of tracing devices goes from empty to non-empty or from
        // non-empty to empty. Callers then send a tracing-change broadcast in place of calling
        // syncNext.
        boolean deviceTracingChanged = false;

        // 如果之前存在追踪设备，判断是否追踪过期
        if (tracingStartTimes.size() > 0) {
            // The expiry sweep covers every tracked device, not only udid. Removing entries while
            // iterating is allowed because ConcurrentHashMap iterators are weakly consistent.
            // Example: a start of 1000000 and now 1900000 gives 900000, which is at least 900000,
            // so the device is dropped and its cached mode set to 3.
            for (Map.Entry<String, Long> entry : tracingStartTimes.entrySet()) {
                long time = new Date().getTime() - entry.getValue();
                // 超过15分钟，表示追踪过期
                if (time >= 900000L) {
                    Logger.debug(TAG, "设备[" + entry.getKey() + "]的追踪模式超时，将其删除");
                    tracingStartTimes.remove(entry.getKey());
                    DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(entry.getKey());
                    if (device != null) {
                        device.setMode(3);
                    }
                }
            }

            // If the sweep emptied the map, the tracing set is cleared and true is returned at
            // once, ignoring the mode in this result.
            if (tracingStartTimes.size() == 0) {
                Logger.debug(TAG, "本地已没有追踪设备，需重启定时时钟");
                tracingUdids.clear();
                return true;
            }
        }

        // 判断最近获取的位置是否为追踪模式
        Integer mode = result.getMode();
        if (mode == null) {
            //no changes
        } else if (mode == 1) {
            // The count is taken before this udid is added, so a change is reported only when
            // tracing starts from zero tracked devices. Example: with an empty map the first
            // mode-1 device gives count 0 and true, and a second device gives count 1 and false.
            // startSync may already have added devices whose cached mode was 1.
            int tracingDeviceCount = tracingStartTimes.size();
            Logger.debug(TAG, "从服务器获取到设备[" + udid + "]处于追踪模式");
            if (!tracingUdids.contains(udid)) {
                tracingUdids.add(udid);
            }

            if (!tracingStartTimes.containsKey(udid)) {
                //将设备开始追踪的时间记录下来
                tracingStartTimes.put(udid, new Date().getTime());
            }

            if (tracingDeviceCount == 0) {
                deviceTracingChanged = true;
            }
        } else if (tracingUdids.contains(udid)) {
            // 更新为当前最新的模式
            Logger.debug(TAG, "设备[" + udid + "]从追踪模式变为非追踪模式：" + mode);
            // The server's new mode is copied onto the cached device, and the device leaves both
            // collections. A change is reported only when both become empty.
            DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
            if (device != null) {
                device.setMode(mode);
            }
            tracingUdids.remove(udid);
            tracingStartTimes.remove(udid);

            if (tracingUdids.size() == 0 && tracingStartTimes.size() == 0) {
                Logger.debug(TAG, "所有设备都变为非追踪模式");
                deviceTracingChanged = true;
            }
        }

        return deviceTracingChanged;
    }

    /** 根据位置信息获取地址信息 */
    private void reverseGeocodeLocations(List<DeviceLocation> locations) {
        // Only the locations picked by LocationHelper.extractNeedReverseLocations are sent for
        // reverse geocoding. The completion work runs only when the listener reports finished.
        if (locationReverseRequest != null && locations != null && locations.size() != 0) {
            List<DeviceLocation> needReverseLocations
                    = LocationHelper.extractNeedReverseLocations(locations);

            if (needReverseLocations != null && needReverseLocations.size() != 0) {
                Logger.debug(TAG, "需要反解析地址的位置个数：" + needReverseLocations.size());
                locationReverseRequest.reverseLocation(needReverseLocations,
                        new LocationReverseRequest.OnReverseFinishListener() {
                            @Override
                            public void onFinish(List<DeviceLocation> locations, List<ReverseGeoCoderItem> reverseItems, boolean finished) {
                                if (finished) {
                                    Logger.debug(TAG, "反解析地址完毕，发出通知");
                                    String udid = null;
                                    int index = 0;
                                    Integer latestTime = null;
                                    // Picks the newest location by time; entries with a null time
                                    // are skipped. Example: times 100, null, 250, 200 give index
                                    // 2. If no entry has a time, index stays 0. The udid comes
                                    // from the last element of the list.
                                    for (int i = 0; i < locations.size(); i++) {
                                        DeviceLocation item = locations.get(i);
                                        udid = item.getUdid();
                                        if (item.getTime() != null && (latestTime == null || item.getTime() > latestTime)) {
                                            latestTime = item.getTime();
                                            index = i;
                                        }
                                    }

                                    DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
                                    DeviceLocation item = locations.get(index);
                                    // The cached device is overwritten only if it has no time or
                                    // its time is not newer than the chosen location, so an older
                                    // geocode result cannot replace newer data.
                                    if (device != null && (device.getTime() == null
                                            || (item.getTime() != null && device.getTime() <= item.getTime()))) {
                                        Logger.debug(TAG, "reverseLocation onfinish, update device location");
                                        device.copyLocationInfo(item);
                                        deviceManager.updateLocation(item);
                                    }

                                    // An empty change-type array is sent, unlike the typed summary
                                    // from sendSyncFinishBroadcast.
                                    BroadcastManager.getInstance().sendLocationSyncFinishBroadcast(new String[0]);
                                }
                            }
                        });
            }
        }
    }

    private void sendSyncFinishBroadcast() {
        // The flags are ORed over all collected results. Example: one result with an address
        // change and another with a battery change produce ["address", "battery"]. With no
        // results, an empty array is sent.
        boolean addressChanged = false;
        boolean batteryChanged = false;
        boolean stateChanged = false;

        for (LocationSyncResult item : locationSyncResults) {
            if (item.isAddressChanged()) {
                addressChanged = true;
            }

            if (item.isBatteryChanged()) {
                batteryChanged = true;
            }

            if (item.isStateChanged()) {
                stateChanged = true;
            }
        }

        List<String> changeTypes = new ArrayList<String>();
        if (addressChanged) {
            changeTypes.add("address");
        }

        if (batteryChanged) {
            changeTypes.add("battery");
        }

        if (stateChanged) {
            changeTypes.add("state");
        }

        String[] changeTypeStrs = new String[changeTypes.size()];
        changeTypeStrs = changeTypes.toArray(changeTypeStrs);
        BroadcastManager.getInstance().sendLocationSyncFinishBroadcast(changeTypeStrs);

        // Clearing after the broadcast means the next finish marker reports only results gathered
        // after this point.
        locationSyncResults.clear();
    }

    public void stopSync() {
        // With the queue empty, the next syncNext polls null and the chain ends. Tracing maps and
        // collected location results are left as they are.
        syncQueue.clear();
        MyVolley.cancelAllRequest(CLASS_NAME);
    }

    /**
     * Returns true when there is no valid data. As a side effect it stops syncing, which also
     * empties the queue for later calls.
     */
    private boolean hasNoUserData() {
        if(!UserMemoryCache.hasValidDataForSync()) {
            Logger.debug(TAG, "没有用户数据，跳过此次同步");
            stopSync();
            return true;
        }

        return false;
    }

    private void handleLoginExpired(String msg) {
        // The first timeout in a round clears the flag and calls syncNext after 3000 ms on a new
        // Timer thread. The entry that failed has already been polled, so it is skipped. Only
        // startSync sets the flag back to true. A second timeout in the same round broadcasts the
        // login-timeout action, adding the message only when it is not blank, and stops syncing.
        if(loginCheckPending) {
            Logger.debug(TAG, "第一次检测到登录失效，跳过");
            loginCheckPending = false;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    syncNext();
                }
            }, 3 * 1000);
        } else {
            Logger.debug(TAG, "同步时返回登录失效，停止同步。");
            Intent intent = new Intent("com.fentarex.niu.intent.action.LOGIN_TIMEOUT");
            if (!StringUtils.isBlank(msg)) {
                intent.putExtra("message", msg);
            }

            BroadcastManager.getInstance().sendBroadcast(intent);
            stopSync();
        }
    }

    /**
     * These fields are assigned in the private constructor. Their null initializers run before the
     * constructor body, so the assignments there are kept.
     */
    private RequestTemplate requestTemplate = null;
    private LocationManager locationManager = null;
    private MessageManager messageManager = null;
    private DeviceDataRequest  deviceDataRequest =null;
}
