/*
 * Wheel item for a province: both texts are its name and the id is its code, so a wheel shows the
 * name while getLableId yields the code.
 */
package com.caldevan.yuexiuhui.bean;

/**
 * A province of the member API: {"provinceCode": "...", "provinceName": "..."}.
 */
public class ProvinceBean implements CycleWheelBean {
    private String provinceCode;
    private String provinceName;

    @Override
    public String getLable() {
        return provinceName;
    }

    @Override
    public String getShowText() {
        return provinceName;
    }

    @Override
    public String getLableId() {
        return provinceCode;
    }
}
