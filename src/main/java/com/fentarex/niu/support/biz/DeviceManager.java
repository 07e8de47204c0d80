/*
 * Keeps the user's devices and friends consistent across the UserMemoryCache singleton, the SQLite
 * tables (device rows, the per-user device link table, friend rows and categories) and broadcast
 * listeners. Most mutators follow one order: look the device up in the cache and stop if it is
 * absent, change the cached object, mark the cache as changed, write the database, then send a
 * broadcast. Rate changes and removals also restart the sync service. Friends are handled as
 * devices whose udid is derived from their fid, so addDevice and removeDevice serve both, and
 * syncFriends reconciles a server list against the cache with them. The diff methods compare a
 * udid list with the cache without changing anything.
 */
package com.fentarex.niu.support.biz;

import android.content.Intent;
import android.text.TextUtils;

import com.fentarex.niu.dao.sqlite.DeviceCategorySQLite;
import com.fentarex.niu.dao.sqlite.DeviceSQLite;
import com.fentarex.niu.dao.sqlite.FriendSQLite;
import com.fentarex.niu.dao.sqlite.UserDeviceSQLite;
import com.fentarex.niu.entity.DeviceCategory;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.VehicleInfo;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.MyServiceManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.IntegerUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceManager {
    private static final String logTag = DeviceManager.class.getSimpleName();

    private DeviceSQLite deviceDao = new DeviceSQLite();
    private UserDeviceSQLite userDeviceDao = new UserDeviceSQLite();
    private DeviceCategorySQLite deviceCategoryDao = new DeviceCategorySQLite();
    private FriendSQLite friendDao = new FriendSQLite();

    /**
     * Adds or replaces a device or friend. Any cached copy with the same udid is dropped first, so
     * the cache never holds two entries for one udid. The device row is updated if present and
     * inserted otherwise, while the friend and link rows are always inserted. The add broadcast
     * goes out last, after all writes.
     */
    public void addDevice(DeviceConfig device) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig curDevice = userCache.getDevice(device.getUdid());
        if (curDevice != null) {
            Logger.debug(logTag, "缓存中已存在该设备[" + device.getUdid() + "]，先将其移除");
            userCache.removeDevice(curDevice);
        }

        // A blank name falls back to the udid, so the device always has a display label.
        if (TextUtils.isEmpty(device.getName())) {
            device.setName(device.getUdid());
        }

        // breakpoint 为空时 赋值 0
        if (device.getBreakpoint() == null) {
            // This must run before the == 1 comparison below, which unboxes the Integer and would
            // throw on null.
            Logger.debug(logTag, "是不是你偷偷的修改了数据 ------- setBreakpoint 0 ");
            device.setBreakpoint(0);
        }

        // breakpoint 为 1 时
        if (device.getBreakpoint() == 1) {
            // An incoming breakpoint of 1 is replaced by the stored row's value when a row exists.
            // Example: incoming 1 with a stored 0 ends as 0, and with no stored row it stays 1. A
            // stored null is reset to 0 just below.
            DeviceConfig database = deviceDao.find(device.getUdid());
            if (database != null) { // 数据库 存在 设备 呢
                Logger.debug(logTag, "是不是你偷偷的修改了数据 ------- setBreakpoint 1 ");
                device.setBreakpoint(database.getBreakpoint());
            }

            // 再次判断 breakpoint 当为空时
            if (device.getBreakpoint() == null) {
                Logger.debug(logTag, "是不是你偷偷的修改了数据 ------- setBreakpoint 2 ");
                device.setBreakpoint(0);
            }
        }

        // Care devices are added at a position equal to the current care-device count, e.g.
        // position 3 when three care devices are cached; other devices use the plain add.
        if (device.isCareDevice()) {
            userCache.addDevice(userCache.getCareDevices().size(), device);
        }
        else {
            userCache.addDevice(device);
        }
        userCache.setDeviceChanged(true);

        // 更新设备广播提醒（强制提醒）
        device.setStateNotify("11");
        // The code updates when the udid already has a row and inserts otherwise, so the forced
        // notify flags set just above reach the database either way.
        if (deviceDao.exist(device.getUdid())) {
            deviceDao.update(device);
        }
        else {
            deviceDao.insert(device);
        }

        if (device.isFriend()) {
            // The cast requires friend entries to be Friend instances; the friend row is keyed by
            // the current user's uid.
            friendDao.insert(userCache.getUid(), (Friend)device);
        }

        // The link row ties the device to the current uid; removeDevice deletes it by the same uid
        // and udid pair.
        userDeviceDao.insert(userCache.getUid(), device);

        Intent intent = BroadcastManager.newDeviceAddIntent(device.getUdid());
        BroadcastManager.getInstance().sendBroadcast(intent);
    }

    /**
     * 修改设备名称
     * @param udid
     * @param name
     */
    public void updateName(String udid, String name) {
        // Only cached devices are renamed; an unknown udid is ignored with no database write. The
        // same guard opens the other single-field updaters.
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device == null) {
            return;
        }

        device.setName(name);
        // updateDeviceField does the change flag, the column write and the broadcast.
        updateDeviceField(udid, "name", name);
    }

    /**
     * 更新底盘号。仅设备有
     * @param udid
     * @param chassis
     */
    public void updateChassis(String udid, String chassis) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        // Devices without vehicle info are skipped.
        if (device == null || device.getEbike() == null) {
            return;
        }

        device.getEbike().setChassis(chassis);
        device.setChassis(chassis);
        // The chassis is set on both the vehicle info and the device, and the whole vehicle info
        // is written back as JSON into the ebike column, so its other fields are rewritten with
        // their cached values.
        updateDeviceField(udid, "ebike", VehicleInfo.toJson(device.getEbike()));
    }

    /**
     * 更新设备或朋友当前定位模式
     * @param udid
     * @param model
     */
    public void updateModel(String udid, String model) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device == null) {
            return;
        }

        // Only the cached object changes; no database write, change flag or broadcast follows.
        device.setUser_model(model);
    }

    /**
     * 更新锁
     * @param udid
     */
    public void updateLock(String udid, Integer lock) {
        // A null lock is ignored before any lookup.
        if (lock == null) {
            return;
        }

        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device == null || device.getEbike() == null) {
            return;
        }

        device.getEbike().setLock(lock);
        updateDeviceField(udid, "ebike", VehicleInfo.toJson(device.getEbike()));
    }

    /**
     * 更新设备
     * @param device
     */
    public void update(DeviceConfig device) {
        deviceDao.update(device);

        // The owner is kept per user in the link table, so it is written there separately, and
        // only when it is non-null; otherwise the stored owner is left as it was.
        if (device.getOwner() != null) {
            UserMemoryCache userCache = UserMemoryCache.getInstance();
            userDeviceDao.updateField(userCache.getUid(), device.getUdid(), "owner", device.getOwner());
        }
    }

    /**
     * Sets mode and rate together and writes both with one dedicated DAO call instead of
     * updateDeviceField, so this method sends its own rate broadcast and restarts the sync service
     * itself.
     */
    public void updateRate(String udid, Integer mode, Integer rate) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device == null) {
            return;
        }

        device.setMode(mode);
        device.setRate(rate);

        userCache.setDeviceChanged(true);
        deviceDao.updateRate(udid, mode, rate); // 直接更新数据库频率跟模式

        //rate变了，发送广播
        Intent intent = BroadcastManager.newDeviceUpdateIntent(udid, "rate", rate);
        BroadcastManager.getInstance().sendBroadcast(intent);

        Logger.debug(logTag, "设备[" + udid + "]频率发生修改，需要重启同步服务");
        MyServiceManager.getInstance().startSyncService(); // 频率变化了，重启数据同步服务
    }

    /**
     * 更新设备头像
     * @param udid
     * @param photo
     */
    public void updatePhoto(String udid, String photo) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device == null) {
            return;
        }

        device.setPhoto(photo);
        updateDeviceField(udid, "photo", photo);
    }

    /**
     * 更新到期时间
     * @param udid
     * @param expire
     */
    public void updateExpire(String udid, Integer expire) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device == null) {
            return;
        }

        device.setExpire(expire);
        updateDeviceField(udid, "expire", expire);
    }

    /**
     * 更新设备关机状态
     * @param udid
     */
    public void shutdown(String udid) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device == null) {
            return;
        }

        // State 2 is written to both the cache and the state column; updateStateNotify maps this
        // same value to the first character of the notify string.
        device.setState(2);
        updateDeviceField(udid, "state", Integer.valueOf(2));
    }

    /**
     * 删除设备
     * @param udid
     */
    public void removeDevice(String udid) {
        // The cached entry is read first because the friend row can only be found while the cache
        // still marks it as a friend. A udid missing from the cache still gets its device and link
        // rows deleted, the broadcast and a sync restart.
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        DeviceConfig device = userCache.getDevice(udid);
        if (device != null && device.isFriend()) {
            // The friend table is keyed by the uid extracted from the udid, not by the udid
            // itself.
            friendDao.delete(userCache.getUid(), Friend.extractUidFromUdid(udid));
        }

        userCache.removeDevice(udid);
        userCache.setDeviceChanged(true);
        deviceDao.delete(udid); // 数据库中根据udid删除数据

        userDeviceDao.delete(userCache.getUid(), udid); // 中间表数据删除

        Intent intent = BroadcastManager.newDeviceRemoveIntent(udid);
        BroadcastManager.getInstance().sendBroadcast(intent);

        MyServiceManager.getInstance().startSyncService();
    }

    /**
     * 删除不在指定列表中的设备。
     * @param udids
     * @return 被删除的设备列表
     */
    public String[] removeDeviceIfNecessary(String[] udids) {
        String[] removes;
        // A null or empty list removes nothing and returns an empty array; diffDevices would
        // instead report every device as removed.
        if (udids != null && udids.length != 0) {
            // Sorts the caller's array in place, which Arrays.binarySearch needs; a negative index
            // means the udid is absent.
            Arrays.sort(udids);

            List<DeviceConfig> list = UserMemoryCache.getInstance().getDevices();
            List<String> removedudids = new ArrayList<String>();
            for (DeviceConfig device : list) {
                // Friends are never removed here; syncFriends removes them.
                if (device.isFriend()) {
                    continue;
                }
                // Example: the cache holds A, B and friend F, and udids is [B]. A is removed, B is
                // kept, F is skipped, and [A] is returned.
                int index = Arrays.binarySearch(udids, device.getUdid());
                if (index < 0) {
                    // 这个设备应该删除
                    removedudids.add(device.getUdid());
                }
            }

            // 删除不在指定列表中的设备
            removes = removedudids.toArray(new String[removedudids.size()]);
            // Udids are collected first and removed afterwards, so the cached list is not changed
            // while it is being walked. Each removal sends its own broadcast and restarts sync.
            for (String udid : removes) {
                removeDevice(udid);
            }
        }
        else {
            removes = new String[0];
        }

        return removes;
    }

    private String[][] diffDevices(String[] udids, int devcls) {
        // A null list counts as empty, so every cached device of the chosen class ends up in the
        // removed array.
        if (udids == null) {
            udids = new String[0];
        }
        Arrays.sort(udids);

        List<DeviceConfig> list = UserMemoryCache.getInstance().getDevices();
        List<String> existDevices = new ArrayList<String>();
        List<String> removedDevices = new ArrayList<String>();
        List<String> addedDevices = new ArrayList<String>();
        for (DeviceConfig device : list) {
            // devcls 0 keeps only non-friend devices and 1 only friends; any other value keeps all
            // of them.
            if (devcls == 0 && device.isFriend() || devcls == 1 && !device.isFriend()) {
                continue;
            }

            existDevices.add(device.getUdid());
            int index = Arrays.binarySearch(udids, device.getUdid());
            if (index < 0) {
                removedDevices.add(device.getUdid());
            }
        }

        // Added udids are those in the input that are missing from the cache. Example: cache A, B
        // and udids [B, C] give added [C] and removed [A]. The result is {added, removed}, and
        // nothing is changed.
        for (String udid : udids) {
            if (!existDevices.contains(udid)) {
                addedDevices.add(udid);
            }
        }

        return new String[][] {addedDevices.toArray(new String[addedDevices.size()]),
                removedDevices.toArray(new String[removedDevices.size()])};
    }

    public String[][] extractAddedAndRemoved(String[] udids) {
        return diffDevices(udids, 0);
    }

    public String[][] extractAddedAndRemovedFriends(String[] udids) {
        return diffDevices(udids, 1);
    }

    /**
     * 修改朋友对我的位置权限
     * @param fid
     * @param ss
     */
    public void updateFriendSs(String fid, Integer ss) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        Friend friend = userCache.getFriendByUdid(Friend.convertFidToUdid(fid));
        if (friend != null) {
            friend.setSs(ss);
        }

        // The database is written even when the friend is not cached; the fid is converted to its
        // udid form only for the cache lookup.
        friendDao.updateField(userCache.getUid(), fid, "ss", ss);
    }

    /**
     * 更新设备中除了owner以外的其他字段
     * @param udid
     * @param field
     * @param value
     */
    private void updateDeviceField(String udid, String field, Object value) {
        // This is the shared tail of the single-field updaters: flag the cache, write one column
        // of the device row, then broadcast it. The field name serves as both the column name and
        // the broadcast key.
        UserMemoryCache userCache = UserMemoryCache.getInstance();

        userCache.setDeviceChanged(true);

        // 更新设备某一字段
        deviceDao.updateField(udid, field, value);

        //发送广播
        Intent intent = BroadcastManager.newDeviceUpdateIntent(udid, field, value);
        BroadcastManager.getInstance().sendBroadcast(intent);

        // A rate change restarts the sync service here too, as updateRate does.
        if ("rate".equals(field)) {
            Logger.debug(logTag, "设备[" + udid + "]频率发生修改，需要重启同步服务");
            MyServiceManager.getInstance().startSyncService();
        }
    }

    /**
     * 更新设备定位信息
     * @return 更新成功条数
     */
    public int updateLocation(DeviceLocation location) {
        // Returns the DAO's count of updated rows; the cache is not touched.
        return deviceDao.updateLocation(location);
    }

    /**
     * 根据语言查询分类
     * @param lang
     * @return
     */
    public List<DeviceCategory> findCategories(String lang) {
        return deviceCategoryDao.findAll(lang);
    }

    /**
     * 查询当前语言环境的分类
     * @return
     */
    public List<DeviceCategory> findCategories() {
        // Any non-Chinese locale falls back to "en", so categories are read and stored under only
        // these two keys.
        String lang = PhoneInfoUtils.isChinese() ? "zh" : "en";
        return findCategories(lang);
    }

    /**
     * 保存设备分类
     * @param dbDeviceCategories
     * @return
     */
    public int saveAllCategories(List<DeviceCategory> dbDeviceCategories) {
        // Uses the same locale rule as findCategories(), so saved rows are found again.
        String lang = PhoneInfoUtils.isChinese() ? "zh" : "en";
        return deviceCategoryDao.saveAll(lang, dbDeviceCategories);
    }

    /**
     * 更新设备的关机或者离线提醒状态,如果更新了，则将其保存数据库
     * @param device
     * @param state
     * @param show
     * @return
     */
    public boolean updateStateNotify(DeviceConfig device, Integer state, boolean show) {
        if (device == null) {
            return false;
        }
        // Only states 2 and 4 have a flag. state is unboxed here, so it must be non-null. Nothing
        // changes when the flag already equals show.
        if (state.intValue() != 4 && state.intValue() != 2) {
            return false;
        }
        if (show == device.isShowStateNotify(state)) {
            return false;
        }

        // State 2 controls character 0 and state 4 controls character 1 of the notify string.
        // Example: "11" with state 4 and show false becomes "10".
        String stateNotify = device.getStateNotify();
        if (state.intValue() == 2) {
            if (show) {
                stateNotify = StringUtils.replaceAt(stateNotify, "1", 0);
            }
            else {
                stateNotify = StringUtils.replaceAt(stateNotify, "0", 0);
            }
        }
        if (state.intValue() == 4) {
            if (show) {
                stateNotify = StringUtils.replaceAt(stateNotify, "1", 1);
            }
            else {
                stateNotify = StringUtils.replaceAt(stateNotify, "0", 1);
            }
        }

        UserMemoryCache userCache = UserMemoryCache.getInstance();
        // The flag is stored in the per-user link table, keyed by the current uid and the udid,
        // before the cached object is updated.
        userDeviceDao.updateField(userCache.getUid(), device.getUdid(), "state_notify", stateNotify);
        device.setStateNotify(stateNotify);
        return true;
    }

    /**
     * 根据设备最新状态，适当更新关机和离线提醒状态，如果更新了，则将其保存数据库
     * @param device
     * @param curState
     * @return
     */
    public boolean updateStateNotify(DeviceConfig device, Integer curState) {
        if (device == null || curState == null) {
            return false;
        }

        boolean ret = false;
        // Re-enables at most one flag per call, checking state 2 first; a hidden flag is turned
        // back on once the device reports a different state. Example: notify "00" with new state 1
        // gives "10" and true, and a second call gives "11"; with new state 2, "00" becomes "01".
        if (curState.intValue() != 2 && !device.isShowStateNotify(Integer.valueOf(2))) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "设备[" + device.getUdid() + "]未显示关机提醒[" + device.getStateNotify() + "]，新状态为["
                        + curState + "]，需显示关机提醒");
            }
            ret = updateStateNotify(device, Integer.valueOf(2), true);
        }
        else if (curState.intValue() != 4 && !device.isShowStateNotify(Integer.valueOf(4))) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "设备[" + device.getUdid() + "]未显示离线提醒[" + device.getStateNotify() + "]，新状态为["
                        + curState + "]，需显示离线提醒");
            }
            ret = updateStateNotify(device, Integer.valueOf(4), true);
        }
        return ret;
    }

    /**
     * 同步朋友
     * @param friends
     */
    public void syncFriends(List<Friend> friends) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        List<Friend> existFriends = UserMemoryCache.getInstance().getFriends();

        // Every cached friend starts as a deletion candidate, and each incoming udid is struck
        // off, so whatever is left after the loop is absent from the server list.
        Map<String, Friend> friendMap = new HashMap<String, Friend>();
        List<String> deletedFriendUdids = new ArrayList<String>();
        for (Friend friend : existFriends) {
            deletedFriendUdids.add(friend.getUdid());
            friendMap.put(friend.getUdid(), friend);
        }

        Set<String> updatedField = new HashSet<String>();

        for (Friend friend : friends) {
            // The server's uid becomes the fid, and the udid is derived from it, so incoming
            // friends match cached ones.
            friend.setFid(friend.getUid());
            friend.setUdid(Friend.convertFidToUdid(friend.getUid()));

            deletedFriendUdids.remove(friend.getUdid());
            Friend beforefriend = friendMap.get(friend.getUdid());
            if (beforefriend != null) { // 更新朋友
                // Name and photo live in the device table and are broadcast; ss, ms and phone live
                // in the friend table and are only written.
                if (!StringUtils.equalsExceptBlank(friend.getName(), beforefriend.getName())) {
                    updatedField.add("name");
                    deviceDao.updateField(friend.getUdid(), "name", friend.getName());
                    Logger.debug(logTag, "朋友名称发生变化，由" + beforefriend.getName() + "变为" + friend.getName());
                }
                if (!StringUtils.equalsExceptBlank(friend.getPhoto(), beforefriend.getPhoto())) {
                    updatedField.add("photo");
                    deviceDao.updateField(friend.getUdid(), "photo", friend.getPhoto());
                    Logger.debug(logTag, "朋友头像发生变化，由" + beforefriend.getPhoto() + "变为" + friend.getPhoto());
                }
                if (!IntegerUtils.equalsExceptNull(friend.getSs(), beforefriend.getSs())) {
                    friendDao.updateField(userCache.getUid(), friend.getFid(), "ss", friend.getSs());
                    Logger.debug(logTag, "朋友对我的位置权限变化，由" + beforefriend.getSs() + "变为" + friend.getSs());
                }
                if (!IntegerUtils.equalsExceptNull(friend.getMs(), beforefriend.getMs())) {
                    friendDao.updateField(userCache.getUid(), friend.getFid(), "ms", friend.getMs());
                    Logger.debug(logTag, "我对朋友的位置权限变化，由" + beforefriend.getMs() + "变为" + friend.getMs());
                }
                if (!StringUtils.equalsExceptBlank(friend.getPhone(), beforefriend.getPhone())) {
                    friendDao.updateField(userCache.getUid(), friend.getFid(), "phone", friend.getPhone());
                    Logger.debug(logTag, "朋友电话发生变化，由" + beforefriend.getPhone() + "变为" + friend.getPhone());
                }

                // The cached friend is overwritten with all incoming values, whether or not any of
                // them differed.
                beforefriend.setMs(friend.getMs());
                beforefriend.setSs(friend.getSs());
                beforefriend.setPhone(friend.getPhone());
                beforefriend.setName(friend.getName());
                beforefriend.setPhoto(friend.getPhoto());
            }
            else { // 添加新的朋友
                // New friends take the full addDevice path, each with its own add broadcast.
                addDevice(friend);
                Logger.debug(logTag, "添加朋友：" + friend.getUdid());
            }
        }

        // 删除无效的朋友
        for (String udid : deletedFriendUdids) {
            // Each removal sends its own remove broadcast and restarts the sync service.
            removeDevice(udid);
            Logger.debug(logTag, "删除朋友：" + udid);
        }

        // The set holds each changed field name once, however many friends changed, and one
        // broadcast covers them all.
        if (updatedField.size() > 0) {
            String[] fields = new String[updatedField.size()];
            updatedField.toArray(fields);
            Logger.debug(logTag, "朋友信息" + StringUtils.join(fields, ",", true) + "发生变化，发送广播");

            BroadcastManager.getInstance().sendDeviceChangedBroadcast(fields);
        }
    }
}
