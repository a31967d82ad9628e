/*
 * Contract for wheel items, implemented by ProvinceBean and RegisterCityBean.
 */
package com.caldevan.yuexiuhui.bean;

/**
 * An item of a CycleWheelView: the text on the wheel, the text shown once chosen, and its id.
 */
public interface CycleWheelBean {
    String getLable();

    String getShowText();

    String getLableId();
}
