/*
 * Response describing a firmware upgrade check: the current description, a support flag, the ROM
 * version and name, the new version and its description, and an update status.
 */
package com.fentarex.niu.entity;

public class FirmwareUpgradeResponse extends BaseResponse {

    private String now_desc;
    private String update_support;
    private String rom_version;
    /**
     * update_status is a primitive int, so it reads 0 when never set, while every String field in
     * this class stays null.
     */
    private int update_status;

    public String getNow_desc() {
        return now_desc;
    }

    public void setNow_desc(String now_desc) {
        this.now_desc = now_desc;
    }

    public String getUpdate_support() {
        return update_support;
    }

    public void setUpdate_support(String update_support) {
        this.update_support = update_support;
    }

    public String getRom_version() {
        return rom_version;
    }

    public void setRom_version(String rom_version) {
        this.rom_version = rom_version;
    }

    public int getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
    }

    /**
     * new_version, rom_name and update_desc follow the same plain getter and setter pattern and,
     * like the other String fields, stay null until set.
     */
    private String new_version;
    private String rom_name;
    private String update_desc;

    public String getNew_version() {
        return new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public String getRom_name() {
        return rom_name;
    }

    public void setRom_name(String rom_name) {
        this.rom_name = rom_name;
    }

    public String getUpdate_desc() {
        return update_desc;
    }

    public void setUpdate_desc(String update_desc) {
        this.update_desc = update_desc;
    }
}
