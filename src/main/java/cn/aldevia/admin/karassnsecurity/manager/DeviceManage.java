/*
 * Keeps an in-memory cache of Device objects keyed by device ID, reached through a lazily created
 * singleton whose map and list are static and so shared by every instance. Devices enter through
 * addDevice, updateDevice or replaceDevice and are read back by ID, by type or as a whole list.
 * The loaded flag is reset by clear, and pendingIds holds IDs that addDevice removes once their
 * device arrives.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import cn.aldevia.admin.karassnsecurity.bean.Device;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManage {

    private static DeviceManage instance;

    public static DeviceManage getInstance() {
        if (instance == null)
            instance = new DeviceManage();
        return instance;
    }

    protected DeviceManage() {
    }

    /**
     * Keyed by Device.getDeviceID(), so a second device with the same ID replaces the first.
     */
    public static ConcurrentHashMap<Integer, Device> devices = new ConcurrentHashMap<Integer, Device>();

    public static final ArrayList<Device> deviceList = new ArrayList<Device>();

    public boolean loaded;

    // IDs still waiting for their device to be added
    public ArrayList<Integer> pendingIds=new ArrayList<>();
    private static final String TAG="DevcieManage";


    public boolean hasDevices() {
        return devices.size() != 0;
    }

    /**
     * Returns the same shared list on every call, cleared and refilled from the map, so a list a
     * caller still holds changes on the next call; its order follows the map's iteration.
     */
    public synchronized ArrayList<Device> getAllDevices() {
        deviceList.clear();
        for (Map.Entry<Integer, Device> entry : devices.entrySet()) {
            deviceList.add(entry.getValue());
        }
        return deviceList;
    }


    /**
     * Builds a new list each call, empty when no cached device has that type.
     */
    public ArrayList<Device> getDevicesByType(int type) {
        ArrayList<Device> result = new ArrayList<Device>();
        for (Device device : devices.values()) {
            if (device.getDeviceType() == type) {
                result.add(device);
            }
        }
        return result;
    }

    public Device getDevice(int deviceId) {
        return devices.get(deviceId);
    }


    /**
     * Only the device map and loaded flag are reset; pendingIds keeps its entries.
     */
    public synchronized void clear() {
        devices.clear();
        loaded = false;
    }

    public void addDevice(Device device) {
        devices.put(device.getDeviceID(), device);

        if(pendingIds.contains(device.getDeviceID())) {
            // Boxing the ID makes this remove(Object), deleting the matching ID; remove(int) would
            // treat the ID as a list position.
            pendingIds.remove(new Integer(device.getDeviceID()));
        }
    }

    public void updateDevice(Device device) {
        devices.remove(device.getDeviceID());
        devices.put(device.getDeviceID(), device);

    }

    public void replaceDevice(Device device){
        devices.remove(device.getDeviceID());
        devices.put(device.getDeviceID(), device);
    }

    public void removeDevice(int deviceId) {
        devices.remove(deviceId);
    }

    /**
     * Drops the cached devices after the host list changed, so they are loaded again.
     */
    public void refreshDevices() {
        clear();
    }


}
