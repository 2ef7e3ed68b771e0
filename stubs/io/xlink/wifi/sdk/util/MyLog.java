/* Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served: its log helper. */
package io.xlink.wifi.sdk.util;

import android.util.Log;

public class MyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
