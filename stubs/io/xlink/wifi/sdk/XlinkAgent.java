/*
 * Stand-in for the XLink Wi-Fi SDK (io.xlink.wifi.sdk), which is not served. It talks to the hosts
 * for real over UDP and to the cloud over HTTP.
 *
 * Wire format: one datagram is one message, kind:byte id:int body (ints big-endian, strings as
 * DataOutput.writeUTF). id numbers a request; answers carry it back, other messages carry 0.
 *   agent -> host: 1 SCAN productId | 2 SET_KEY accessKey:int | 3 CONNECT accessKey:int
 *                  | 4 PIPE frame bytes (rest) | 5 PROBE
 *   host -> agent: 0x81 FOUND productId mac deviceId:int hasKey:boolean (answers SCAN)
 *                  | 0x80 ACK code:int (answers 2-5: SET_KEY 0 set / 1 another key is set;
 *                    CONNECT 0 / 102 wrong key; PIPE 0 taken / 5 not connected; PROBE 0 connected / -1 not)
 *                  | 0x82 PIPE_DATA frame bytes (rest) | 0x83 SYNC_DATA event text, UTF-8 (rest)
 *                  | 0x84 BYE (the host goes away)
 * SCAN goes to each address of the xlink.scan.host setting (a comma-separated list, 127.0.0.1 by
 * default) at the xlink.scan.port setting (15987), the rest to the address a host answered FOUND
 * from. PIPE and SET_KEY without an ACK in 5 s report -100.
 * Cloud: POST {base}/v2/xlink/login and {base}/v2/user/{user_id}/subscribe (JSON). While logged in,
 * the agent polls GET {base}/v2/user/{user_id}/events?since=n for the events of the user's
 * subscribed devices and hands each to onRecvPipeSyncData; an event that also came over UDP from a
 * connected host is handed on once.
 * Per-call listeners are called on the main thread, XlinkNetListeners on the agent's threads.
 * Returns: -4 agent not started, -6 device address unknown, -10 the datagram could not go out.
 */
package io.xlink.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class XlinkAgent {

    static final byte SCAN = 1, SET_KEY = 2, CONNECT = 3, PIPE = 4, PROBE = 5;
    static final byte ACK = (byte) 0x80, FOUND = (byte) 0x81, PIPE_DATA = (byte) 0x82, SYNC_DATA = (byte) 0x83, BYE = (byte) 0x84;
    private static final long TIMEOUT_MS = 5000;

    private static XlinkAgent instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<XlinkNetListener> listeners = new CopyOnWriteArrayList<>();
    /** The devices the agent can reach, by MAC. */
    private final Map<String, XDevice> devices = new ConcurrentHashMap<>();
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    /** The last events handed on, by MAC and text. */
    private final Set<String> delivered = new LinkedHashSet<>();
    private volatile DatagramSocket socket;
    private volatile ScanDeviceListener scanListener;
    private volatile String scanProductId;
    private volatile String cloudServer;
    private volatile String accessToken;
    private volatile int userId;

    /** A request waiting for its ACK. */
    private static class Pending {
        byte kind;
        XDevice device;
        Object listener;
        int value;
    }

    /** Starts the SDK anew, as a new process would: no listeners, devices or cloud login yet. */
    public static synchronized void init(Context context) {
        instance = new XlinkAgent();
    }

    public static synchronized XlinkAgent getInstance() {
        if (instance == null) {
            instance = new XlinkAgent();
        }
        return instance;
    }

    /**
     * Builds a device from {"device": {"macAddress", "deviceID", "productID", "accesskey"}}.
     */
    public static XDevice JsonToDevice(JSONObject json) throws JSONException {
        JSONObject d = json.getJSONObject("device");
        return new XDevice(d.getString("macAddress"), d.getInt("deviceID"), d.getString("productID"), d.optInt("accesskey", -1));
    }

    public void setCloudServer(String baseUrl) {
        cloudServer = baseUrl;
    }

    public void addXlinkListener(XlinkNetListener l) {
        listeners.addIfAbsent(l);
    }

    public synchronized int start() {
        if (socket == null) {
            try {
                socket = new DatagramSocket();
            } catch (IOException e) {
                return -1;
            }
            final DatagramSocket s = socket;
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(s);
                }
            }, "xlink-agent");
            receiver.setDaemon(true);
            receiver.start();
        }
        return 0;
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
            pending.clear();
            for (XDevice d : devices.values()) d.connectState = -1;
        }
    }

    public boolean isConnectedLocal() {
        return socket != null;
    }

    public boolean isConnectedOuterNet() {
        return accessToken != null;
    }

    /** Cloud login; on success isConnectedOuterNet() turns true. */
    public int login(final int appId, final String authorizeKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject[] reply = new JSONObject[1];
                try {
                    if (http("POST", "/v2/xlink/login", null, new JSONObject().put("user_id", appId).put("authorize", authorizeKey), reply) == 0) {
                        userId = appId;
                        accessToken = reply[0].getString("access_token");
                        pollEvents(accessToken, reply[0].getInt("event_seq"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return 0;
    }

    public void logout() {
        accessToken = null;
    }

    public int subscribeDevice(final XDevice xDevice, final int accessKey, final SubscribeDeviceListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    code = http("POST", "/v2/user/" + userId + "/subscribe", accessToken == null ? "" : accessToken,
                            new JSONObject().put("product_id", xDevice.getProductId()).put("device_id", xDevice.getDeviceId())
                                    .put("mac", xDevice.getMacAddress()).put("access_key", accessKey), new JSONObject[1]);
                } catch (JSONException e) {
                    code = -1;
                }
                final int result = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSubscribeDevice(xDevice, result);
                    }
                });
            }
        }).start();
        return 0;
    }

    /** Until this login ends or a new agent takes over, hands on the cloud's events from since on. */
    private void pollEvents(final String token, final int since) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject[] reply = new JSONObject[1];
                for (int next = since; token.equals(accessToken) && instance == XlinkAgent.this; ) {
                    if (http("GET", "/v2/user/" + userId + "/events?since=" + next, token, null, reply) == 0) {
                        try {
                            JSONArray events = reply[0].getJSONArray("events");
                            for (int i = 0; i < events.length(); i++) {
                                JSONObject e = events.getJSONObject(i);
                                XDevice device = devices.get(e.getString("mac"));
                                if (device == null) {
                                    device = new XDevice(e.getString("mac"), e.getInt("device_id"), e.getString("product_id"), -1);
                                }
                                syncData(device, e.getString("data").getBytes(StandardCharsets.UTF_8));
                            }
                            next = reply[0].getInt("next");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "xlink-cloud-events");
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * Asks the scan addresses for devices of productId; each answer goes to listener. A null
     * listener ends the scan.
     */
    public int scanDeviceByProductId(String productId, ScanDeviceListener listener) {
        if (socket == null) return -4;
        scanListener = listener;
        scanProductId = productId;
        return listener == null ? 0 : sendScan(productId);
    }

    /** Makes the device known; one whose address is unknown is looked for with a scan. */
    public int initDevice(XDevice xDevice) {
        XDevice known = known(xDevice);
        if (known.address == null && socket != null) {
            return sendScan(known.getProductId());
        }
        return 0;
    }

    public void removeDevice(String mac) {
        devices.remove(mac);
    }

    public void removeAllDevice() {
        devices.clear();
    }

    /** Returns the message id that the listener's result carries. */
    public int sendPipeData(XDevice xDevice, byte[] data, SendPipeListener listener) {
        return request(PIPE, xDevice, listener, 0, data);
    }

    public int connectDevice(XDevice xDevice, int accessKey, ConnectDeviceListener listener) {
        return request(CONNECT, xDevice, listener, accessKey, null);
    }

    public int sendProbe(XDevice xDevice) {
        return request(PROBE, xDevice, null, 0, null);
    }

    public int setDeviceAccessKey(XDevice xDevice, int accessKey, SetDeviceAccessKeyListener listener) {
        return request(SET_KEY, xDevice, listener, accessKey, null);
    }

    /** The agent's entry for the device; the one given takes its place when it knows an address the entry lacks. */
    private XDevice known(XDevice xDevice) {
        XDevice known = devices.get(xDevice.getMacAddress());
        if (known == null || known.address == null && xDevice.address != null) {
            devices.put(xDevice.getMacAddress(), xDevice);
            known = xDevice;
        }
        return known;
    }

    private int sendScan(String productId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(SCAN);
            out.writeInt(0);
            out.writeUTF(productId);
            for (String host : System.getProperty("xlink.scan.host", "127.0.0.1").split(",")) {
                socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(),
                        InetAddress.getByName(host.trim()), Integer.getInteger("xlink.scan.port", 15987)));
            }
            return 0;
        } catch (Exception e) {
            return -10;
        }
    }

    private int request(byte kind, XDevice xDevice, Object listener, int value, byte[] data) {
        DatagramSocket s = socket;
        if (s == null) return -4;
        XDevice known = known(xDevice);
        if (known.address == null) return -6;
        final int id = nextId.incrementAndGet() & 0x7fffffff;
        Pending p = new Pending();
        p.kind = kind;
        p.device = xDevice;
        p.listener = listener;
        p.value = value;
        pending.put(id, p);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(kind);
            out.writeInt(id);
            if (data != null) {
                out.write(data);
            } else if (kind != PROBE) {
                out.writeInt(value);
            }
            s.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getByName(known.address), known.port));
        } catch (IOException e) {
            pending.remove(id);
            return -10;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Pending p = pending.remove(id);
                if (p != null) answer(p, id, -100);
            }
        }, TIMEOUT_MS);
        return id;
    }

    /** Reports a request's result: to its listener on the main thread, state changes to the agent's listeners. */
    private void answer(final Pending p, final int id, final int code) {
        XDevice known = devices.get(p.device.getMacAddress());
        if (code != -100 && (p.kind == CONNECT || p.kind == PROBE)) {
            int state = code == 0 ? 0 : -1;
            p.device.connectState = state;
            if (known != null) known.connectState = state;
            for (XlinkNetListener l : listeners) l.onDeviceStateChanged(p.device, state);
        }
        if (code == 0 && p.kind == SET_KEY && known != null) {
            known.accessKey = p.value;
        }
        if (p.listener == null || p.kind == CONNECT && code == -100) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (p.kind == PIPE) {
                    ((SendPipeListener) p.listener).onSendLocalPipeData(p.device, code, id);
                } else if (p.kind == CONNECT) {
                    ((ConnectDeviceListener) p.listener).onConnectDevice(p.device, code);
                } else {
                    ((SetDeviceAccessKeyListener) p.listener).onSetLocalDeviceAccessKey(p.device, code, p.value);
                }
            }
        });
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, packet.getLength()));
                byte kind = in.readByte();
                int id = in.readInt();
                if (kind == FOUND) {
                    found(in.readUTF(), in.readUTF(), in.readInt(), in.readBoolean(), packet);
                    continue;
                }
                if (kind == ACK) {
                    Pending p = pending.remove(id);
                    if (p != null) answer(p, id, in.readInt());
                    continue;
                }
                XDevice from = null;
                for (XDevice d : devices.values()) {
                    if (d.port == packet.getPort() && packet.getAddress().getHostAddress().equals(d.address)) from = d;
                }
                byte[] rest = new byte[in.available()];
                in.readFully(rest);
                if (from == null) {
                    continue;
                } else if (kind == PIPE_DATA) {
                    for (XlinkNetListener l : listeners) l.onRecvPipeData(from, (byte) 0, rest);
                } else if (kind == SYNC_DATA) {
                    syncData(from, rest);
                } else if (kind == BYE) {
                    from.connectState = -1;
                    for (XlinkNetListener l : listeners) l.onDeviceStateChanged(from, -1);
                }
            } catch (IOException e) {
                // closed by stop(), or a datagram that is not ours
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Hands an event on once: the copy that comes second, over UDP or from the cloud, is dropped. */
    private void syncData(XDevice device, byte[] data) {
        synchronized (delivered) {
            if (!delivered.add(device.getMacAddress() + "," + new String(data, StandardCharsets.UTF_8))) return;
            if (delivered.size() > 100) delivered.remove(delivered.iterator().next());
        }
        for (XlinkNetListener l : listeners) l.onRecvPipeSyncData(device, (byte) 0, data);
    }

    /** A scan answer: the address is learnt, and a device of the product asked for goes to the scan listener. */
    private void found(String productId, String mac, int deviceId, boolean hasKey, DatagramPacket packet) {
        XDevice known = devices.get(mac);
        // A key set through this agent is remembered; one set elsewhere is unknown here (0).
        int key = !hasKey ? -1 : known != null && known.accessKey >= 0 ? known.accessKey : 0;
        final XDevice device = new XDevice(mac, deviceId, productId, key);
        device.address = packet.getAddress().getHostAddress();
        device.port = packet.getPort();
        if (known == null) {
            devices.put(mac, device);
        } else {
            known.address = device.address;
            known.port = device.port;
        }
        final ScanDeviceListener l = scanListener;
        if (l != null && productId.equals(scanProductId)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onGotDeviceByScan(device);
                }
            });
        }
    }

    /**
     * Sends body, if any, as JSON. Returns 0 with the answer in reply[0], else the server's error
     * code, or -1 when the server could not be reached.
     */
    private int http(String method, String path, String token, JSONObject body, JSONObject[] reply) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(cloudServer + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Access-Token", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                OutputStream os = c.getOutputStream();
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            int status = c.getResponseCode();
            InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; in != null && (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
            c.disconnect();
            JSONObject json = new JSONObject(text.size() == 0 ? "{}" : text.toString("UTF-8"));
            if (status >= 200 && status < 300) {
                reply[0] = json;
                return 0;
            }
            JSONObject error = json.optJSONObject("error");
            return error != null ? error.optInt("code", status) : status;
        } catch (Exception e) {
            return -1;
        }
    }
}
