/*
 * Mutable, serializable holder for values parsed from host messages: defence state, delay and
 * sound settings, battery and wifi status, command results, notification source and content,
 * per-area states, timed-arm entries and code settings. It does no parsing or validation itself,
 * and each field is only set and read through its own getter and setter. No serialVersionUID is
 * declared, so Java derives one from the class shape, and adding or removing a field changes it.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import java.io.Serializable;

public class HostParseInfo implements Serializable {

    /**
     * Every byte field defaults to 0 until set, so a stored 0 cannot be told apart from a value
     * that was never filled in.
     */
    private byte msgId;

    private byte defenceStatus; // 设防状态

    private byte isDefenceOK;

    private byte wifiStatus; // wifi 状态

    private byte alarmDelay; // 警报延迟

    private byte armDelay; // 布防延迟

    private byte volArm; // 布防警报声音

    private byte durationArm; // 警报持续时间

    private byte enterCodingStyle;

    private byte enterCoding;

    private byte battaryStatus; // 电池状态

    /**
     * Null until setDefenceTime runs. The setter keeps the caller's array and the getter hands the
     * same array back, so edits on either side show up here.
     */
    private byte[] defenceTime;

    private byte command;
    private byte result;

    /**
     * Java bytes are signed, so an id above 127 reads as negative; use value & 0xFF to get 0 to
     * 255.
     */
    private byte generalId; // 发出通知的源设备ID
    private byte generalResult; // 发出通知的内容，为设备的状态变化内容
    private int fromId;
    private String pushValue;

    /**
     * Stored as ints, one per entry, unlike the byte fields, and null until set.
     */
    private int[] armAreaStatus; // 防区状态

    private byte resultDeleteRemoteDevice;

    private byte codeType; // 电子密码类型

    private byte wirelessIsOpen; // 无线码下发开关

    /**
     * Same reference rules as defenceTime: null until set and shared with the caller.
     */
    private byte[] wirelessCode; // 无线码

    /**
     * Serializing this object with non-null entries requires TimingArm to implement Serializable,
     * or Java serialization fails with NotSerializableException.
     */
    private TimingArm[] armAtTimeStatus; // 定时布防状态

    private byte codeStatus;

    public byte getEnterCodingStyle() {
        return enterCodingStyle;
    }

    public void setEnterCodingStyle(byte enterCodingStyle) {
        this.enterCodingStyle = enterCodingStyle;
    }

    public byte getEnterCoding() {
        return enterCoding;
    }

    public void setEnterCoding(byte enterCoding) {
        this.enterCoding = enterCoding;
    }

    public byte[] getDefenceTime() {
        return defenceTime;
    }

    public void setDefenceTime(byte[] defenceTime) {
        this.defenceTime = defenceTime;
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getGeneralId() {
        return generalId;
    }

    public void setGeneralId(byte generalId) {
        this.generalId = generalId;
    }

    public byte getGeneralResult() {
        return generalResult;
    }

    public void setGeneralResult(byte generalResult) {
        this.generalResult = generalResult;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getPushValue() {
        return pushValue;
    }

    public void setPushValue(String pushValue) {
        this.pushValue = pushValue;
    }

    public byte getIsDefenceOK() {
        return isDefenceOK;
    }

    public void setIsDefenceOK(byte isDefenceOK) {
        this.isDefenceOK = isDefenceOK;
    }

    public byte getResultDeleteRemoteDevice() {
        return resultDeleteRemoteDevice;
    }

    public void setResultDeleteRemoteDevice(byte resultDeleteRemoteDevice) {
        this.resultDeleteRemoteDevice = resultDeleteRemoteDevice;
    }

    public byte getCodeType() {
        return codeType;
    }

    public void setCodeType(byte codeType) {
        this.codeType = codeType;
    }

    public byte getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(byte codeStatus) {
        this.codeStatus = codeStatus;
    }

    /**
     * Returns the stored array itself, so replacing an element through it changes this object's
     * state.
     */
    public TimingArm[] getArmAtTimeStatus() {
        return armAtTimeStatus;
    }

    public void setArmAtTimeStatus(TimingArm[] armAtTimeStatus) {
        this.armAtTimeStatus = armAtTimeStatus;
    }

    public byte getWirelessIsOpen() {
        return wirelessIsOpen;
    }

    public void setWirelessIsOpen(byte wirelessIsOpen) {
        this.wirelessIsOpen = wirelessIsOpen;
    }

    public byte[] getWirelessCode() {
        return wirelessCode;
    }

    public void setWirelessCode(byte[] wirelessCode) {
        this.wirelessCode = wirelessCode;
    }

    public int[] getArmAreaStatus() {
        return armAreaStatus;
    }

    /**
     * Keeps the given array reference rather than copying it.
     */
    public void setArmAreaStatus(int[] armAreaStatus) {
        this.armAreaStatus = armAreaStatus;
    }

    public byte getBattaryStatus() {
        return this.battaryStatus;
    }

    public void setBattaryStatus(byte status) {
        this.battaryStatus = status;
    }

    public byte getAlarmDelay() {
        return alarmDelay;
    }

    public void setAlarmDelay(byte alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public byte getArmDelay() {
        return armDelay;
    }

    public void setArmDelay(byte armDelay) {
        this.armDelay = armDelay;
    }

    public byte getVolArm() {
        return volArm;
    }

    public void setVolArm(byte volArm) {
        this.volArm = volArm;
    }

    public byte getDurationArm() {
        return durationArm;
    }

    public void setDurationArm(byte durationArm) {
        this.durationArm = durationArm;
    }

    public byte getMsgId() {
        return msgId;
    }

    public void setMsgId(byte msgId) {
        this.msgId = msgId;
    }

    public byte getDefenceStatus() {
        return defenceStatus;
    }

    public void setDefenceStatus(byte defenceStatus) {
        this.defenceStatus = defenceStatus;
    }

    public byte getWifiStatus() {
        return this.wifiStatus;
    }

    public void setWifiStatus(byte wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

}
