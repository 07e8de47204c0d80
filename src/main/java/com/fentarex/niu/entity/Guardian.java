/*
 * Plain bean for one guardian of a device, filled either from a local table row or from the
 * server's list. It has no logic of its own.
 */
package com.fentarex.niu.entity;

/**
 * A guardian of a device (table guardian, list key owner of /user/owner).
 */
public class Guardian {
    private Integer rowid; //本地标识
    private String uid; //监护人用户ID
    private String name;
    private String phone;
    private String photo;
    /**
     * The field is boxed, so a null owner matches none of the three listed roles; check for null
     * before comparing it to a code.
     */
    private Integer owner; //0-普通监护人 1-管理员 2-已屏蔽

    public Integer getRowid() {
        return rowid;
    }

    public void setRowid(Integer rowid) {
        this.rowid = rowid;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getOwner() {
        return owner;
    }

    public void setOwner(Integer owner) {
        this.owner = owner;
    }
}
