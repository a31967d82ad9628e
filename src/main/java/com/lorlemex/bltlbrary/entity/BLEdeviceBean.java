/*
 * Mutable holder for one BLE device's name, IKEY or SEMTEC type, open address, ikey name, id,
 * version, MAC and style. Its three constructors fill different subsets of fields, and anything
 * not passed stays null or zero until a setter runs.
 */
package com.lorlemex.bltlbrary.entity;

public class BLEdeviceBean {
    private String name;
    private TypeEnum bleType;
    private String openAddress;
    private String ikeyName;
    private String deviceId;
    /**
     * Unlike the other fields this one is public, so it can be changed without setVersion.
     */
    public int version;
    private String mac;
    private int style;

    /**
     * Only style and deviceId are set here; name, type, addresses, MAC and ikeyName start as null
     * and version as 0.
     */
    public BLEdeviceBean(int style, String deviceId) {
        this.style = style;
        this.deviceId = deviceId;
    }

    public TypeEnum getBleType() {
        return bleType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIkeyName() {
        return ikeyName;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getOpenAddress() {
        return openAddress;
    }

    public int getStyle() {
        return style;
    }

    public int getVersion() {
        return version;
    }

    public void setBleType(TypeEnum bleType) {
        this.bleType = bleType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIkeyName(String ikeyName) {
        this.ikeyName = ikeyName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenAddress(String openAddress) {
        this.openAddress = openAddress;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Style is not part of this text.
        return "BLEdeviceBean{" +
                "name='" + name + '\'' +
                ", bleType=" + bleType +
                ", openAddress='" + openAddress + '\'' +
                ", ikeyName='" + ikeyName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", version=" + version +
                ", mac='" + mac + '\'' +
                '}';
    }


    /**
     * This is the same as the two-argument constructor but also sets the name.
     */
    public BLEdeviceBean(int style, String deviceId, String name) {
        this.style = style;
        this.deviceId = deviceId;
        this.name = name;
    }

    /**
     * This constructor leaves deviceId null and style 0.
     */
    public BLEdeviceBean(String name, TypeEnum bleType, String openAddress, String mac, int version, String ikeyName) {
        this.name = name;
        this.bleType = bleType;
        this.openAddress = openAddress;
        this.mac = mac;
        this.version = version;
        this.ikeyName = ikeyName;
    }

    public enum TypeEnum {
        IKEY,
        SEMTEC
    }
}
