/*
 * Holds the result of a device binding request: the uid and udid involved, a message, the active
 * state, the device configuration, and the prompt texts returned by the registration step (prompt,
 * apply, wait, confirm, activePrompt).
 */
package com.fentarex.niu.entity;

public class BindObject extends BaseResponse
{
    /**
     * uid, udid and message start as empty strings, so callers get "" rather than null until a
     * setter replaces them. Passing null to a setter still stores null.
     */
    private String uid = "";

    private String udid = "";

    private String message = "";

    /**
     * active and device start as null. Because active is an Integer, an unknown state stays apart
     * from any number.
     */
    private Integer active = null;

    private DeviceConfig device = null;

    // 绑定时候，注册接口返回参数
    // 提示
    private String prompt;
    // 申请注册列表描述
    private String apply;
    // 等待审核
    private String wait;
    // 确认激活
    private String confirm;
    // 未激活提示描述
    private String activePrompt;


    public BindObject()
    {

    }

    public String getUid()
    {
        return uid;
    }

    public String getUdid()
    {
        return udid;
    }

    public String getMessage()
    {
        return message;
    }

    public Integer getActive()
    {
        return active;
    }

    public void setActive(Integer active)
    {
        this.active = active;
    }

    public DeviceConfig getDevice()
    {
        return device;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public void setUdid(String udid)
    {
        this.udid = udid;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setDevice(DeviceConfig device)
    {
        this.device = device;
    }


    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getApply() {
        return apply;
    }

    public void setApply(String apply) {
        this.apply = apply;
    }

    public String getWait() {
        return wait;
    }

    public void setWait(String wait) {
        this.wait = wait;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getActivePrompt() {
        return activePrompt;
    }

    public void setActivePrompt(String activePrompt) {
        this.activePrompt = activePrompt;
    }
}
