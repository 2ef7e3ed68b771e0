/* Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: result of connectDevice. */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
    /** 0 = connected, 102 = wrong access key. */
    void onConnectDevice(XDevice xDevice, int result);
}
