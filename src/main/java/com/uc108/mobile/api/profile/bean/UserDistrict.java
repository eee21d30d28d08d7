/*
 * Holds a city and a district name, set once in the constructor; with private fields and no
 * setters, an instance never changes after creation.
 */
package com.uc108.mobile.api.profile.bean;

/**
 * 城市和区县
 */
public class UserDistrict {
    private String cityName;
    private String districtName;

    public UserDistrict(String cityName, String districtName) {
        this.cityName = cityName;
        this.districtName = districtName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }
}
