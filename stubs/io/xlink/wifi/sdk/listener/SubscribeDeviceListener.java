/* Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: result of subscribeDevice. */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SubscribeDeviceListener {
    /** 0 = subscribed, otherwise the server's error code (-1 when it could not be reached). */
    void onSubscribeDevice(XDevice device, int status);
}
