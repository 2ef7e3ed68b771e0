/*
 * Stand-in for the alarm host (a device, not served): listens on UDP at its address (loopback unless
 * one is given) and the xlink.scan.port setting (15987), and speaks the XLink stand-in's wire format
 * (see XlinkAgent).
 * It answers a scan for its product id, keeps the access key set on it, takes connects with that
 * key, and answers each frame the app's KCmdManage builds with the frame ReceivePacketManage
 * decodes: 0x85/0x87 store what they carry (general result 0x01), 0x84/0x86/0x88 answer from what is
 * stored, 0x89 operates (0x09), 0x8C answers from its event log (0x0C). A reply payload starts with
 * the request's message id. It also answers a SmartLink "LINK\n<ssid>\n<password>" datagram with
 * "LINKED\n<mac>" and keeps the Wi-Fi settings it was given.
 * After an enter-coding operation it pairs the next remote or detector whose button is pressed
 * (pressDevice) and reports the result as the host does, or reports a time-out after the
 * alarmhost.coding.ms setting (30000) without a press.
 * While it runs it keeps its link to the device cloud (the alarmhost.cloud.url setting,
 * http://127.0.0.1:18080): POST /v2/device/{deviceId}/online {"product_id", "mac", "online"} when
 * it starts and stops, and POST /v2/device/{deviceId}/event {"data": "CCCC,EEEE,yyMMddHHmmss"} for
 * each event; a cloud that cannot be reached is left out.
 * Test API: start(), stop(), raiseEvent(channel, event), pressDevice(remote, address), wifi().
 */
package alarmhost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmHostStandIn {

    private static final byte SCAN = 1, SET_KEY = 2, CONNECT = 3, PIPE = 4, PROBE = 5;
    private static final byte ACK = (byte) 0x80, FOUND = (byte) 0x81, PIPE_DATA = (byte) 0x82, SYNC_DATA = (byte) 0x83, BYE = (byte) 0x84;
    /** Value length of each parameter tag of 0x84/0x85/0x86 (1 arm state, 5 Wi-Fi level, 6 arm time, ...). */
    private static final Map<Integer, Integer> PARAM_LENGTH = new HashMap<>();
    /** Value length of each field tag of the 0x87/0x88 records, by record type: 3 timer, 4 remote, 5 detector. */
    private static final int[][] FIELD_LENGTH = {null, null, null, {0, 1, 2, 2, 1}, {0, 2, 1, 16}, {0, 3, 1, 2, 16}};

    static {
        int[] tags = {0x01, 0x05, 0x06, 0x13, 0x14, 0x15, 0x16, 0x17, 0x22, 0x24, 0x27, 0x28};
        int[] lengths = {1, 1, 6, 1, 4, 1, 1, 1, 1, 1, 2, 2};
        for (int i = 0; i < tags.length; i++) PARAM_LENGTH.put(tags[i], lengths[i]);
    }

    private final String productId;
    private final String mac;
    private final int deviceId;
    private final String address;
    private final int port;
    private int accessKey = -1;
    private DatagramSocket socket;
    /** The apps connected with the right key. */
    private final Set<SocketAddress> sessions = ConcurrentHashMap.newKeySet();
    private final Map<Integer, byte[]> params = new HashMap<>();
    /** Records by type << 8 | index, each its fields by tag. */
    private final Map<Integer, Map<Integer, byte[]>> records = new HashMap<>();
    /** Events, newest first: channel, event, time. */
    private final LinkedList<String[]> log = new LinkedList<>();
    private boolean alarmOn;
    /** The Wi-Fi settings of the last SmartLink datagram: ssid, password. */
    private String[] wifi;
    /** 0 when not coding, else the code type its result will carry: 0x18 remote, 0x19 detector. */
    private int codingType;
    private int codingSlot;
    /** The app that started coding, its enter-coding frame and the coding round a time-out belongs to. */
    private SocketAddress codingApp;
    private byte[] codingFrame;
    private int codingRound;
    /** The app whose frame is being answered. */
    private SocketAddress sender;
    /** Access-key requests received; while keysIgnored they get no answer, as from a busy host. */
    private int keyRequests;
    private boolean keysIgnored;

    public AlarmHostStandIn(String productId, String mac, int deviceId) {
        this(productId, mac, deviceId, InetAddress.getLoopbackAddress().getHostAddress());
    }

    /** A host at another address, such as 127.0.0.2, to be named in the xlink.scan.host list. */
    public AlarmHostStandIn(String productId, String mac, int deviceId, String address) {
        this.productId = productId;
        this.mac = mac;
        this.deviceId = deviceId;
        this.address = address;
        this.port = Integer.getInteger("xlink.scan.port", 15987);
        params.put(5, new byte[]{1});
    }

    public synchronized void start() throws IOException {
        final DatagramSocket s = new DatagramSocket(null);
        // The socket of a stop() just before is released only once its thread leaves receive.
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        socket = s;
        online(true);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                        handle(Arrays.copyOf(buf, packet.getLength()), packet.getSocketAddress());
                    } catch (IOException | RuntimeException e) {
                        // closed by stop(), or a datagram that is not ours
                    }
                }
            }
        }, "alarm-host");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        for (SocketAddress app : sessions) send(BYE, 0, new byte[0], app);
        sessions.clear();
        socket.close();
        online(false);
    }

    private void online(boolean online) {
        cloud("online", "{\"product_id\":\"" + productId + "\",\"mac\":\"" + mac + "\",\"online\":" + online + "}");
    }

    /** Posts the JSON body to the device cloud's /v2/device/{deviceId}/{path}. */
    private void cloud(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("alarmhost.cloud.url", "http://127.0.0.1:18080")
                    + "/v2/device/" + deviceId + "/" + path).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            // no cloud: the host works on the local network alone
        }
    }

    /** The Wi-Fi settings the last SmartLink datagram gave: ssid, password; null before one came. */
    public synchronized String[] wifi() {
        return wifi;
    }

    /** Leaves the app's access-key requests unanswered from now on. */
    public synchronized void ignoreKeyRequests() {
        keysIgnored = true;
    }

    /** How many access-key requests came. */
    public synchronized int keyRequests() {
        return keyRequests;
    }

    /** Logs the event and pushes "CCCC,EEEE,yyMMddHHmmss" to the connected apps and the cloud. */
    public synchronized void raiseEvent(String channel, String event) {
        String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        log.addFirst(new String[]{channel, event, time});
        String text = channel + "," + event + "," + time;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (SocketAddress app : sessions) send(SYNC_DATA, 0, bytes, app);
        cloud("event", "{\"data\":\"" + text + "\"}");
    }

    private synchronized void handle(byte[] data, SocketAddress from) throws IOException {
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("LINK\n")) {
            wifi = text.substring(5).split("\n", 2);
            byte[] linked = ("LINKED\n" + mac).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(linked, linked.length, from));
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        byte kind = in.readByte();
        int id = in.readInt();
        if (kind == SCAN) {
            if (productId.equals(in.readUTF())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(productId);
                out.writeUTF(mac);
                out.writeInt(deviceId);
                out.writeBoolean(accessKey >= 0);
                send(FOUND, 0, bytes.toByteArray(), from);
            }
        } else if (kind == SET_KEY) {
            keyRequests++;
            if (keysIgnored) return;
            int key = in.readInt();
            boolean ok = accessKey < 0 || accessKey == key;
            if (ok) accessKey = key;
            ack(id, ok ? 0 : 1, from);
        } else if (kind == CONNECT) {
            if (accessKey >= 0 && in.readInt() == accessKey) {
                sessions.add(from);
                ack(id, 0, from);
            } else {
                sessions.remove(from);
                ack(id, 102, from);
            }
        } else if (kind == PROBE) {
            ack(id, sessions.contains(from) ? 0 : -1, from);
        } else if (kind == PIPE) {
            if (!sessions.contains(from)) {
                ack(id, 5, from);
                return;
            }
            ack(id, 0, from);
            sender = from;
            byte[] reply = answer(Arrays.copyOfRange(data, 5, data.length));
            if (reply != null) send(PIPE_DATA, 0, reply, from);
        }
    }

    private void ack(int id, int code, SocketAddress to) {
        send(ACK, id, new byte[]{(byte) (code >> 24), (byte) (code >> 16), (byte) (code >> 8), (byte) code}, to);
    }

    private void send(byte kind, int id, byte[] body, SocketAddress to) {
        byte[] d = new byte[5 + body.length];
        d[0] = kind;
        d[1] = (byte) (id >> 24);
        d[2] = (byte) (id >> 16);
        d[3] = (byte) (id >> 8);
        d[4] = (byte) id;
        System.arraycopy(body, 0, d, 5, body.length);
        try {
            socket.send(new DatagramPacket(d, d.length, to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply frame to a KCmdManage frame, or null for a frame that is broken or of an unknown
     * type. Layout both ways: 0x7e, type, payload length N, device id (6), message id, 0, 0,
     * payload, 8-bit sum of the bytes from type to payload end, 0x7e; 0x7e and 0x7d between the
     * flags are sent as 0x7d 0x02 and 0x7d 0x01.
     */
    private byte[] answer(byte[] escaped) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int i = 0; i < escaped.length; i++) {
            if (escaped[i] == 0x7d && i + 2 < escaped.length && (escaped[i + 1] == 1 || escaped[i + 1] == 2)) {
                raw.write(escaped[++i] == 2 ? 0x7e : 0x7d);
            } else {
                raw.write(escaped[i]);
            }
        }
        byte[] f = raw.toByteArray();
        if (f.length < 14 || f[0] != 0x7e || f.length != 14 + (f[2] & 0xff) || f[f.length - 1] != 0x7e) return null;
        byte sum = 0;
        for (int i = 1; i < f.length - 2; i++) sum += f[i];
        if (sum != f[f.length - 2]) return null;
        int type = f[1] & 0xff;
        byte[] p = Arrays.copyOfRange(f, 12, f.length - 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(f[9]);
        int command;
        try {
            switch (type) {
                case 0x84:
                case 0x86:
                    command = type & 0x7f;
                    queryParams(p, out);
                    break;
                case 0x85:
                case 0x87:
                    command = 0x01;
                    out.write(type);
                    out.write(type == 0x85 ? setParams(p) : setRecords(p));
                    break;
                case 0x88:
                    command = 0x08;
                    queryRecords(p, out);
                    break;
                case 0x89:
                    command = 0x09;
                    operate(p, f, out);
                    break;
                case 0x8c:
                    command = 0x0c;
                    history(p, out);
                    break;
                default:
                    return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return frame(command, f, out.toByteArray());
    }

    private static byte[] frame(int command, byte[] request, byte[] payload) {
        byte[] f = new byte[14 + payload.length];
        f[0] = 0x7e;
        f[1] = (byte) command;
        f[2] = (byte) payload.length;
        System.arraycopy(request, 3, f, 3, 9);
        System.arraycopy(payload, 0, f, 12, payload.length);
        for (int i = 1; i < f.length - 2; i++) f[f.length - 2] += f[i];
        f[f.length - 1] = 0x7e;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7e);
        for (int i = 1; i < f.length - 1; i++) {
            if (f[i] == 0x7e || f[i] == 0x7d) {
                out.write(0x7d);
                out.write(f[i] == 0x7e ? 2 : 1);
            } else {
                out.write(f[i]);
            }
        }
        out.write(0x7e);
        return out.toByteArray();
    }

    /** count, tag... -> count, (tag, length, value)... */
    private void queryParams(byte[] p, ByteArrayOutputStream out) {
        out.write(p[0]);
        for (int i = 1; i <= p[0]; i++) {
            int tag = p[i] & 0xff;
            byte[] value = params.containsKey(tag) ? params.get(tag) : new byte[PARAM_LENGTH.getOrDefault(tag, 0)];
            out.write(tag);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
    }

    /** count, (tag, length, value)... ; 0 = stored, 1 = the payload ends early. */
    private int setParams(byte[] p) {
        for (int i = 0, pos = 1; i < p[0]; i++) {
            int end = pos + 2 + (p[pos + 1] & 0xff);
            if (end > p.length) return 1;
            params.put(p[pos] & 0xff, Arrays.copyOfRange(p, pos + 2, end));
            pos = end;
        }
        return 0;
    }

    /** count, (type, index, (tag, length, value) for each field of the type)... ; 0 = stored, 1 = not. */
    private int setRecords(byte[] p) {
        for (int i = 0, pos = 1; i < p[0]; i++) {
            int type = p[pos];
            if (type < 3 || type > 5) return 1;
            Map<Integer, byte[]> record = records.computeIfAbsent(type << 8 | p[pos + 1] & 0xff, k -> new HashMap<>());
            pos += 2;
            for (int field = 1; field < FIELD_LENGTH[type].length; field++) {
                int end = pos + 2 + (p[pos + 1] & 0xff);
                if (end > p.length) return 1;
                record.put(p[pos] & 0xff, Arrays.copyOfRange(p, pos + 2, end));
                pos = end;
            }
        }
        return 0;
    }

    /** count, (type, index, tag for each field of the type)... -> count, (type, index, (tag, length, value)...)... */
    private void queryRecords(byte[] p, ByteArrayOutputStream out) {
        out.write(p[0]);
        for (int i = 0, pos = 1; i < p[0]; i++) {
            int type = p[pos];
            int[] lengths = FIELD_LENGTH[type];
            Map<Integer, byte[]> record = records.get(type << 8 | p[pos + 1] & 0xff);
            out.write(type);
            out.write(p[pos + 1]);
            pos += 2;
            for (int field = 1; field < lengths.length; field++, pos++) {
                int tag = p[pos] & 0xff;
                int length = tag < lengths.length ? lengths[tag] : 0;
                byte[] value = record != null && record.containsKey(tag) ? Arrays.copyOf(record.get(tag), length) : new byte[length];
                out.write(tag);
                out.write(length);
                out.write(value, 0, length);
            }
        }
    }

    /** operation, length, argument -> operation (or the code type when coding ends), result (0 = done). */
    private void operate(byte[] p, byte[] f, ByteArrayOutputStream out) {
        int op = p[0] & 0xff;
        int arg = p.length > 2 ? p[2] & 0xff : 0;
        int result = 0;
        switch (op) {
            case 0x01:
                arm(0, "1401");
                break;
            case 0x02:
                arm(2, "3441");
                break;
            case 0x03:
                arm(1, "3401");
                break;
            case 0x04:
            case 0x05:
                alarmOn = op == 0x04;
                break;
            case 0x11:
            case 0x13:
                codingType = op == 0x11 ? 0x18 : 0x19;
                codingSlot = arg;
                codingApp = sender;
                codingFrame = f;
                startCodingTimeOut(++codingRound);
                break;
            case 0x12:
            case 0x14:
                result = records.remove((op == 0x12 ? 4 : 5) << 8 | arg) != null ? 0 : 1;
                break;
            case 0x07:
                if (codingType != 0) {
                    op = codingType;
                    result = 6;
                    codingType = 0;
                }
                break;
            default:
                result = 1;
                break;
        }
        out.write(op);
        out.write(result);
    }

    /**
     * The button of a remote (2-byte address) or a detector (3-byte address) pressed near the host.
     * While coding, the host pairs it into the first free slot from the one asked for (remotes 1-8,
     * detectors 1-16) and reports (code type, 1), or reports 2 (already coded), 3 (a remote while
     * coding detectors), 4 (a detector while coding remotes) or 7 (no free slot); coding then ends.
     * Outside coding a press is ignored.
     */
    public synchronized void pressDevice(boolean remote, int address) {
        if (codingType == 0) return;
        if (remote != (codingType == 0x18)) {
            codingResult(remote ? 3 : 4);
            return;
        }
        int type = remote ? 4 : 5;
        byte[] addr = new byte[FIELD_LENGTH[type][1]];
        for (int i = 0; i < addr.length; i++) addr[i] = (byte) (address >> 8 * (addr.length - 1 - i));
        for (Map.Entry<Integer, Map<Integer, byte[]>> record : records.entrySet()) {
            if (record.getKey() >> 8 == type && Arrays.equals(addr, record.getValue().get(1))) {
                codingResult(2);
                return;
            }
        }
        int slot = codingSlot;
        while (records.containsKey(type << 8 | slot)) slot++;
        if (slot > (remote ? 8 : 16)) {
            codingResult(7);
            return;
        }
        Map<Integer, byte[]> record = new HashMap<>();
        record.put(1, addr);
        record.put(2, new byte[]{1});
        records.put(type << 8 | slot, record);
        codingResult(1);
    }

    /** Ends coding and sends (code type, result) to the app that started it, under the message id after its request's. */
    private void codingResult(int result) {
        byte[] request = codingFrame.clone();
        request[9] = (byte) (request[9] % 124 + 1);
        send(PIPE_DATA, 0, frame(0x09, request, new byte[]{request[9], (byte) codingType, (byte) result}), codingApp);
        codingType = 0;
    }

    /** Coding still on after alarmhost.coding.ms ends with a time-out (5). */
    private void startCodingTimeOut(final int round) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(Long.getLong("alarmhost.coding.ms", 30000));
            } catch (InterruptedException e) {
                return;
            }
            synchronized (AlarmHostStandIn.this) {
                if (codingType != 0 && codingRound == round && !socket.isClosed()) codingResult(5);
            }
        }, "alarm-host-coding");
        t.setDaemon(true);
        t.start();
    }

    /** Arm state 0 disarmed, 1 away, 2 home; the arm time is kept and the change logged and pushed as the host's (0000). */
    private void arm(int state, String event) {
        raiseEvent("0000", event);
        params.put(1, new byte[]{(byte) state});
        params.put(6, bcd(log.getFirst()[2]));
    }

    /** first, last (from 1 = newest) -> count, records of: number, event (2), time (6), 0, channel (2), name (16) unless channel 0000. */
    private void history(byte[] p, ByteArrayOutputStream out) {
        int first = Math.max(p[0] & 0xff, 1);
        int last = Math.min(p[1] & 0xff, log.size());
        out.write(Math.max(last - first + 1, 0));
        for (int i = first; i <= last; i++) {
            String[] event = log.get(i - 1);
            out.write(i);
            out.write(bcd(event[1]), 0, 2);
            out.write(bcd(event[2]), 0, 6);
            out.write(0);
            out.write(bcd(event[0]), 0, 2);
            if (!"0000".equals(event[0])) {
                Map<Integer, byte[]> record = records.get((event[0].startsWith("00") ? 4 : 5) << 8 | Integer.parseInt(event[0].substring(2)));
                byte[] name = record == null ? null : record.get(event[0].startsWith("00") ? 3 : 4);
                out.write(name == null ? new byte[16] : Arrays.copyOf(name, 16), 0, 16);
            }
        }
    }

    /** "3401" -> 0x34 0x01 */
    private static byte[] bcd(String digits) {
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
