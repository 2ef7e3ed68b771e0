/*
 * Wraps one XDevice from the xlink SDK with app-side data: a display name, password, state, access
 * key and HostInfo. Identity comes entirely from the wrapped XDevice, so equals and hashCode
 * delegate to it and a Host can be matched directly against a bare XDevice. setState ties the
 * object to the rest of the app by broadcasting changes for the host whose MAC matches
 * HostManage's current MAC.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;

import io.xlink.wifi.sdk.XDevice;

import java.io.Serializable;

public class Host implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private XDevice xDevice;
    private String password;
    /**
     * -1 until setState is called.
     */
    private int state = -1;
    private HostInfo hostInfo;
    private int accessKey;

    /**
     * name is copied from the device once, and later changes to the XDevice's name do not update
     * it. A null xDevice throws NullPointerException.
     */
    public Host(XDevice xDevice) {
        this.xDevice = xDevice;
        this.name = xDevice.getDeviceName();
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only states 0 and -1 are broadcast, and only for the current host; any other value is stored
     * without a broadcast. The broadcast goes out before this.state is assigned.
     */
    public void setState(int state) {
        if (state == 0 && getMacAddress().equals(HostManage.getInstance().getCurrentMac())) {
            MyApp.getInstance().sendDeviceStateBroadcast(getMacAddress(), state);
        } else if (state == -1 && getMacAddress().equals(HostManage.getInstance().getCurrentMac())) {
            MyApp.getInstance().sendDeviceStateBroadcast(getMacAddress(), state);
        }
        this.state = state;

    }

    public String getPassword() {
        return password;
    }

    public int getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(int accessKey) {
        this.accessKey = accessKey;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMacAddress() {
        return this.xDevice.getMacAddress();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Host) {
            return this.xDevice.equals(((Host) o).getXDevice());
        } else if (o instanceof XDevice) {
            return this.xDevice.equals(o);
        } else
            return super.equals(o);
    }

    @Override
    public int hashCode() {
        return xDevice.hashCode();
    }

    public XDevice getXDevice() {
        return xDevice;
    }

    /**
     * hashCode follows xDevice, so replacing it while this Host sits in a hash-based collection
     * leaves the Host filed under its old hash.
     */
    public void setxDevice(XDevice xDevice) {
        this.xDevice = xDevice;
    }

    /**
     * Any connect state other than -2 counts as online.
     */
    public boolean isOnline() {
        return xDevice.getDevcieConnectStates() != -2;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(HostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }

    @Override
    public String toString() {
        return "Host{" +
                "name='" + name + '\'' +
                ", xDevice=" + xDevice +
                ", password='" + password + '\'' +
                ", state=" + state +
                ", hostInfo=" + hostInfo +
                ", accessKey=" + accessKey +
                '}';
    }
}
