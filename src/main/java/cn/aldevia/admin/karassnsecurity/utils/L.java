/*
 * Gates Android logging behind one static switch that starts off, so nothing is logged until
 * setEnabled(true) is called. The two-argument methods take the caller's tag and drop the call
 * when the tag or message is null. The one-argument methods use the fixed DEBUG tag and check only
 * the switch.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.util.Log;

public class L {
    private static String tag = "DEBUG";
    //是否允许输出log
    private static boolean enabled = false;

    /**
     * Static, so one call affects logging for every caller in the process.
     */
    public static void setEnabled(boolean enabled) {
        L.enabled = enabled;
    }

    /*------------------可以直接添加Tag-----------------------*/
    public static void logInfo(String tag, String msg) {
        if (!enabled || tag == null || msg == null) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (!enabled || tag == null || msg == null) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (!enabled || tag == null || msg == null) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (!enabled || tag == null || msg == null) {
            return;
        }
        Log.v(tag, msg);
    }

    /*---------------使用本地默认Tag---------------------*/
    public static void logInfo(String msg) {
        // Unlike the tagged variants, there is no null check here; the message goes to Log as
        // given.
        if (enabled)
            Log.i(tag, msg);
    }

    public static void logDebug(String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    public static void logError(String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    public static void logVerbose(String msg) {
        if (enabled)
            Log.v(tag, msg);
    }
}
