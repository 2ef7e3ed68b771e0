/*
 * Keeps Host objects keyed by MAC address in a static map, filled once in a static initializer by
 * parsing the JSON strings stored through XTGlobals. Most changes are written back by serializing
 * the host to JSON under its MAC, and removals are mirrored in XlinkAgent and XTGlobals. A current
 * MAC is persisted in shared preferences, while the selected MAC lives only in memory.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import android.util.Log;

import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.utils.XTGlobals;

import com.google.gson.Gson;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostManage {

    private static HostManage instance;

    public static HostManage getInstance() {
        if (instance == null)
            instance = new HostManage();
        return instance;
    }

    private HostManage() {
    }

    private static ConcurrentHashMap<String, Host> hosts = new ConcurrentHashMap<String, Host>();
    private static final String TAG = "HostManage";
    private static final String CURRENT_MAC_KEY = "currentMac";
    private static String currentMac = "";
    private String selectedMac = "";

    static {
        // Runs once when the class is first used: reads the stored current MAC, then turns every
        // stored JSON value into a Host and skips any whose XDevice reports a null MAC.
        currentMac = SharedPreferencesUtil.getStringOrEmpty(CURRENT_MAC_KEY);
        for (Map.Entry<String, String> entry : XTGlobals.getAll().entrySet()) {
            Gson gson = new Gson();
            Host host = gson.fromJson(entry.getValue(), Host.class);
            Log.e(TAG, "get Host :" + host);
            if (host.getXDevice().getMacAddress() != null)
                hosts.put(host.getXDevice().getMacAddress(), host);
        }
    }

    public boolean hasHosts() {
        return hosts.size() != 0;
    }

    public int getHostCount() {
        return hosts.size();
    }


    private static final ArrayList<Host> hostList = new ArrayList<Host>();

    /**
     * Like DeviceManage.getAllDevices, this refills and returns one shared list, so earlier
     * results change on each call.
     */
    public synchronized ArrayList<Host> getAllHosts() {
        hostList.clear();
        for (Map.Entry<String, Host> entry : hosts.entrySet()) {
            hostList.add(entry.getValue());
        }
        return hostList;
    }


    /**
     * Does nothing for an unknown MAC; otherwise the new password is persisted through updateHost.
     */
    public void setPassword(String mac, String password) {
        Host host = hosts.get(mac);
        if (host != null) {
            host.setPassword(password);
            updateHost(host);
        }
    }

    public Host getHost(XDevice xDevice) {
        return hosts.get(xDevice.getMacAddress());
    }

    /**
     * Linear scan that returns the first host whose XDevice has this ID, or null.
     */
    public Host getHostByDeviceId(int deviceId) {
        for (Host host : hosts.values()) {
            if (host.getXDevice().getDeviceId() == deviceId)
                return host;
        }
        return null;
    }

    /**
     * Besides writing this host's JSON under its MAC, also stores whatever the current MAC is,
     * which need not be this host's.
     */
    public void saveHost(Host host) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(host);
        // The serialized host carries the password, so only the MAC is logged
        Log.e(TAG, "save host:" + host.getMacAddress());
        XTGlobals.setProperty(host.getMacAddress(), jsonStr);
        saveCurrentMac();
    }

    private void saveCurrentMac() {
        SharedPreferencesUtil.putString(CURRENT_MAC_KEY, currentMac);
    }

    public synchronized void clearAll() {
        // The hosts are listed before the map is cleared so each stored entry can still be found
        // by MAC; currentMac is left unchanged.
        for (Host host : getAllHosts()) {
            XTGlobals.remove(host.getMacAddress());
        }
        hosts.clear();
        XlinkAgent.getInstance().removeAllDevice();
    }

    public void addHost(Host host) {
        hosts.put(host.getMacAddress(), host);
        saveHost(host);
    }

    /**
     * An existing host keeps its other fields, such as the password, and only gets the new
     * XDevice; an unknown MAC gets a new Host wrapping it. Both paths persist.
     */
    public void addOrUpdateHost(XDevice xDevice) {
        Host host = hosts.get(xDevice.getMacAddress());
        if (host != null) {
            host.setxDevice(xDevice);
            hosts.put(xDevice.getMacAddress(), host);
            saveHost(host);
        } else {
            host = new Host(xDevice);
            hosts.put(xDevice.getMacAddress(), host);
            saveHost(host);
        }
    }

    private void updateHost(Host host) {
        hosts.remove(host.getMacAddress());
        hosts.put(host.getMacAddress(), host);
        saveHost(host);
    }

    /**
     * Unlike updateHost, this changes only the map and writes nothing to storage.
     */
    public void replaceHost(Host host) {
        hosts.remove(host.getMacAddress());
        hosts.put(host.getMacAddress(), host);
    }

    /**
     * A device whose MAC has no host is ignored.
     */
    public void updateHostDevice(XDevice xDevice) {
        Host host = hosts.get(xDevice.getMacAddress());
        if (host != null) {
            host.setxDevice(xDevice);
            updateHost(host);
        }
    }

    /**
     * Clears the stored current MAC, but the in-memory currentMac keeps its value until
     * setCurrentMac is called.
     */
    public void removeHost(XDevice xDevice) {
        removeHost(xDevice.getMacAddress());
        SharedPreferencesUtil.putString(CURRENT_MAC_KEY, "");
    }

    public void removeHost(String mac) {
        hosts.remove(mac);
        XlinkAgent.getInstance().removeDevice(mac);
        XTGlobals.remove(mac);
    }

    public Host getHost(String mac) {
        return hosts.get(mac);
    }

    public String getCurrentMac() {
        return currentMac;
    }

    public void setCurrentMac(String mac) {
        currentMac = mac;
        saveCurrentMac();
    }

    /**
     * Neither value is persisted here; currentMac reaches storage on the next saveHost or
     * setCurrentMac.
     */
    public void setSelectedHost(final Host host) {
        selectedMac = host.getMacAddress();
        currentMac = host.getMacAddress();
    }

    public Host getSelectedHost() {
        // An empty selectedMac means nothing is selected; the result is also null if that host was
        // removed since.
        return "".equals(selectedMac) ? null : hosts.get(selectedMac);
    }
}
