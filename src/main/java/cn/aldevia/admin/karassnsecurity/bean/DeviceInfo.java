/*
 * Serializable record of one device (area id, address bytes, flag byte and name) that can be
 * cloned and sorted by area.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class DeviceInfo implements Serializable, Cloneable, Comparable {

    private byte areaId;
    /**
     * Stored and returned by reference by the setter and getter.
     */
    private byte[] address;
    private byte flag;
    private String name;

    public byte getAreaId() {
        return areaId;
    }

    public void setAreaId(byte areaId) {
        this.areaId = areaId;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Shallow copy: the address array is shared. If super.clone throws, the exception is printed
     * and null is returned.
     */
    @Override
    public Object clone() {
        DeviceInfo o = null;
        try {
            o = (DeviceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }

        return o;
    }

    /**
     * Orders by area id, ascending.
     */
    @Override
    public int compareTo(@NonNull Object arg0) {
        // The bytes are signed, so area ids of 0x80 and above are negative and sort first: (byte)
        // 0x90 is -112 and comes before 1. arg0 must be a DeviceInfo or the cast throws.
        return this.areaId - ((DeviceInfo) arg0).areaId;
    }
}
