/* Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: result of setDeviceAccessKey. */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDeviceAccessKeyListener {
    /** 0 = set, 1 = the device already has another key, -100 = no answer in time. */
    void onSetLocalDeviceAccessKey(XDevice device, int status, int accessKey);
}
