/* Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: the agent's events. */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface XlinkNetListener {
    void onRecvPipeData(XDevice xDevice, byte flags, byte[] data);

    void onRecvPipeSyncData(XDevice xDevice, byte flags, byte[] data);

    void onDeviceStateChanged(XDevice xDevice, int state);
}
