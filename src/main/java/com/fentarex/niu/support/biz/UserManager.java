/*
 * Keeps the signed-in user's state in step across the local SQLite stores, the process-wide
 * UserMemoryCache singleton and background services. doLoginSuccess merges a fresh server session
 * with stored state (breakpoints, notification flags, password length), persists it through
 * saveSession, loads it into the cache, prunes old data and then starts the sync service; doLogout
 * stops that service and marks the user inactive. At local start-up, makeCacheUseLocalData
 * rebuilds the cache from the stored active session instead. The update setters change the cached
 * user first and then the matching column, so a user must already be cached.
 */
package com.fentarex.niu.support.biz;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.dao.sqlite.CertSQLite;
import com.fentarex.niu.dao.sqlite.DeviceCategorySQLite;
import com.fentarex.niu.dao.sqlite.DeviceSQLite;
import com.fentarex.niu.dao.sqlite.FriendSQLite;
import com.fentarex.niu.dao.sqlite.LocationSQLite;
import com.fentarex.niu.dao.sqlite.MessageSQLite;
import com.fentarex.niu.dao.sqlite.PushMessageSQLite;
import com.fentarex.niu.dao.sqlite.UserDeviceSQLite;
import com.fentarex.niu.dao.sqlite.UserSQLite;
import com.fentarex.niu.entity.DeviceCategory;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.UserCert;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.MyServiceManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.push.PushSdkHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 用户管理器
 */
public class UserManager {

    private static final String logTag = UserManager.class.getSimpleName();

    private UserSQLite userStore;
    private UserDeviceSQLite userDeviceStore;
    private DeviceSQLite deviceStore;
    private FriendSQLite friendStore;
    private CertSQLite certStore;
    private DeviceCategorySQLite deviceCategoryStore;

    private DeviceManager deviceManager;
    private PushStatManager pushStatManager;

    /**
     * Each instance builds its own stores and helpers, so state shared between instances lives
     * only in UserMemoryCache and the database.
     */
    public UserManager() {
        this.userStore = new UserSQLite();
        this.userDeviceStore = new UserDeviceSQLite();
        this.deviceStore = new DeviceSQLite();
        this.deviceManager = new DeviceManager();
        this.friendStore = new FriendSQLite();
        this.certStore = new CertSQLite();
        this.deviceCategoryStore = new DeviceCategorySQLite();
        this.pushStatManager = new PushStatManager();
    }

    /**
     * 登录成功，保存登录数据到本地数据库，读取相关数据到内存缓存中
     * 
     * @param session 登录会话信息
     */
    public void doLoginSuccess(UserSession session) {

        Log.i("UserManager", "doLoginSuccess: ");
        // Start of the timing that the final debug log splits into local-write time and
        // service-start time.
        long debugStartTime = System.currentTimeMillis();

        // Records one login event, stamped with the current time, before any other processing.
        pushStatManager.saveLogined(new Date(), 1);

        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        // 将设备分类读取到缓存中
        memoryCache.setDeviceCategories(loadDeviceCategories());

        // Stored per-user device rows are read before saveSession overwrites them, so their
        // stateNotify values can be carried over; null becomes an empty list and the inner loop
        // then simply finds no match.
        List<DeviceConfig> oldDeviceConfigs = userDeviceStore.findByUid(session.getUid());
        if (oldDeviceConfigs == null) {
            oldDeviceConfigs = new ArrayList<DeviceConfig>();
        }

        // 添加设备的处理
        if ((session.getDevice() != null) && (session.getDevice().size() > 0)) {
            // Configs are adjusted in place inside the session's own list, so saveSession later
            // persists exactly these objects.
            for (DeviceConfig config : session.getDevice()) {

                // 设置设备配置的用户ID
                config.setUid(session.getUid());

                // 补充字段
                if ((config.getRate() == null) || (config.getRate() == 0)) {
                    // Only a missing or zero rate becomes 10; any other value from the server is
                    // kept.
                    config.setRate(10);
                }

                // deviceStore is keyed by udid, so a row already stored for this device supplies
                // the breakpoint.
                DeviceConfig oldConfig = deviceStore.find(config.getUdid());

                if (oldConfig != null) {
                    Logger.debug(logTag, "是不是你偷偷的修改了数据 ------- setBreakpoint 9 ");
                    // The stored breakpoint replaces the server's value even when it is null; the
                    // next check then turns null into 0.
                    config.setBreakpoint(oldConfig.getBreakpoint());
                }

                // Guarantees a non-null breakpoint before saving, e.g. a new device with no server
                // value gets 0.
                if (config.getBreakpoint() == null) {
                    Logger.debug(logTag, "是不是你偷偷的修改了数据 ------- setBreakpoint 10 ");
                    config.setBreakpoint(0);
                }

                // stateNotify starts at "11" and is replaced by the value stored for the same udid
                // under this user, so a user's setting survives a new login.
                config.setStateNotify("11");
                for (DeviceConfig oldDeviceConfig : oldDeviceConfigs) {

                    if (config.getUdid().equals(oldDeviceConfig.getUdid())) {
                        config.setStateNotify(oldDeviceConfig.getStateNotify());
                        break;
                    }

                }
                // Hands the device's current state together with the merged stateNotify to
                // DeviceManager.
                deviceManager.updateStateNotify(config, config.getState());
            }
        }

        // 关注设备的处理
        if ((session.getFriend() != null) && (session.getFriend().size() > 0)) {
            // Followed devices get the same breakpoint merge as owned devices, but no rate or
            // stateNotify handling.
            for (Friend friend : session.getFriend()) {

                // 用关注设备的uid设置fid和udid
                friend.setFid(friend.getUid());
                // The udid is derived from the fid, so the deviceStore lookup below uses the same
                // key that saveSession later writes under.
                friend.setUdid(Friend.convertFidToUdid(friend.getFid()));

                DeviceConfig oldConfig = deviceStore.find(friend.getUdid());
                if (oldConfig != null) {
                    Logger.debug(logTag, "是不是你偷偷的修改了数据 ------- setBreakpoint 11 ");
                    friend.setBreakpoint(oldConfig.getBreakpoint());
                }

                if (friend.getBreakpoint() == null) {
                    Logger.debug(logTag, "是不是你偷偷的修改了数据 ------- setBreakpoint 12 ");
                    friend.setBreakpoint(0);
                }
            }
        }

        // 如果登录接口没有返回授权时间，就用当前时间替代
        if (session.getTime() == null) {
            // Seconds since the epoch truncated to int; findCertUsePhone later sorts certificates
            // by this value.
            session.setTime((int) (System.currentTimeMillis() / 1000));
        }

        // 处理会话中的断点信息
        int process = 0;
        UserSession oldSession = userStore.find(session.getUid());
        if (oldSession != null) {
            // The stored breakpoint is unboxed into process; 0 means "no local breakpoint" to the
            // check below.
            process = oldSession.getBreakpoint();

            // A server password length of zero or less is treated as unknown, so the stored length
            // is kept.
            if (session.getPasswordLength() <= 0) {
                session.setPasswordLength(oldSession.getPasswordLength());
            }
        }
        // Example: stored 120, server 80 gives 120; stored 0 leaves the server value unchanged
        // whatever it is.
        if ((process != 0) && (session.getBreakpoint() < process)) {// 如果登录返回了断点信息，同时本地又有断点信息，则取较大者为断点
            session.setBreakpoint(process);
        }

        // saveSession clears every other user's active flag first, so this session ends up the
        // single active row.
        session.setActive(1);

        // 设置Bugly的用户ID
        CrashReport.setUserId(session.getUid());

        // 保存登录会话信息到本地数据库
        saveSession(session);

        // 读取证书信息
        session.setCert(certStore.findByUid(session.getUid()));

        // 将当前用户数据读到缓存中
        memoryCache.setUser(session);

        // 将用户的设备UDID导入到设备缓存中
        memoryCache.addDeviceUdid(session.getUdids());

        // 清除本地数据库的老数据
        cleanExpiredData(session.getUid());

        // 处理未读消息的数目
        MessageManager messageManager = new MessageManager();
        // Counts are taken after cleanExpiredData has run, so messages just deleted are not
        // counted.
        int unreadSystemNum = messageManager.countUnreadSystemMessage(session.getUid());
        int unreadActivityNum = messageManager.countUnreadActivityMessage(session.getUid());
        int unreadPendingNum = messageManager.countPendingCheckMessage(session.getUid());
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, "未读系统消息数目：" + unreadSystemNum +
                    ",未读活动消息数目：" + unreadActivityNum +
                    ", 待审核消息数目：" + unreadPendingNum);
        }
        memoryCache.setUnreadSystemMessageAmount(unreadSystemNum);
        memoryCache.setUnreadActivityMessageAmount(unreadActivityNum);
        memoryCache.setPendingCheckMessageAmount(unreadPendingNum);

        // 如果有未读消息，发送消息变更广播
        if (memoryCache.getUnreadMessageAmount() > 0) {
            // The broadcast fires only for a positive total; listeners get no event when nothing
            // is unread.
            BroadcastManager.getInstance().sendMessageChangedBroadcast(memoryCache.getUnreadMessageAmount());
        }

        // 上传推送REGID
        PushSdkHelper.uploadRegIdIfNecessary(AppContext.getInstance().getApplicationContext());

        // Everything before this point, including the push ID upload call, is logged as local
        // write time.
        long debugCopyTime = System.currentTimeMillis();

        // 开启同步服务
        MyServiceManager.getInstance().startSyncService();

        long debugEndTime = System.currentTimeMillis();

        Logger.debug(logTag, "登录写入本地数据耗时：" + (debugCopyTime - debugStartTime) + "毫秒，开启服务耗时：" + (debugEndTime - debugCopyTime) + "毫秒");
    }

    /**
     * 执行退出操作，使用户切换到非登录状态
     */
    public void doLogout() {

        // The cached user is not cleared here, so memoryCache.getUid() still returns the departing
        // user for the update below.
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        // 关闭服务
        MyServiceManager.getInstance().stopSyncService();

        // Clearing the active flag means loadActiveSession no longer returns this user on the next
        // local start.
        userStore.updateActive(memoryCache.getUid(), 0);
    }

    /**
     * 判断当前用户是否可以设置报警信息推送
     */
    public boolean hasMessagePushSetRight() {
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        List<DeviceConfig> deviceConfigs = memoryCache.getDevices();

        // A null or empty device list means no right; otherwise the first device whose owner is
        // exactly 1 returns true, e.g. owners [null, 0, 1] return true at the third.
        if (deviceConfigs == null || deviceConfigs.size() == 0) {
            return false;
        }

        for (DeviceConfig deviceConfig : deviceConfigs) {
            if (deviceConfig != null) {
                if (deviceConfig.getOwner() != null) {
                    Integer owner = deviceConfig.getOwner();
                    // owner is unboxed, so only the value 1 grants the right; null owners were
                    // skipped just above.
                    if (owner == 1) {
                        // 只要有一台设备的管理员是当前用户即可
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断当前用户是否是某一台设备的管理员
     */
    public boolean isDeviceAdministrator(String uid) {
        // The argument is used as the cache key for getDevice; an uncached device or any owner
        // value other than 1 gives false.
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        DeviceConfig deviceConfig = memoryCache.getDevice(uid);

        if (deviceConfig != null) {
            if (deviceConfig.getOwner() != null) {
                Integer owner = deviceConfig.getOwner();
                if (owner == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断当前用户是否可以设置异动提醒
     */
    public boolean hasAbmoveSetRight() {
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        List<DeviceConfig> deviceConfigs = memoryCache.getDevices();

        if (deviceConfigs == null || deviceConfigs.size() == 0) {
            return false;
        }

        for (DeviceConfig deviceConfig : deviceConfigs) {
            // This check reads each device's ebike abmove flag, not its owner; any device with
            // abmove 1 is enough.
            if (deviceConfig.getEbike() != null && deviceConfig.getEbike() != null)
                if (deviceConfig.getEbike().getAbmove() != null) {
                    Integer owner = deviceConfig.getEbike().getAbmove();
                    if (owner == 1) {
                        // 只要有一台设备开启了异动设置即可
                        return true;
                    }
                }
        }

        return false;
    }

    /**
     * Per-device form: looks up the cached device by udid and returns true only when its ebike
     * abmove flag is 1.
     */
    public boolean hasAbmoveSetRight(String udid) {
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        DeviceConfig deviceConfig = memoryCache.getDevice(udid);

        if (deviceConfig.getEbike() != null && deviceConfig.getEbike() != null)
            if (deviceConfig.getEbike().getAbmove() != null) {
                Integer owner = deviceConfig.getEbike().getAbmove();
                if (owner == 1) {
                    return true;
                }
            }
        return false;
    }

    /**
     * 更新用户昵称
     * 
     * @param name 新用户昵称
     */
    public void updateName(String name) {
        // Like the other setters below, changes the cached user object and then writes the same
        // value to the named column for the cached uid.
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setName(name);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "name", name);
    }

    /**
     * 更新用户性别
     * 
     * @param sex 新用户性别
     */
    public void updateSex(String sex) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setSex(sex);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "sex", sex);
    }

    /**
     * 更新用户证件号
     * 
     * @param idcard 新用户证件号
     */
    public void updateIdcard(String idcard) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setIdcard(idcard);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "idcard", idcard);
    }

    /**
     * 更新用户车牌号
     * 
     * @param veh 新用户车牌号
     */
    public void updateVeh(String veh) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        // The value is stored as the user's lpn field and column.
        cache.getUser().setLpn(veh);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "lpn", veh);
    }

    /**
     * 更新真实姓名
     * 
     * @param realName 新用户真实姓名
     */
    public void updateRealName(String realName) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        // Column name is real_name, not the field name.
        cache.getUser().setRealname(realName);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "real_name", realName);
    }

    /**
     * 更新密码长度
     * 
     * @param passwordLength 密码长度
     */
    public void updatePasswordLength(int passwordLength) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        // Unlike the other setters, this one does nothing, neither in memory nor in the database,
        // when no user is cached.
        if (cache.getUser() != null) {
            cache.getUser().setPasswordLength(passwordLength);

            // 保存到数据库
            userStore.updateField(cache.getUid(), "password_length", passwordLength);
        }
    }

    /**
     * 更新用户联系电话
     * 
     * @param phone 新用户联系电话
     */
    public void updatePhone(String phone) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setPhone(phone);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "phone", phone);
    }

    /**
     * 更新用户显示照片
     * 
     * @param photo 新用户显示照片
     */
    public void updatePhoto(String photo) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        // The photo is set on the cached user and on getMyPhone, the change flag is raised, and
        // the broadcast goes out only after the database write.
        cache.getUser().setPhoto(photo);
        cache.setUserPhotoChanged(true);

        cache.getMyPhone().setPhoto(photo);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "photo", photo);

        // 广播用户头像变更
        BroadcastManager.getInstance().sendUserPhotoChangedBroadcast(photo);
    }

    /**
     * 修改用户对系统消息的推送设置
     * 
     * @param push 0，不接收推送消息；1，接收推送消息
     */
    public void updatePush(Integer push) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        // Push, report, guard, remind, notice, abmove and safezone each map to a column of the
        // same lower-case name.
        cache.getUser().setPush(push);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "push", push);
    }

    /**
     * 修改用户是否接收异动消息
     * 
     * @param report 0，不接收异动消息；1，接收异动消息
     */
    public void updateReport(Integer report) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setReport(report);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "report", report);
    }

    /**
     * 修改用户是否允许调整电子围栏
     * 
     * @param guard 0，不允许调整电子围栏；1，允许调整电子围栏
     */
    public void updateGuard(Integer guard) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setGuard(guard);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "guard", guard);
    }

    /**
     * 修改用户是否接收过期提醒
     * 
     * @param remind 0，不接收过期提醒；1，接收过期提醒
     */
    public void updateRemind(Integer remind) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setRemind(remind);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "remind", remind);
    }

    /**
     * 修改用户是否接收公告推送
     * 
     * @param notice 0，不接收公告推送；1，接收公告推送
     */
    public void updateNotice(Integer notice) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setNotice(notice);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "notice", notice);
    }

    /**
     * 修改用户异动提醒
     * 
     * @param abmove 0，不接异动提醒；1，接收异动提醒
     */
    public void updateAbmove(Integer abmove) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        cache.getUser().setAbmove(abmove);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "abmove", abmove);
    }

    /**
     * 修改用户安全区域设置
     * 
     * @param safeZone 0，关闭安全区域；1，打开安全区域
     */
    public void uodateSafeZone(Integer safeZone) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        // Stored under the column safezone.
        cache.getUser().setSafeZone(safeZone);

        // 保存到数据库
        userStore.updateField(cache.getUid(), "safezone", safeZone);
    }

    /**
     * 更新设备的地图中是否显示
     * 
     * @param udid 设备UDID
     * @param isshow 是否在地图中显示
     */
    public void updateDeviceShowInMap(String udid, Integer isshow) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        // The cached config is changed only if present, but the DeviceMap change flag and the
        // database write happen even for an uncached udid.
        DeviceConfig deviceConfig = cache.getDevice(udid);
        if (deviceConfig != null) {
            deviceConfig.setIsshow(isshow);
        }
        cache.setDeviceChanged("DeviceMap", true);

        // 保存到数据库
        userDeviceStore.updateField(cache.getUid(), udid, "isshow", isshow);
    }

    /**
     * 查找使用手机认证登录的用户证书
     */
    public List<UserCert> findCertUsePhone() {
        // Each certificate's lastLoginTime is filled from the stored session of its uid; a
        // certificate without a stored session keeps its previous value.
        List<UserCert> list = certStore.findUsePhone();

        for (UserCert cert : list) {
            // 通过用户ID查找用户最后登录时间
            UserSession session = userStore.find(cert.getUid());
            if (session != null) {
                cert.setLastLoginTime(session.getTime());
            }
        }

        // 按照用户最后登录时间降序排序
        Collections.sort(list, new Comparator<UserCert>() {
            @Override
            public int compare(UserCert lhs, UserCert rhs) {
                // Descending order: with times 100 and 200, rhs minus lhs is positive when rhs is
                // newer, so 200 sorts first.
                return rhs.getLastLoginTime() - lhs.getLastLoginTime();
            }
        });

        return list;
    }

    /**
     * 删除某个手机号的证书
     * 
     * @param phone 手机号
     * @param taskId 任务ID
     * @return 返回删除的行数
     */
    public int deleteCertWithPhone(String phone, String taskId) {
        // Returns the number of rows deleted, as reported by certStore.
        return certStore.deleteWithPhone(phone, taskId);
    }

    /**
     * 将缓存中的各种数据切换到本地数据，以提供给本地初始化的时候使用
     */
    public void makeCacheUseLocalData() {
        // The user set here may be null when no active row exists; unlike login, no sync service,
        // unread counts or data cleanup happen here.
        UserMemoryCache memoryCache = UserMemoryCache.getInstance();

        // 读取活动用户
        memoryCache.setUser(loadActiveSession());

        // 将设备分类读取到缓存中
        memoryCache.setDeviceCategories(loadDeviceCategories());

    }

    /**
     * 读取当前活动用户信息<br>
     * 这个方法不能单独使用，需要配合方法{@code makeCacheUseLocalData}使用
     */
    private UserSession loadActiveSession() {

        // The session is rebuilt by joining three stores: per-user rows supply udids and per-user
        // flags, deviceStore supplies the device rows, and friendStore supplies follow details.
        UserSession session = userStore.findActive();
        if (session != null) {

            // 读取设备配置
            List<DeviceConfig> deviceConfigs = userDeviceStore.findByUid(session.getUid());
            // Udids are collected so all device rows come back in one findMulti call.
            String[] deviceUdids = new String[deviceConfigs.size()];
            for (int i = 0; i < deviceConfigs.size(); i++) {
                deviceUdids[i] = deviceConfigs.get(i).getUdid();
            }
            List<DeviceConfig> devices = deviceStore.findMulti(deviceUdids);

            List<DeviceConfig> myDevices = new ArrayList<DeviceConfig>();
            List<Friend> myFriends = new ArrayList<Friend>();

            List<Friend> friends = friendStore.findList(session.getUid());

            if (devices != null) {
                for (DeviceConfig device : devices) {
                    for (DeviceConfig deviceConfig : deviceConfigs) {
                        // isshow, owner and stateNotify are per-user values, so they are copied
                        // from the matching per-user row onto the device row.
                        if (device.getUdid().equals(deviceConfig.getUdid())) {
                            device.setIsshow(deviceConfig.getIsshow());
                            device.setOwner(deviceConfig.getOwner());
                            device.setStateNotify(deviceConfig.getStateNotify());
                            break;
                        }
                    }

                    // Followed devices are turned into Friend objects and kept apart from owned
                    // devices, matching the session's two lists.
                    if (device.isFriend()) {
                        Friend friend = findFriendForDevice(device, friends);
                        myFriends.add(friend);
                    } else {
                        myDevices.add(device);
                    }
                }
            }

            // Both lists are always set, and stay empty when findMulti returned null.
            session.setDevice(myDevices);
            session.setFriend(myFriends);

            session.setCert(certStore.findByUid(session.getUid()));
        }

        return session;
    }

    /**
     * Takes the first friend whose fid equals the device's uid (not its udid), or a new Friend
     * when none matches, and in both cases fills it from the device through Friend.fromDevice.
     */
    private Friend findFriendForDevice(DeviceConfig device, List<Friend> friends) {
        Friend friend = null;
        for (Friend f : friends) {
            if (f.getFid().equals(device.getUid())) {
                friend = f;
                break;
            }
        }

        if (friend == null) {
            friend = new Friend();
        }

        Friend.fromDevice(friend, device);

        return friend;
    }

    /**
     * 保存会话信息到本地数据库
     * 
     * @param session 会话信息
     */
    private void saveSession(UserSession session) {

        // 保存用户会话信息到本地数据库
        userStore.updateToInactive();
        // updateToInactive runs first, so the session inserted or updated here, which
        // doLoginSuccess marked active, is the only active user row.
        if (userStore.exist(session.getUid())) {
            userStore.update(session);
        } else {
            userStore.insert(session);
        }

        // 保存设备和关注的设备信息到本地数据库
        List<DeviceConfig> deviceList = new ArrayList<DeviceConfig>();
        // Owned and followed devices go into one list, each row is inserted or updated in
        // deviceStore by udid, and userDeviceStore.saveAll then records this user's links to all
        // of them.
        if (session.getDevice() != null) {
            deviceList.addAll(session.getDevice());
        }
        if (session.getFriend() != null) {
            deviceList.addAll(session.getFriend());
        }
        for (DeviceConfig device : deviceList) {
            if (deviceStore.exist(device.getUdid())) {
                deviceStore.update(device);
            } else {
                deviceStore.insert(device);
            }
        }
        userDeviceStore.saveAll(session.getUid(), deviceList);

        // 保存关注设备信息到本地数据库
        friendStore.saveAll(session.getUid(), session.getFriend());

        // 保存用户登录证书到本地数据库
        UserCert cert = new UserCert();

        // Type m gives category 1, q gives 2, w or c gives 3; any other type returns early, so no
        // certificate is written and existing ones stay untouched.
        if (session.getType().equals("m")) {// 手机
            cert.setCategory(1);
        } else if (session.getType().equals("q")) {// QQ
            cert.setCategory(2);
        } else if (session.getType().equals("w") || session.getType().equals("c")) {// 微信
            cert.setCategory(3);
        } else {
            // 其他登录类型不保存证书
            cert.setCategory(0);
            return;
        }
        // The certificate holds the access token, expiry, refresh token, password length and
        // original password; the old certificate for the same uid and category is deleted before
        // the insert, leaving one per pair.
        cert.setUid(session.getUid());
        cert.setUser(session.getUser());
        cert.setToken(session.getAccess());
        cert.setExpire(session.getExpire());// 过期时间
        cert.setAddition(session.getRefresh());// 刷新令牌
        cert.setPasswordLength(session.getPasswordLength());// 密码长度
        cert.setOriginalPassword(session.getOriginalPassword());// 原始密码

        // 删除原有用户证书
        certStore.delete(session.getUid(), cert.getCategory());

        // 保存到数据库
        certStore.insert(cert);
    }

    /**
     * 清除本地数据库中6个月以前的数据<br>
     * 这里的数据包括：足迹、消息、推送消息、推送统计数据
     * 
     * @param uid 用户ID
     */
    private void cleanExpiredData(String uid) {
        Calendar calendar = Calendar.getInstance();
        // The cutoff is midnight six calendar months back; Calendar clamps the day-of-month, e.g.
        // the 31st falls to the last valid day of a shorter month.
        calendar.add(Calendar.MONTH, -6);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, "清理" + calendar.getTime() + "以前的数据");
        }
        // The three SQLite stores take the cutoff as int seconds, while pushStatManager takes the
        // same instant as a Date; leftover milliseconds vanish in the division.
        int time = (int) (calendar.getTimeInMillis() / 1000);

        // These stores are created per call, not kept as fields.
        MessageSQLite messageStore = new MessageSQLite();
        LocationSQLite locationStore = new LocationSQLite();
        PushMessageSQLite pushMessageStore = new PushMessageSQLite();

        // 清理足迹
        int locations = locationStore.deleteBefore(time);

        // 清理消息
        int messages = messageStore.deleteBefore(time);

        // 清理推送消息
        int pushMessages = pushMessageStore.deleteBefore(time);

        // 清理推送统计数据
        int pushstats = pushStatManager.deleteBefore(calendar.getTime());

        if (Logger.isDebugEnabled()) {
            Logger.debug(logTag, "清理足迹[" + locations + "]条，消息[" + messages + "]条，推送消息[" + pushMessages + "]条，推送统计数据[" + pushstats + "]条");
        }
    }

    private List<DeviceCategory> loadDeviceCategories() {
        // 根据手机当前语言环境选择，取值：en，zh
        String language = "en";
        // Only two language codes are used: zh for a Chinese phone setting, en for everything
        // else.
        if (PhoneInfoUtils.isChinese()) {
            language = "zh";
        }

        return deviceCategoryStore.findAll(language);
    }

}
