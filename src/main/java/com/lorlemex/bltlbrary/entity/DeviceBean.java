/*
 * Status result handed to the listener callbacks: an int result code, an optional message and an
 * optional list of device id and style pairs. GattCallback builds one with code 5 and a localized
 * string when the GATT link drops.
 */
package com.lorlemex.bltlbrary.entity;

import java.util.List;

public class DeviceBean {

    private List<DevicelistBean> devicelist;
    private int result;
    private String message;

    /**
     * Leaves result at 0 and both message and devicelist null.
     */
    public DeviceBean() {
    }

    /**
     * Returns the stored list itself, so a change made through it shows up in this bean.
     */
    public List<DevicelistBean> getDevicelist() {
        return devicelist;
    }

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    public void setDevicelist(List<DevicelistBean> devicelist) {
        this.devicelist = devicelist;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DeviceBean{" +
                "devicelist=" + devicelist +
                ", result=" + result +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Message and devicelist stay null.
     */
    public DeviceBean(int result) {
        this.result = result;
    }

    public DeviceBean(int result, String message) {
        this.result = result;
        this.message = message;
    }

    /**
     * It is static, so an entry can be created without an enclosing DeviceBean.
     */
    public static class DevicelistBean {

        private String deviceId;
        private int style;

        public DevicelistBean(String deviceId, int style) {
            this.deviceId = deviceId;
            this.style = style;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getStyle() {
            return style;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        @Override
        public String toString() {
            return "DevicelistBean{" +
                    "deviceId='" + deviceId + '\'' +
                    ", style=" + style +
                    '}';
        }
    }
}
