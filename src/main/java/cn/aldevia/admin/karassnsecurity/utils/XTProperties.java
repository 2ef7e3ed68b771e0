/*
 * Singleton string store over its own SharedPreferences file, in which dotted key names form a
 * tree that getChildNames reads back. Every write uses commit, so it has reached storage before
 * the method returns.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.aldevia.admin.karassnsecurity.MyApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XTGlobals 的持久化存储: a SharedPreferences file of its own, so getAllProperties() returns only
 * what was stored here (HostManage reads every entry back as a host).
 */
public class XTProperties {

    private static final String PREFS_NAME = "xt_properties";
    private static XTProperties instance;
    private SharedPreferences preferences;

    private XTProperties() {
        // Needs MyApp's instance, so the first getInstance must come after MyApp.onCreate.
        preferences = MyApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static XTProperties getInstance() {
        if (instance == null) {
            instance = new XTProperties();
        }
        return instance;
    }

    public String getValue(String key) {
        // null when the key was never stored or has been removed.
        return preferences.getString(key, null);
    }

    /**
     * Full names of the keys under key, that is those starting with key + ".".
     */
    public Collection<String> getChildNames(String key) {
        List<String> names = new ArrayList<String>();
        for (String name : preferences.getAll().keySet()) {
            // Matches every depth below key: for "host", both "host.1" and "host.1.name" are
            // returned, but not "hostA".
            if (name.startsWith(key + ".")) {
                names.add(name);
            }
        }
        return names;
    }

    public Map<String, String> getAllProperties() {
        Map<String, String> properties = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Every write in this class uses putString, which is what lets each value be cast to
            // String here.
            properties.put(entry.getKey(), (String) entry.getValue());
        }
        return properties;
    }

    public Collection<String> getKeyNames() {
        return preferences.getAll().keySet();
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putAll(Map<String, String> propertyMap) {
        SharedPreferences.Editor e = preferences.edit();
        // All entries go into one editor and are saved by a single commit.
        for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
            e.putString(entry.getKey(), entry.getValue());
        }
        e.commit();
    }

    public void removeValue(String key) {
        preferences.edit().remove(key).commit();
    }
}
