/*
 * Holds the parts of an address returned by reverse geocoding, each set separately, and joins some
 * of them into one display string.
 */
package com.jalrotor.map.model;

/**
 * 逆地址编码返回值
 */
public class CAddressDetail {
    private String country;         // 国家
    private String province;        // 省
    private String city;            // 市
    private String district;        // 区
    private String route;           // 路
    private String streetNumber;    // 街道地址
    private String postCode;        // 邮编

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * Concatenates province, city, district, route and street number in that order, with no
     * separators, and skips each part that is null; country and postCode are never included. For
     * example, province "A", city null and district "B" give "AB".
     */
    public String toAddress() {
        // Starts empty, so the result is never null; when all five parts are null the method
        // returns an empty string.
        String address = "";
        if (province != null) {
            address += province;
        }
        if (city != null) {
            address += city;
        }
        if (district != null) {
            address += district;
        }
        if (route != null) {
            address += route;
        }
        if (streetNumber != null) {
            address += streetNumber;
        }

        return address;
    }
}
