/*
 * Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: a device as the agent
 * knows it. Plain fields only, so it survives Gson inside bean.Host; address and port are where the
 * device answered a scan (null / 0 until one did). Two devices are equal when their MACs are.
 */
package io.xlink.wifi.sdk;

import java.io.Serializable;

public class XDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String macAddress;
    private int deviceId;
    private String productId;
    int accessKey;
    String address;
    int port;
    /** 0 = connected, -1 = not; not stored, so a reloaded device starts as not connected. */
    transient int connectState = -1;

    XDevice() {
    }

    XDevice(String macAddress, int deviceId, String productId, int accessKey) {
        this.macAddress = macAddress;
        this.deviceId = deviceId;
        this.productId = productId;
        this.accessKey = accessKey;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getProductId() {
        return productId;
    }

    /** -1 when a scan found the device without an access key. */
    public int getAccessKey() {
        return accessKey;
    }

    /** The device has no name of its own: its MAC. */
    public String getDeviceName() {
        return macAddress;
    }

    public int getDevcieConnectStates() {
        return connectState;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XDevice && macAddress != null && macAddress.equals(((XDevice) o).macAddress);
    }

    @Override
    public int hashCode() {
        return macAddress == null ? 0 : macAddress.hashCode();
    }

    @Override
    public String toString() {
        return "XDevice{mac=" + macAddress + ", deviceId=" + deviceId + ", productId=" + productId
                + ", address=" + address + ":" + port + "}";
    }
}
