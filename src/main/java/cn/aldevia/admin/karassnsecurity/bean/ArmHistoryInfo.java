/*
 * Holds one arm-history record as a name plus three raw byte arrays for site, code and time, and
 * orders records by eventTime. compareTo reads the six time bytes from index 0 to 5 and returns 1
 * when this record's first differing byte is smaller, so a sort puts larger times first.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ArmHistoryInfo implements Serializable, Comparable<Object> {
    private String name;
    private byte[] eventSite;
    private byte[] eventCode;
    private byte[] eventTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getEventSite() {
        return eventSite;
    }

    public void setEventSite(byte[] eventSite) {
        this.eventSite = eventSite;
    }

    public byte[] getEventCode() {
        return eventCode;
    }

    public void setEventCode(byte[] eventCode) {
        this.eventCode = eventCode;
    }

    public byte[] getEventTime() {
        return eventTime;
    }

    public void setEventTime(byte[] eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Java bytes are signed, so a time byte above 127 compares as negative and ranks below 0.
     * Example: this time {24,1,5,0,0,0} against {24,1,6,0,0,0} differs first at index 2, 5 < 6
     * returns 1, and this record sorts after.
     */
    @Override
    public int compareTo(@NonNull Object arg0) {

        if (this == arg0) return 0;

        if (arg0 != null && arg0 instanceof ArmHistoryInfo) {

            ArmHistoryInfo other = (ArmHistoryInfo) arg0;

            byte[] otherTime = other.eventTime;

            // A null eventTime on either side throws NullPointerException here, and arrays of any
            // length other than six return -1 without comparing.
            if (otherTime.length != 6 || this.eventTime.length != 6) return -1;

            if (this.eventTime[0] < otherTime[0]) {
                return 1;
            } else if (this.eventTime[0] > otherTime[0]) {
                return -1;
            } else if (this.eventTime[1] < otherTime[1]) {
                return 1;
            } else if (this.eventTime[1] > otherTime[1]) {
                return -1;
            } else if (this.eventTime[2] < otherTime[2]) {
                return 1;
            } else if (this.eventTime[2] > otherTime[2]) {
                return -1;
            } else if (this.eventTime[3] < otherTime[3]) {
                return 1;
            } else if (this.eventTime[3] > otherTime[3]) {
                return -1;
            } else if (this.eventTime[4] < otherTime[4]) {
                return 1;
            } else if (this.eventTime[4] > otherTime[4]) {
                return -1;
            } else if (this.eventTime[5] < otherTime[5]) {
                return 1;
            } else if (this.eventTime[5] > otherTime[5]) {
                return -1;
            } else
                return 0;
        }

        return -1;
    }
}
