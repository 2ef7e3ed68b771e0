/*
 * Serializable, cloneable description of one device: address strings, name, group, icon, flags,
 * type and a two-byte status split into high and low parts, plus a control-right byte and an id.
 * All state is read and written through plain getters and setters, with no checks on values.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import java.io.Serializable;

public class Device implements Serializable, Cloneable {

    private String mac;
    private String shorAddres;
    private String name;
    private byte group;
    private int deviceIcon;
    private byte deviceFlag;
    private int deviceType; // 设备类型
    private byte statusHighBit;
    private byte statusLowBit;

    private boolean isLowBitAble;

    private byte controlRight;

    /**
     * Starts at -1, so a Device that never had setDeviceID called can be told apart from any id of
     * 0 or above.
     */
    private int deviceID = -1;

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public byte getDeviceFlag() {
        return deviceFlag;
    }

    public void setDeviceFlag(byte deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public byte getControlRight() {
        return controlRight;
    }

    public void setControlRight(byte controlRight) {
        this.controlRight = controlRight;
    }

    public byte getGroup() {
        return group;
    }

    public void setGroup(byte group) {
        this.group = group;
    }

    public Device() {
        super();

        // isLowBitAble starts true for every new Device, while the other fields keep Java defaults
        // of 0 or null until set.
        isLowBitAble = true;
    }

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(int deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getShorAddres() {
        return shorAddres;
    }

    public void setShorAddres(String shorAddres) {
        this.shorAddres = shorAddres;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getStatusHighBit() {
        return statusHighBit;
    }

    public void setStatusHighBit(byte statusHighBit) {
        this.statusHighBit = statusHighBit;
    }

    public byte getStatusLowBit() {
        return statusLowBit;
    }

    public void setStatusLowBit(byte statusLowBit) {
        this.statusLowBit = statusLowBit;
    }

    /**
     * Object.clone copies each field, and every field declared here is a primitive or an immutable
     * String, so the copy shares no mutable state with the original. The catch cannot be reached
     * because the class implements Cloneable, so a non-null copy is returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
            // 浅复制
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public boolean isLowBitAble() {
        return isLowBitAble;
    }

    public void setIsLowBitAble(boolean isLowBitAble) {
        this.isLowBitAble = isLowBitAble;
    }

}
