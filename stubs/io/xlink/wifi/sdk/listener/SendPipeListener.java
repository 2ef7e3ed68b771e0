/* Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: result of sendPipeData. */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SendPipeListener {
    /** 0 = the device took the data, 5 = not connected to it, -100 = no answer in time. */
    void onSendLocalPipeData(XDevice xDevice, int errorCode, int msgId);
}
