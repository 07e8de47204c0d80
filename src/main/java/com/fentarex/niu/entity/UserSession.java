/*
 * Holds account data on top of BaseResponse: identity, token and third-party login fields,
 * notification flags, bound device and friend lists, real-name details and certification records.
 * Most members are plain getters and setters. Many fields have initializers and read 0, an empty
 * string or a fixed number until set; fields without an initializer start as null. Certifications
 * arrive as a list through setCert and are kept in a map keyed by category, which getCert(int)
 * reads back. The vip value can also be passed in and out through a UserExt object with setExt and
 * getExt.
 */
package com.fentarex.niu.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession extends BaseResponse {
    private List<DeviceConfigUdid> udids;
    private int demo_user;
    private int vip_status;
    /**
     * safezone is an Integer and stays null until set. It is reached through getSafeZone and
     * setSafeZone, whose spelling differs from the field name.
     */
    private Integer safezone;

    public List<DeviceConfigUdid> getUdids() {
        return udids;
    }

    public void setUdids(List<DeviceConfigUdid> udids) {
        this.udids = udids;
    }

    public int getDemo_user() {
        return demo_user;
    }

    public void setDemo_user(int demo_user) {
        this.demo_user = demo_user;
    }

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    public Integer getSafeZone() {
        return safezone;
    }

    public void setSafeZone(Integer safeZone) {
        this.safezone = safeZone;
    }

    private String uid; //用户唯一id
    private String user; //用户名
    private String name; //昵称
    private String photo; //头像
    /**
     * time has no initializer, so getTime returns null until setTime boxes an int into it.
     */
    private Integer time; //注册UNIX时间(秒)
    private String type = "m"; //账号类型: m-手机 w-微信 t-腾讯微博 w-新浪微博
    /**
     * mark and the fields initialized below start non-null. The int setters cannot make them null,
     * but setPush(Integer), setPsdk and setVip accept a null value.
     */
    private Integer mark = 0; //是否需要标记密码更新的提醒 1-是 0-否
    private Integer report = 0; //是否需要举报升级情况的提醒 1-是 0-否
    private Integer push = 0; //是否需要针对版本升级等应用内容推送 1-是 0-否
    private Integer count = 0; //添加的设备总数
    private String token = ""; //令牌串
    private Integer active = 0; //用于标记程序是否激活 0-否
    private String openid = "";
    private String access = ""; //微博认证使用
    private Integer expire = 7776000; //微博认证使用
    private String refresh = ""; //微博认证使用
    private Integer breakpoint = 1; //续传模式 1-开启续传 0-关闭
    private int passwordLength = 0; //密码设置长度
    private Integer psdk = 0; //PSDK模式 0－否 1－是
    /**
     * device stays null until setDevice runs. getDevice returns the stored list itself, so edits
     * made through it change this session.
     */
    private List<DeviceConfig> device = null; //绑定的设备记录
    private List<Friend> friend = null; //亲友列表
    /**
     * cert is filled only by setCert(List) and is keyed by each certificate's category.
     */
    private Map<Integer, UserCert> cert = null; //认证信息
    private Integer vip = 0;    // 是否vip

    private String originalPassword;
    //实名名称
    private String realname;
    //身份证
    private String idcard;
    /**
     * These flags and the String fields after them have no initializer, so they read null until
     * set.
     */
    private Integer guard;
    private Integer notice;
    private Integer abmove;
    private Integer remind;
    private String sex;
    private String lpn;
    private String new_vip;
    private String insure_udid;

    public String getInsure_udid() {
        return insure_udid;
    }

    public void setInsure_udid(String insure_udid) {
        this.insure_udid = insure_udid;
    }

    public String getLpn() {
        return lpn;
    }

    public void setLpn(String lpn) {
        this.lpn = lpn;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getUid() {
        return uid;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public Integer getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public Integer getMark() {
        return mark;
    }

    public Integer getReport() {
        return report;
    }

    public Integer getPush() {
        return push;
    }

    public Integer getCount() {
        return count;
    }

    public String getToken() {
        return token;
    }

    public Integer getActive() {
        return active;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccess() {
        return access;
    }

    public Integer getExpire() {
        return expire;
    }

    public String getRefresh() {
        return refresh;
    }

    public Integer getBreakpoint() {
        return breakpoint;
    }

    public List<DeviceConfig> getDevice() {
        return device;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String phone;

    public void setToken(String token) {
        this.token = token;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setBreakpoint(int breakpoint) {
        this.breakpoint = breakpoint;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
    }

    public Integer getPsdk() {
        return psdk;
    }

    public void setPsdk(Integer psdk) {
        this.psdk = psdk;
    }

    public void setDevice(List<DeviceConfig> device) {
        this.device = device;
    }

    public Map<Integer, UserCert> getCert() {
        return cert;
    }

    public List<Friend> getFriend() {
        return friend;
    }

    public void setFriend(List<Friend> friend) {
        this.friend = friend;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public void setOriginalPassword(String originalPassword) {
        this.originalPassword = originalPassword;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    /**
     * This overloads setPush(int). Passing an Integer selects this version and can store null,
     * while an int argument selects the int version.
     */
    public void setPush(Integer push) {
        this.push = push;
    }

    public Integer getGuard() {
        return guard;
    }

    public void setGuard(Integer guard) {
        this.guard = guard;
    }

    public Integer getNotice() {
        return notice;
    }

    public void setNotice(Integer notice) {
        this.notice = notice;
    }

    public Integer getAbmove() {
        return abmove;
    }

    public void setAbmove(Integer abmove) {
        this.abmove = abmove;
    }

    public Integer getRemind() {
        return remind;
    }

    public void setRemind(Integer remind) {
        this.remind = remind;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    /**
     * Builds a new UserExt on each call, carrying only the vip value. Changing the returned object
     * does not change this session.
     */
    public UserExt getExt() {
        UserExt ext = new UserExt();
        ext.setVip(this.getVip());
        return ext;
    }

    /**
     * A null ext leaves vip unchanged. Otherwise, whatever ext.getVip returns replaces vip.
     */
    public void setExt(UserExt ext) {
        if (ext != null) {
            this.setVip(ext.getVip());
        }
    }

    /**
     * Returns the certificate stored under categoryId. It returns null when setCert has never run
     * or when no entry has that category. The int argument is boxed to an Integer to match the map
     * keys.
     */
    public UserCert getCert(int categoryId){
        if (cert != null){
            if (cert.containsKey(categoryId)){
                return cert.get(categoryId);
            }
        }
        return null;
    }

    /**
     * Rebuilds the map from list. The existing map is reused but cleared first, so entries from an
     * earlier call do not survive. list must be non-null because the loop reads it directly.
     * Entries are keyed by getCategory(); for categories 1, 2, 1 the map ends with two keys, and
     * key 1 holds the third element.
     */
    public void setCert(List<UserCert> list){
        if (cert == null){
            cert = new HashMap<>();
        }
        cert.clear();
        for (UserCert certification: list) {
            Integer userCert = certification.getCategory();
            cert.put(userCert, certification);
        }
    }

    public String getNew_vip() {
        return new_vip;
    }

    public void setNew_vip(String new_vip) {
        this.new_vip = new_vip;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
