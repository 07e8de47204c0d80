/*
 * One credential record of a uid, chosen by category. The phone record uses user, third-party
 * records use token and addition, and expire goes with the token. All fields are boxed and null
 * until set; only getLastLoginTime hides a null.
 */
package com.fentarex.niu.entity;

/**
 * One login certificate of a user (table cert, one per uid and category): the phone login with its
 * user name, or the access token of a third-party account.
 */
public class UserCert {
    private String uid; //用户ID
    /**
     * Plain int codes 0 to 4 as listed. Nothing here rejects another value.
     */
    private Integer category; //认证类别 0-未知 1-手机 2-QQ 3-微信 4-微博
    private String user; //登录名
    private String token; //令牌(第三方为access token)
    private String addition; //附加信息(第三方为refresh token)
    private Integer expire; //令牌有效期
    private Integer passwordLength; //密码长度
    private String originalPassword;
    private Integer lastLoginTime; //最近登录时间(秒), 不入库

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

    public Integer getExpire() {
        return expire;
    }

    public void setExpire(Integer expire) {
        this.expire = expire;
    }

    public Integer getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(Integer passwordLength) {
        this.passwordLength = passwordLength;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public void setOriginalPassword(String originalPassword) {
        this.originalPassword = originalPassword;
    }

    /**
     * 0 when the time is unknown, so certificates can be sorted by it.
     */
    public int getLastLoginTime() {
        // The null check comes before unboxing, so a missing time cannot throw. For example, times
        // 1500, null and 900 compare as 1500, 0 and 900.
        return lastLoginTime == null ? 0 : lastLoginTime;
    }

    public void setLastLoginTime(Integer lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
