/*
 * Carries the full state of one device for lists, maps and settings: identity and owner, latest
 * report and position in three coordinate systems, vehicle details, firmware and several flags. It
 * extends BaseResponse, so a whole device answer can be parsed into it directly. The type helpers
 * classify an entry by deviceType and category. isMyPhone compares against the phone held in
 * UserMemoryCache, and copyLocationInfo pulls a position from a DeviceLocation. Boxed fields are
 * null when a key is missing, primitive ones read 0, and the transient fields carry only screen
 * state.
 */
package com.fentarex.niu.entity;

import com.fentarex.niu.dao.table.DeviceTable;
import com.fentarex.niu.dao.table.UserDeviceTable;
import com.fentarex.niu.support.UserMemoryCache;

/**
 * One device of the user: a care device (scooter, tracker), a friend's phone (see {@link Friend}),
 * a find-my-phone entry or the user's own phone. Parsed by gson from the device answers
 * (/ebike/device, /ebike/info, the login answer) and read back from tables device and user_device.
 * Field names are the JSON keys.
 */
public class DeviceConfig extends BaseResponse {

    private String udid; //设备ID
    private String uid; //归属用户
    private String name; //设备昵称
    private String photo; //设备头像
    private Integer rate; //设备汇报间隔(秒)
    private Integer mode; //定位模式
    private Integer battery; //电量百分比
    /**
     * Starts at 0 rather than null, so reading begin before any position arrives gives a number;
     * copyLocationInfo can still set it to null.
     */
    private Integer begin = 0; //停留开始时间(秒)
    /**
     * time, begin, breakpoint and expire are seconds. Multiply by 1000L, not 1000, before
     * comparing them with System.currentTimeMillis(), since the int product overflows for any
     * current time.
     */
    private Integer time; //最新上报时间(秒)
    private Integer state; //设备状态
    private Integer type; //定位类型 0 GPS 1 AGPS
    /**
     * Three coordinate pairs describe the same point: plain lat/lng, the _gcj pair and the
     * original _wgs pair. copyLocationInfo always copies all six together.
     */
    private Double lat; //纬度
    private Double lng; //经度
    private Double lat_gcj; //高德纬度
    private Double lng_gcj; //高德经度
    private Double lat_wgs; //原始纬度
    private Double lng_wgs; //原始经度
    /**
     * There is an address and a landmark for each of the three coordinate sets, matching the pairs
     * above.
     */
    private String address; //详细地址
    private String landmark; //地标
    private String address_gcj; //详细地址(高德)
    private String landmark_gcj; //地标(高德)
    private String address_wgs; //详细地址(原始)
    private String landmark_wgs; //地标(原始)
    private Float accuracy; //定位精度
    private Integer speed; //速度 km/h
    private Integer course; //移动方向
    private Integer gspeed; //默认速度计算方式 0 GPS 1 累计速度
    private Integer category; //设备分类
    private Integer breakpoint; //位置同步断点(秒)
    private Integer locationId; //位置ID
    private Integer rt; //1表示最新数据
    private Integer expire; //服务到期时间(秒)
    /**
     * Defaults to the care type, so an entry whose JSON leaves deviceType out counts as a care
     * device in isCareDevice.
     */
    private Integer deviceType = DeviceTable.Value.DEVICE_TYPE_CARE; //设备类型 0 手机 1 关爱设备 3 亲友
    private Integer id; //记录ID
    private Integer owner; //是否管理员 1-是 0-否
    private Integer isshow; //是否在地图显示 1-是 0-否
    /**
     * Two-character switch string, defaulted from UserDeviceTable. isShowStateNotify reads chars 0
     * and 1, so it must hold at least two characters.
     */
    private String stateNotify = UserDeviceTable.Value.STATE_NOTIFY_DEFAULT; //关机/离线提醒开关, 第一位关机, 第二位离线
    /**
     * Nested objects such as ebike and rom are null when the answer has no such key, so readers
     * check them before use.
     */
    private VehicleInfo ebike; //电动车信息
    private String chassis; //车架号
    private String user_model; //车型
    private String user_brand_name; //品牌
    private String user_voltage; //电压
    private String brand_modified; //品牌是否已修改 1-是
    private String admin_phone; //管理员电话
    private String weatherCity; //天气城市
    private InfoRom rom; //固件信息
    /**
     * The is_, support_ and charge fields are int, not Integer, so a missing key reads as 0, which
     * means not set.
     */
    private int is_lose; //是否处于丢失模式 1-是
    private int is_moto; //是否摩托车 1-是
    private int is_offline; //是否离线 1-是
    /**
     * Boxed but starting at 0, so it stays 0 when the key is absent.
     */
    private Integer battery_status = 0; //电池状态 1-异常
    private int bluetooth_support; //是否支持蓝牙 1-是
    private int chargeBattery; //充电电量百分比
    private int chargeState; //充电状态
    private int chargeUserState; //用户充电开关
    private int chip_power; //备用电池电量
    private int gear; //档位
    private int motoState; //摩托车状态
    private int motoUserState; //摩托车锁状态 0-解锁 1-锁定
    private int support_send_navigation; //是否支持发送导航 1-是
    private int support_video; //是否支持视频 1-是
    private int temp; //温度
    // 界面状态, 不参与序列化
    private transient boolean selected;
    private transient boolean refresh;
    private transient boolean showAdd;
    private transient boolean showAll;

    public DeviceConfig() {
        super();
    }

    /**
     * Whether this entry is the user's own phone.
     */
    public boolean isMyPhone() {
        return isMyPhone(getUdid());
    }

    /**
     * Whether the udid is the one of the user's own phone kept in the memory cache.
     */
    public static boolean isMyPhone(String udid) {
        // Reads the phone from the shared UserMemoryCache on each call, so the answer follows the
        // currently cached phone. A null udid, no cached phone or a phone without a udid all give
        // false.
        DeviceConfig myPhone = UserMemoryCache.getInstance().getMyPhone();
        return myPhone != null && myPhone.getUdid() != null && myPhone.getUdid().equals(udid);
    }

    /**
     * 亲友: device type 3, or the friend category 99 (friend rows read back as plain devices).
     */
    public boolean isFriend() {
        // The null checks come first because == on a null Integer would unbox and throw. Either
        // marker alone is enough.
        return (deviceType != null && deviceType == DeviceTable.Value.DEVICE_TYPE_FRIEND)
                || (category != null && category == DeviceTable.Value.CATEGORY_FRIEND);
    }

    /**
     * 找手机: category 100.
     */
    public boolean isFindMyPhone() {
        return category != null && category == DeviceTable.Value.CATEGORY_FIND_MY_PHONE;
    }

    /**
     * 关爱设备: device type 1.
     */
    public boolean isCareDevice() {
        return deviceType != null && deviceType == DeviceTable.Value.DEVICE_TYPE_CARE;
    }

    /**
     * 手机设备: device type 0.
     */
    public boolean isPhoneDevice() {
        return deviceType != null && deviceType == DeviceTable.Value.DEVICE_TYPE_PHONE;
    }

    /**
     * Whether the alert for the state is still to be shown: char 0 of stateNotify is the shutdown
     * (state 2) alert, char 1 the offline (state 4) alert, '1' meaning show. Other states have no
     * alert. The inverse of DeviceManager.updateStateNotify.
     */
    public boolean isShowStateNotify(Integer state) {
        // state must not be null, since intValue is called on it, and stateNotify must be non-null
        // with two characters. For example, with stateNotify "10", shutdown gives true, offline
        // gives false and any other state gives false.
        if (state.intValue() == DeviceTable.Value.STATE_SHUTDOWN) {
            return stateNotify.charAt(0) == '1';
        }
        if (state.intValue() == DeviceTable.Value.STATE_OFFLINE) {
            return stateNotify.charAt(1) == '1';
        }
        return false;
    }

    /**
     * Takes the position of a location point: coordinates, addresses and landmarks in the three
     * coordinate systems, begin, time, type, accuracy, speed and course.
     */
    public void copyLocationInfo(DeviceLocation location) {
        // Copied fields take the location's values even when those are null. Fields not listed
        // here, such as battery, state, rate and the vehicle data, keep their values.
        this.lat = location.getLat();
        this.lng = location.getLng();
        this.lat_gcj = location.getLat_gcj();
        this.lng_gcj = location.getLng_gcj();
        this.lat_wgs = location.getLat_wgs();
        this.lng_wgs = location.getLng_wgs();
        this.address = location.getAddress();
        this.landmark = location.getLandmark();
        this.address_gcj = location.getAddress_gcj();
        this.landmark_gcj = location.getLandmark_gcj();
        this.address_wgs = location.getAddress_wgs();
        this.landmark_wgs = location.getLandmark_wgs();
        this.begin = location.getBegin();
        this.time = location.getTime();
        this.type = location.getType();
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.course = location.getCourse();
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Integer getBegin() {
        return begin;
    }

    public void setBegin(Integer begin) {
        this.begin = begin;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat_gcj() {
        return lat_gcj;
    }

    public void setLat_gcj(Double lat_gcj) {
        this.lat_gcj = lat_gcj;
    }

    public Double getLng_gcj() {
        return lng_gcj;
    }

    public void setLng_gcj(Double lng_gcj) {
        this.lng_gcj = lng_gcj;
    }

    public Double getLat_wgs() {
        return lat_wgs;
    }

    public void setLat_wgs(Double lat_wgs) {
        this.lat_wgs = lat_wgs;
    }

    public Double getLng_wgs() {
        return lng_wgs;
    }

    public void setLng_wgs(Double lng_wgs) {
        this.lng_wgs = lng_wgs;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getAddress_gcj() {
        return address_gcj;
    }

    public void setAddress_gcj(String address_gcj) {
        this.address_gcj = address_gcj;
    }

    public String getLandmark_gcj() {
        return landmark_gcj;
    }

    public void setLandmark_gcj(String landmark_gcj) {
        this.landmark_gcj = landmark_gcj;
    }

    public String getAddress_wgs() {
        return address_wgs;
    }

    public void setAddress_wgs(String address_wgs) {
        this.address_wgs = address_wgs;
    }

    public String getLandmark_wgs() {
        return landmark_wgs;
    }

    public void setLandmark_wgs(String landmark_wgs) {
        this.landmark_wgs = landmark_wgs;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getCourse() {
        return course;
    }

    public void setCourse(Integer course) {
        this.course = course;
    }

    public Integer getGspeed() {
        return gspeed;
    }

    public void setGspeed(Integer gspeed) {
        this.gspeed = gspeed;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public Integer getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(Integer breakpoint) {
        this.breakpoint = breakpoint;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public Integer getRt() {
        return rt;
    }

    public void setRt(Integer rt) {
        this.rt = rt;
    }

    public Integer getExpire() {
        return expire;
    }

    public void setExpire(Integer expire) {
        this.expire = expire;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOwner() {
        return owner;
    }

    public void setOwner(Integer owner) {
        this.owner = owner;
    }

    public Integer getIsshow() {
        return isshow;
    }

    public void setIsshow(Integer isshow) {
        this.isshow = isshow;
    }

    public String getStateNotify() {
        return stateNotify;
    }

    public void setStateNotify(String stateNotify) {
        this.stateNotify = stateNotify;
    }

    public VehicleInfo getEbike() {
        return ebike;
    }

    public void setEbike(VehicleInfo ebike) {
        this.ebike = ebike;
    }

    public String getChassis() {
        return chassis;
    }

    public void setChassis(String chassis) {
        this.chassis = chassis;
    }

    public String getUser_model() {
        return user_model;
    }

    public void setUser_model(String user_model) {
        this.user_model = user_model;
    }

    public String getUser_brand_name() {
        return user_brand_name;
    }

    public void setUser_brand_name(String user_brand_name) {
        this.user_brand_name = user_brand_name;
    }

    public String getUser_voltage() {
        return user_voltage;
    }

    public void setUser_voltage(String user_voltage) {
        this.user_voltage = user_voltage;
    }

    public String getBrand_modified() {
        return brand_modified;
    }

    public void setBrand_modified(String brand_modified) {
        this.brand_modified = brand_modified;
    }

    public String getAdmin_phone() {
        return admin_phone;
    }

    public void setAdmin_phone(String admin_phone) {
        this.admin_phone = admin_phone;
    }

    public String getWeatherCity() {
        return weatherCity;
    }

    public void setWeatherCity(String weatherCity) {
        this.weatherCity = weatherCity;
    }

    public InfoRom getRom() {
        return rom;
    }

    public void setRom(InfoRom rom) {
        this.rom = rom;
    }

    public int getIs_lose() {
        return is_lose;
    }

    public void setIs_lose(int is_lose) {
        this.is_lose = is_lose;
    }

    public int getIs_moto() {
        return is_moto;
    }

    public void setIs_moto(int is_moto) {
        this.is_moto = is_moto;
    }

    public int getIs_offline() {
        return is_offline;
    }

    public void setIs_offline(int is_offline) {
        this.is_offline = is_offline;
    }

    public Integer getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(Integer battery_status) {
        this.battery_status = battery_status;
    }

    public int getBluetooth_support() {
        return bluetooth_support;
    }

    public void setBluetooth_support(int bluetooth_support) {
        this.bluetooth_support = bluetooth_support;
    }

    public int getChargeBattery() {
        return chargeBattery;
    }

    public void setChargeBattery(int chargeBattery) {
        this.chargeBattery = chargeBattery;
    }

    public int getChargeState() {
        return chargeState;
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
    }

    public int getChargeUserState() {
        return chargeUserState;
    }

    public void setChargeUserState(int chargeUserState) {
        this.chargeUserState = chargeUserState;
    }

    public int getChip_power() {
        return chip_power;
    }

    public void setChip_power(int chip_power) {
        this.chip_power = chip_power;
    }

    public int getGear() {
        return gear;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }

    public int getMotoState() {
        return motoState;
    }

    public void setMotoState(int motoState) {
        this.motoState = motoState;
    }

    public int getMotoUserState() {
        return motoUserState;
    }

    public void setMotoUserState(int motoUserState) {
        this.motoUserState = motoUserState;
    }

    public int getSupport_send_navigation() {
        return support_send_navigation;
    }

    public void setSupport_send_navigation(int support_send_navigation) {
        this.support_send_navigation = support_send_navigation;
    }

    public int getSupport_video() {
        return support_video;
    }

    public void setSupport_video(int support_video) {
        this.support_video = support_video;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isShowAdd() {
        return showAdd;
    }

    public boolean isShowAll() {
        return showAll;
    }

    /**
     * 固件信息
     */
    public static class InfoRom {
        /**
         * A check for an upgrade in progress must accept both 1 and 2; a missing key reads as 0.
         */
        private int update_status; //升级状态 1、2为升级中
        private String rom_version; //固件版本
        /**
         * A string flag, so it is compared as text with "1" rather than as a number; it is null
         * when the key is missing.
         */
        private String update_support; //是否支持升级 "1"-支持

        public int getUpdate_status() {
            return update_status;
        }

        public void setUpdate_status(int update_status) {
            this.update_status = update_status;
        }

        public String getRom_version() {
            return rom_version;
        }

        public void setRom_version(String rom_version) {
            this.rom_version = rom_version;
        }

        public String getUpdate_support() {
            return update_support;
        }

        public void setUpdate_support(String update_support) {
            this.update_support = update_support;
        }
    }
}
