/*
 * Holds the data entered in the insurance flow in one lazily created, process-wide instance. Each
 * page writes its part through setters, and the last page reads all of it from the same object.
 * getInstance creates the object on the first call and returns that same object afterwards.
 * cleanInstance drops it, so the next getInstance starts with every field null and dropOutType at
 * 0.
 */
package com.fentarex.niu.entity;

import java.util.List;

/**
 * 投保流程的数据缓存：激活码、险种、选中的车辆、车辆信息与投保人信息，各页面依次填写，
 * 最后由 MessageConfirmActivity 提交。dropOutType 记录退出流程时回到哪一页
 * (1 我的保险订单, 2 车辆保险列表, 3 输入激活码)。
 */
public class InsuranceDateInfo {
    /**
     * This is null before the first getInstance call and after cleanInstance.
     */
    private static InsuranceDateInfo mInstance;

    /**
     * Primitive, so it is 0 until set, and 0 is none of the three listed pages.
     */
    private int dropOutType;
    private String insuranceSpecies; // 险种
    private DeviceConfig checkedDevice; // 投保车辆
    /**
     * Kept apart from checkedDevice; nothing here keeps the two in step.
     */
    private String carUdid;
    private String activationCode; // 激活码
    /**
     * This is a string holding a month count, so parse it before doing any arithmetic.
     */
    private String insurance_time; // 投保时长（月）
    /**
     * The setter stores the list reference as given, so later changes to that list show up here
     * too.
     */
    private List<ActivationInsuranceResponse2.InfoBean.DetailBean> insuranceList; // 保障项目
    private String carBrand; // 车辆品牌
    private String carNumber; // 车架号
    private String licensePlateNumber; // 车牌号
    private String vehicleType; // 车型
    private String motorNumber; // 电机号
    /**
     * These four policyholder fields are null until their page sets them.
     */
    private String name;
    private String idCard;
    private String phone;
    private String address;
    private String old; // 购买保险的订单号

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private InsuranceDateInfo() {
    }

    /**
     * Example: page A calls getInstance and sets activationCode; page B later calls getInstance
     * and gets the same object, so it reads that code back.
     */
    public static InsuranceDateInfo getInstance() {
        if (mInstance == null) {
            mInstance = new InsuranceDateInfo();
        }
        return mInstance;
    }

    /** 清空缓存，下次 getInstance 重新开始. */
    public static void cleanInstance() {
        // Only the static reference is dropped, so objects that callers already hold keep their
        // data. Fetch the object again after cleaning.
        mInstance = null;
    }

    public int getDropOutType() {
        return dropOutType;
    }

    public void setDropOutType(int dropOutType) {
        this.dropOutType = dropOutType;
    }

    public String getInsuranceSpecies() {
        return insuranceSpecies;
    }

    public void setInsuranceSpecies(String insuranceSpecies) {
        this.insuranceSpecies = insuranceSpecies;
    }

    public DeviceConfig getCheckedDevice() {
        return checkedDevice;
    }

    public void setCheckedDevice(DeviceConfig checkedDevice) {
        this.checkedDevice = checkedDevice;
    }

    public String getCarUdid() {
        return carUdid;
    }

    public void setCarUdid(String carUdid) {
        this.carUdid = carUdid;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getInsurance_time() {
        return insurance_time;
    }

    public void setInsurance_time(String insurance_time) {
        this.insurance_time = insurance_time;
    }

    public List<ActivationInsuranceResponse2.InfoBean.DetailBean> getInsuranceList() {
        return insuranceList;
    }

    public void setInsuranceList(List<ActivationInsuranceResponse2.InfoBean.DetailBean> insuranceList) {
        this.insuranceList = insuranceList;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getMotorNumber() {
        return motorNumber;
    }

    public void setMotorNumber(String motorNumber) {
        this.motorNumber = motorNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOld() {
        return old;
    }

    public void setOld(String old) {
        this.old = old;
    }
}
