/*
 * Holds one history message with a device id, title, content, a time string and a read flag, and
 * serves as its own key in hashed collections and sorted lists. Equality and hashing rest on
 * deviceId, content and time, while compareTo orders by time parsed as a number, newest first.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class HistoryInfo implements Serializable, Comparable {

    private String time;
    private String title;
    private String content;
    private int read;
    private int deviceId;

    public HistoryInfo() {
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Parameter order is deviceId, title, content, time, read, which differs from the field
     * declaration order.
     */
    public HistoryInfo(int deviceId, String title, String content, String time, int read) {
        super();
        this.time = time;
        this.title = title;
        this.content = content;
        this.read = read;
        this.deviceId = deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * title and read are ignored, so a read copy and an unread copy of the same message are equal.
     * A null content or time on this object throws NullPointerException.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        HistoryInfo historyInfo = (HistoryInfo) other;

        return deviceId == historyInfo.deviceId && content.equals(historyInfo.content)
                && time.equals(historyInfo.time);
    }

    /**
     * Uses the same three fields as equals, so equal records hash alike. With content hash c, time
     * hash t and deviceId 5 the result is (31*c + t)*31 + 5, and int overflow wraps.
     */
    @Override
    public int hashCode() {
        int result = content.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + deviceId;
        return result;
    }

    /**
     * time must parse as a long. A parse failure prints a stack trace and returns -1. Newest
     * first: "100" against "200" returns 1, so this sorts after; equal times return 0.
     */
    @Override
    public int compareTo(@NonNull Object arg0) {
        if (this == arg0) return 0;

        try {
            if (arg0 != null && arg0 instanceof HistoryInfo) {

                HistoryInfo other = (HistoryInfo) arg0;

                return Long.compare(Long.parseLong(other.getTime()), Long.parseLong(this.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
