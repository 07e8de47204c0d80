/*
 * Represents a friend as a device entry built on DeviceConfig. The constructor fixes device type
 * 3, category 99, battery BATTERY and mode MODE. A friend's uid and udid differ only by the "P"
 * prefix: setUid derives the udid, getUdid rebuilds it when blank, and extractUidFromUdid strips
 * the prefix again. fromDevice copies a DeviceConfig into a Friend, taking the uid from the source
 * udid.
 */
package com.fentarex.niu.entity;

import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

public class Friend extends DeviceConfig {
    /**
     * Values for ms; a new Friend starts with POSITION_AUTH_YES, so location access counts as
     * granted until setMs changes it.
     */
    public static final int POSITION_AUTH_YES = 1;

    public static final int POSITION_AUTH_NO  = 0;

    /**
     * Mode and battery defaults that the constructor writes into DeviceConfig.
     */
    public static final int MODE = 3;

    public static final int BATTERY = 0;

    // 为了兼容设备标识的问题，加入前缀字符串
    public static final String UID_TO_UDID_PREFIX = "P";

    // 位置权限
    private Integer ms = POSITION_AUTH_YES;
    // 设备共享
    private Integer ss = 1;
    // 好友手机号
    private String phone;

    // FID，唯一标识
    private String fid;
    // 本地标识
    private Integer rowid;

    public Friend() {
        super();

        // 设置默认类型
        super.setDeviceType(3);
        super.setCategory(99);
        super.setBattery(BATTERY);
        super.setMode(MODE);
    }

    // uid跟udid都放入uid字段，但uid字段存储到数据库时为PXXX形式，需要在udid的get方法中做相应的转化
    @Override
    public void setUid(String uid) {
        // setUid("123") stores uid "123" and udid "P123", overwriting any udid set earlier, so a
        // later setUdid call is the only way to make the two differ.
        super.setUid(uid);
        super.setUdid(UID_TO_UDID_PREFIX + uid);
    }

    @Override
    public String getUdid() {
        // Fallback for a friend whose udid was never derived, for example one filled without
        // setUid: uid "123" with a blank udid still yields "P123".
        if (StringUtils.isBlank(super.getUdid())) {
            return UID_TO_UDID_PREFIX + super.getUid();
        }

        return super.getUdid();
    }

    public Integer getMs() {
        return ms;
    }

    public void setMs(Integer ms) {
        this.ms = ms;
    }

    public Integer getSs() {
        return ss;
    }

    public void setSs(Integer ss) {
        this.ss = ss;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFid() {
        // A blank or null fid falls back to the uid, so fid "" with uid "123" returns "123".
        if (!StringUtils.isBlank(fid)) {
            return fid;
        }
        return super.getUid();
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public Integer getRowid() {
        return rowid;
    }

    public void setRowid(Integer rowid) {
        this.rowid = rowid;
    }

    /**
     * Reverses the prefixing: " P123 " is trimmed and yields "123", and "P" alone yields "". Null,
     * blank, or text without the leading "P" (such as "123") returns null.
     */
    public static String extractUidFromUdid(String udid) {
        String uid = null;

        if (udid == null || udid.trim().length() == 0) {
            return uid;
        }

        udid = udid.trim();
        if (udid.startsWith(UID_TO_UDID_PREFIX)) {
            uid = udid.trim().substring(UID_TO_UDID_PREFIX.length());
        }

        return uid;
    }

    /**
     * Same prefixing as setUid, applied to a fid: "abc" becomes "Pabc". The argument is not
     * trimmed or checked.
     */
    public static String convertFidToUdid(String fid) {
        return UID_TO_UDID_PREFIX + fid;
    }

    /**
     * The uid and udid of `to` change only when the source udid is non-blank; setUid then also
     * sets to's udid to "P" plus the extracted uid. The remaining fields are copied one by one.
     * Battery is copied, which overrides the constructor default, while device type, category, ms,
     * ss, phone, fid and rowid keep to's own values.
     */
    public static void fromDevice(Friend to, DeviceConfig from) {
        // 转换uid/udid
        if (!StringUtils.isBlank(from.getUdid())) {
            // 直接解析出uid
            to.setUid(extractUidFromUdid(from.getUdid()));
        }
        to.setName(from.getName());
        to.setPhoto(from.getPhoto());
        to.setLocationId(from.getLocationId());
        to.setExpire(from.getExpire());
        to.setBattery(from.getBattery());
        to.setState(from.getState());
        to.setRate(from.getRate());
        to.setTime(from.getTime());
        to.setBegin(from.getBegin());
        to.setType(from.getType());
        to.setId(from.getId());
        to.setAddress(from.getAddress());
        to.setLandmark(from.getLandmark());
        to.setLat(from.getLat());
        to.setLng(from.getLng());
        to.setAddress_gcj(from.getAddress_gcj());
        to.setLandmark_gcj(from.getLandmark_gcj());
        to.setLat_gcj(from.getLat_gcj());
        to.setLng_gcj(from.getLng_gcj());
        to.setAddress_wgs(from.getAddress_wgs());
        to.setLandmark_wgs(from.getLandmark_wgs());
        to.setLat_wgs(from.getLat_wgs());
        to.setLng_wgs(from.getLng_wgs());
        to.setAccuracy(from.getAccuracy());
        Logger.debug("devlog","是不是你偷偷的修改了数据 ------- setBreakpoint 4 ");
        to.setBreakpoint(from.getBreakpoint());

        to.setIsshow(from.getIsshow());
        to.setOwner(from.getOwner());
    }

}
