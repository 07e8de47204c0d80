/*
 * Holds the logged-in user's session and everything derived from it in one process-wide singleton.
 * setUser resets every list, counter and selection. It then rebuilds devices (care devices first,
 * then other devices, then friends), friends and a synthetic phone entry, and other classes read
 * and change these through getters and the add/remove methods. The device and friend lists are
 * CopyOnWriteArrayList, so the sync thread and the UI thread can iterate while the other writes.
 * Compound updates are serialized by synchronized methods. MessageManager writes the unread
 * counters, which are summed for badges.
 */
package com.fentarex.niu.support;

import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.dao.table.DeviceTable;
import com.fentarex.niu.entity.DeviceCategory;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.jalrotor.map.location.CLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前登录用户的内存缓存: 用户会话、设备(关爱设备在前, 其后为亲友等)、亲友、本机、设备分类和未读消息数<br>
 * 登录成功(UserManager.doLoginSuccess)或启动时从本地数据库(UserManager.makeCacheUseLocalData)通过setUser填充
 */
public class UserMemoryCache {
    private static final String TAG = UserMemoryCache.class.getSimpleName();

    private static UserMemoryCache instance = null;

    /**
     * Null when nobody is logged in; setUser rebuilds every derived field from it.
     */
    private UserSession user = null;

    /**
     * 设备列表, 同步线程和界面线程都会读写
     */
    private final List<DeviceConfig> devices = new CopyOnWriteArrayList<DeviceConfig>();

    /**
     * Each friend here is the same object that also sits in devices, so a change made through
     * either list shows in both.
     */
    private final List<Friend> friends = new CopyOnWriteArrayList<Friend>();

    /**
     * 本机, udid为"P"+uid
     */
    private DeviceConfig myPhone = null;

    /**
     * 登录返回的用户全部设备的udid
     */
    private final List<DeviceConfigUdid> deviceUdids = new CopyOnWriteArrayList<DeviceConfigUdid>();

    /**
     * 本次运行中已解绑的设备
     */
    private final Set<String> deletedUdids = new HashSet<String>();

    /**
     * Replaced wholesale by setDeviceCategories; setUser never clears it.
     */
    private List<DeviceCategory> deviceCategories = new ArrayList<DeviceCategory>();

    /**
     * removeDevice compares it by identity, not by udid.
     */
    private DeviceConfig selectedDevice = null;

    private int unreadSystemMessageAmount = 0;
    private int unreadActivityMessageAmount = 0;
    private int pendingCheckMessageAmount = 0;

    private boolean deviceChanged = false;
    /**
     * Per-screen change flags keyed by a screen name. setUser sets only the global deviceChanged
     * and leaves these untouched.
     */
    private final Map<String, Boolean> deviceChangedFlags = new HashMap<String, Boolean>();
    private boolean userPhotoChanged = false;
    private boolean hideInsure = false;

    private UserMemoryCache() {
    }

    public static synchronized UserMemoryCache getInstance() {
        if (instance == null) {
            // Created lazily on first use; the one instance lives for the process and is reused
            // across users.
            instance = new UserMemoryCache();
        }
        return instance;
    }

    /**
     * 有登录用户及令牌时才能同步数据
     */
    public static boolean hasValidDataForSync() {
        UserMemoryCache cache = getInstance();
        // All three must hold: a session object, a non-blank uid and a non-blank token.
        return cache.user != null && !StringUtils.isBlank(cache.getUid())
                && !StringUtils.isBlank(cache.getToken());
    }

    /* ---------------- 用户 ---------------- */

    public UserSession getUser() {
        return user;
    }

    /**
     * 切换当前用户, 用会话中的设备和亲友重建缓存; null表示没有登录用户
     */
    public synchronized void setUser(UserSession session) {
        this.user = session;

        // Everything from the previous user is cleared first. A null session therefore leaves the
        // lists, phone, selection and counters empty, while categories and change flags stay as
        // they were.
        devices.clear();
        friends.clear();
        deviceUdids.clear();
        deletedUdids.clear();
        selectedDevice = null;
        myPhone = null;
        unreadSystemMessageAmount = 0;
        unreadActivityMessageAmount = 0;
        pendingCheckMessageAmount = 0;

        if (session == null) {
            Logger.debug(TAG, "清空用户缓存");
            return;
        }

        // Two passes keep care devices ahead of the rest and keep the server order within each
        // group, e.g. [A, care B, C, care D] becomes [B, D, A, C].
        if (session.getDevice() != null) {
            // 关爱设备在前
            for (DeviceConfig device : session.getDevice()) {
                if (device.isCareDevice()) {
                    devices.add(device);
                }
            }
            for (DeviceConfig device : session.getDevice()) {
                if (!device.isCareDevice()) {
                    devices.add(device);
                }
            }
        }
        if (session.getFriend() != null) {
            for (Friend friend : session.getFriend()) {
                // Friends are appended after all devices and also tracked in friends.
                devices.add(friend);
                friends.add(friend);
            }
        }

        // Built after the lists, so getMyPhone stays non-null from here until the next setUser.
        // Its breakpoint comes from the value saved for this uid.
        myPhone = newMyPhone(session);

        // Tells screens that the device list was rebuilt.
        deviceChanged = true;
        Logger.debug(TAG, "用户[" + session.getUid() + "]的缓存: 设备" + devices.size() + "个, 亲友" + friends.size() + "个");
    }

    private DeviceConfig newMyPhone(UserSession session) {
        DeviceConfig phone = new DeviceConfig();
        phone.setUid(session.getUid());
        phone.setUdid(Friend.convertFidToUdid(session.getUid()));
        phone.setName(session.getName());
        phone.setPhoto(session.getPhoto());
        phone.setDeviceType(DeviceTable.Value.DEVICE_TYPE_PHONE);
        phone.setMode(DeviceTable.Value.MODE_DEFAULT);
        phone.setBreakpoint(SharedPreferencesConst.getMyLocationSyncBreakpoint(session.getUid()));
        return phone;
    }

    public String getUid() {
        return user == null ? null : user.getUid();
    }

    public String getToken() {
        return user == null ? null : user.getToken();
    }

    public void setUserPhotoChanged(boolean userPhotoChanged) {
        this.userPhotoChanged = userPhotoChanged;
    }

    public boolean isHideInsure() {
        return hideInsure;
    }

    /* ---------------- 设备 ---------------- */

    /**
     * 全部设备, 包括亲友, 不包括本机
     */
    public List<DeviceConfig> getDevices() {
        return devices;
    }

    /**
     * 关爱设备
     */
    public List<DeviceConfig> getCareDevices() {
        // Filters into a new list, so callers may change the result without touching the cache.
        List<DeviceConfig> list = new ArrayList<DeviceConfig>();
        for (DeviceConfig device : devices) {
            if (device.isCareDevice()) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * 本机在前, 然后是全部设备
     */
    public List<DeviceConfig> getDevicesAndMyPhone() {
        // Returns a new list on each call; the phone entry itself is never stored in devices.
        List<DeviceConfig> list = new ArrayList<DeviceConfig>();
        if (myPhone != null) {
            list.add(myPhone);
        }
        list.addAll(devices);
        return list;
    }

    /**
     * 在地图中显示的设备: 本机, 以及没有设置为不显示(isshow=0)的设备
     */
    public List<DeviceConfig> getDevicesShowInMap() {
        List<DeviceConfig> list = new ArrayList<DeviceConfig>();
        if (myPhone != null) {
            list.add(myPhone);
        }
        for (DeviceConfig device : devices) {
            // A null isshow counts as shown; only an explicit 0 hides a device.
            if (device.getIsshow() == null || device.getIsshow() != 0) {
                list.add(device);
            }
        }
        return list;
    }

    public DeviceConfig getDevice(String udid) {
        for (DeviceConfig device : devices) {
            // Linear search by udid; returns the first match, or null when nothing matches.
            if (device.getUdid().equals(udid)) {
                return device;
            }
        }
        return null;
    }

    public DeviceConfig getDeviceOrMyPhone(String udid) {
        DeviceConfig device = getDevice(udid);
        // The phone is checked only when no device matched, so a device with the phone's udid
        // would be returned instead.
        if (device == null && myPhone != null && myPhone.getUdid().equals(udid)) {
            device = myPhone;
        }
        return device;
    }

    /**
     * 设备在列表中的位置, 不在列表中时返回-1
     */
    public int getDeviceIndex(DeviceConfig device) {
        if (device == null) {
            return -1;
        }
        for (int i = 0; i < devices.size(); i++) {
            // Matches by udid, not by identity, so a different object with the same udid still
            // finds the cached position.
            if (devices.get(i).getUdid().equals(device.getUdid())) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void addDevice(DeviceConfig device) {
        devices.add(device);
        if (device instanceof Friend) {
            friends.add((Friend) device);
        }
    }

    /**
     * The device goes at index in devices, but a friend is appended at the end of friends, so the
     * two lists can differ in order.
     */
    public synchronized void addDevice(int index, DeviceConfig device) {
        devices.add(index, device);
        if (device instanceof Friend) {
            friends.add((Friend) device);
        }
    }

    public synchronized void removeDevice(DeviceConfig device) {
        // Both removals are attempted; for a non-friend the friends removal finds nothing.
        devices.remove(device);
        friends.remove(device);
        // Compares by identity, so a selected object that only shares the udid stays selected.
        if (selectedDevice == device) {
            selectedDevice = null;
        }
    }

    public synchronized void removeDevice(String udid) {
        // Looks up the cached object first, so the removal and the selection check act on the same
        // instance.
        DeviceConfig device = getDevice(udid);
        if (device != null) {
            removeDevice(device);
        }
    }

    public DeviceConfig getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(DeviceConfig selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public void setDeviceChanged(boolean deviceChanged) {
        this.deviceChanged = deviceChanged;
    }

    /**
     * 按界面记录设备变化, 如"DeviceMap"
     */
    public void setDeviceChanged(String key, boolean changed) {
        deviceChangedFlags.put(key, changed);
    }

    /* ---------------- 设备UDID ---------------- */

    /**
     * 加入登录返回的设备udid, 已有的不重复加入
     */
    public synchronized void addDeviceUdid(List<DeviceConfigUdid> udids) {
        if (udids == null) {
            return;
        }
        for (DeviceConfigUdid item : udids) {
            boolean exist = false;
            // Nested linear scan by udid. The first entry for each udid is kept, and later
            // duplicates are skipped, including ones within the same argument list.
            for (DeviceConfigUdid old : deviceUdids) {
                if (old.getUdid().equals(item.getUdid())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                deviceUdids.add(item);
            }
        }
    }

    /**
     * 用户的全部设备udid, 不包括本次运行中已解绑的设备
     */
    public synchronized List<DeviceConfigUdid> getDeviceUdid() {
        List<DeviceConfigUdid> list = new ArrayList<DeviceConfigUdid>();
        for (DeviceConfigUdid item : deviceUdids) {
            // Returns a filtered copy. Unbinding never removes the entry from deviceUdids, so
            // removeDeleteDevice makes it visible again.
            if (!deletedUdids.contains(item.getUdid())) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 记录已解绑的设备
     */
    public synchronized void addDeleteDevice(String udid) {
        // Lasts until the next setUser clears the set.
        deletedUdids.add(udid);
    }

    /**
     * 设备重新加入(如再次成为守护者)时取消解绑记录
     */
    public synchronized void removeDeleteDevice(String udid) {
        deletedUdids.remove(udid);
    }

    /* ---------------- 亲友和本机 ---------------- */

    public List<Friend> getFriends() {
        return friends;
    }

    public Friend getFriendByUdid(String udid) {
        for (Friend friend : friends) {
            if (friend.getUdid().equals(udid)) {
                return friend;
            }
        }
        return null;
    }

    public DeviceConfig getMyPhone() {
        return myPhone;
    }

    /**
     * 用手机定位结果更新本机位置, 坐标按当前地图服务写入
     */
    public void updateMyPhoneLocation(CLocation location) {
        // LocationHelper writes the coordinates into the fields for the current map service. The
        // time goes from milliseconds to seconds and is left unchanged when the fix has none.
        LocationHelper.setLatLngToDevice(myPhone, location.getLatitude(), location.getLongitude());
        if (location.getTime() != null) {
            myPhone.setTime((int) (location.getTime() / 1000));
        }
        myPhone.setAccuracy(location.getAccuracy());
    }

    /* ---------------- 设备分类 ---------------- */

    public void setDeviceCategories(List<DeviceCategory> categories) {
        this.deviceCategories = categories;
    }

    public DeviceCategory getDeviceCategory(Integer category) {
        for (DeviceCategory item : deviceCategories) {
            // Matches by Integer equality and returns null when no category matches.
            if (item.getCategory().equals(category)) {
                return item;
            }
        }
        return null;
    }

    /* ---------------- 未读消息 ---------------- */

    public void setUnreadSystemMessageAmount(int amount) {
        this.unreadSystemMessageAmount = amount;
    }

    public void setUnreadActivityMessageAmount(int amount) {
        this.unreadActivityMessageAmount = amount;
    }

    public void setPendingCheckMessageAmount(int amount) {
        this.pendingCheckMessageAmount = amount;
    }

    /**
     * 未读的系统消息、活动消息和待审核消息总数
     */
    public int getUnreadMessageAmount() {
        // Sum of the three counters that MessageManager.updateUnreadAmount writes; setUser resets
        // all of them to 0.
        return unreadSystemMessageAmount + unreadActivityMessageAmount + pendingCheckMessageAmount;
    }
}
