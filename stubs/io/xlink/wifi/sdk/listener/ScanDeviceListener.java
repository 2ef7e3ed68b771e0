/* Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: a device found by a scan. */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {
    void onGotDeviceByScan(XDevice device);
}
