/*
 * Reads and writes single values in the app-wide preferences held in MyApp.preferences, which must
 * be set before any call. Every write opens an editor and commits it synchronously. The value is
 * therefore on disk when the method returns, and the calling thread waits for that.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.content.SharedPreferences;

import cn.aldevia.admin.karassnsecurity.MyApp;

/**
 * SharedPreferences 读写工具类
 */
public class SharedPreferencesUtil {

    public static void putString(String key, String value) {
        SharedPreferences.Editor e = MyApp.preferences.edit();
        e.putString(key, value);
        e.commit();
    }

    public static void putInteger(String key, Integer value) {
        SharedPreferences.Editor e = MyApp.preferences.edit();
        // Unboxing the Integer means a null value throws here before anything is stored.
        e.putInt(key, value);
        e.commit();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor e = MyApp.preferences.edit();
        e.putLong(key, value);
        e.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor e = MyApp.preferences.edit();
        e.putInt(key, value);
        e.commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor e = MyApp.preferences.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static String getString(String key, String defValue) {
        return MyApp.preferences.getString(key, defValue);
    }

    /**
     * A missing key and a stored empty string both give "", never null.
     */
    public static String getStringOrEmpty(String key) {
        String defValue = "";
        String value = MyApp.preferences.getString(key, defValue);
        if (defValue.equals(value)) {
            return "";
        }
        return value;
    }

    /**
     * Returns 0 when the key is missing; reading a key that was stored with another type throws
     * ClassCastException.
     */
    public static Integer getInt(String key) {
        return MyApp.preferences.getInt(key, 0);
    }

    public static Integer getInt(String key, int defValue) {
        return MyApp.preferences.getInt(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return MyApp.preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return MyApp.preferences.getBoolean(key, defValue);
    }

    public static long getLong(String key) {
        return MyApp.preferences.getLong(key, 0);
    }

    public static boolean clearAll() {
        // Removes every key in this preferences file and returns whether the commit succeeded.
        return MyApp.preferences.edit().clear().commit();
    }

    public static void remove(String key) {
        MyApp.preferences.edit().remove(key).commit();
    }
}
