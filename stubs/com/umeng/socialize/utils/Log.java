/* Stand-in for the Umeng social sign-in SDK: its debug log. */
package com.umeng.socialize.utils;

public class Log {
    public static void c(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
