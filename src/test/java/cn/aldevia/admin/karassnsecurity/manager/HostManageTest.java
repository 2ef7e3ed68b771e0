package cn.aldevia.admin.karassnsecurity.manager;

import static org.junit.Assert.assertEquals;

import cn.aldevia.admin.karassnsecurity.bean.Host;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostManageTest {

    @Test
    public void addedHostComesBackWhenTheStaticStateLoadsAgain() throws Exception {
        Host host = new Host(XlinkAgent.JsonToDevice(new JSONObject(
                "{\"device\":{\"macAddress\":\"ACCF23000009\",\"deviceID\":42,\"productID\":\"p1\",\"accesskey\":7}}")));
        host.setName("Home");
        HostManage.getInstance().addHost(host);

        // A second copy of the class, so its static block reads the stored hosts again.
        Class<?> reloaded = new ClassLoader(HostManage.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(HostManage.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass(HostManage.class.getName());
        Object manage = reloaded.getMethod("getInstance").invoke(null);
        Host back = (Host) reloaded.getMethod("getHostByDeviceId", int.class).invoke(manage, 42);
        assertEquals("Home", back.getName());
        assertEquals("ACCF23000009", back.getMacAddress());
        assertEquals("p1", back.getXDevice().getProductId());
    }

    @Test
    public void hostsOfOneDeviceAreOneKey() throws Exception {
        XDevice device = XlinkAgent.JsonToDevice(new JSONObject("{\"device\":{\"macAddress\":\"ACCF23000010\",\"deviceID\":43,\"productID\":\"p1\"}}"));
        assertEquals(1, new HashSet<>(Arrays.asList(new Host(device), new Host(device))).size());
    }
}
