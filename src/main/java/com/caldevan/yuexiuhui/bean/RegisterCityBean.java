/*
 * Same shape as ProvinceBean for a city, filled from JSON by field name: the name for both texts,
 * the code as id.
 */
package com.caldevan.yuexiuhui.bean;

/**
 * A city of the member API: {"cityCode": "...", "cityName": "..."}.
 */
public class RegisterCityBean implements CycleWheelBean {
    private String cityCode;
    private String cityName;

    @Override
    public String getLable() {
        return cityName;
    }

    @Override
    public String getShowText() {
        return cityName;
    }

    @Override
    public String getLableId() {
        return cityCode;
    }
}
