/*
 * Adds a raw type byte array to DeviceInfo and makes detector records sortable by area id and
 * cloneable.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import android.support.annotation.NonNull;

public class DetectorDeviceInfo extends DeviceInfo implements Cloneable, Comparable {

    private byte[] type;

    public DetectorDeviceInfo() {

    }

    public byte[] getType() {
        return type;
    }

    public void setType(byte[] type) {
        this.type = type;
    }

    /**
     * The copy comes from super.clone(), and this method does not copy the type array itself. If
     * super.clone() throws, the exception text is printed and null is returned, so callers must
     * check for null.
     */
    @Override
    public Object clone() {
        DeviceInfo o = null;
        try {
            o = (DeviceInfo) super.clone();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return o;
    }

    /**
     * Orders by area id, ascending. Equal ids return 0 and other types return -1.
     */
    @Override
    public int compareTo(@NonNull Object arg0) {
        if (this == arg0) return 0;

        if (arg0 != null && arg0 instanceof DetectorDeviceInfo) {

            DetectorDeviceInfo other = (DetectorDeviceInfo) arg0;

            return Integer.compare(this.getAreaId(), other.getAreaId());
        }
        return -1;
    }
}
