/*
 * Stand-in for the HiFlying SmartLink SDK (com.hiflying.smartlink), which is not served. It hands
 * the SSID and password to the module for real: the UTF-8 datagram "LINK\n<ssid>\n<password>" is
 * sent once a second to the provisioning address (system properties smartlink.host, default
 * 127.0.0.1, and smartlink.port, default the xlink.scan.port setting, 15987) until a module answers
 * "LINKED\n<mac>", which is reported with the address it came from. After 60 s without an answer
 * onTimeOut is called.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class MulticastSmartLinker {

    private static final long TIMEOUT_MS = 60 * 1000L;
    private static MulticastSmartLinker instance;
    private volatile OnSmartLinkListener listener;
    private volatile Thread worker;

    public static MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public void start(Context context, String password, String... ssid) throws Exception {
        stop();
        final InetAddress address = InetAddress.getByName(System.getProperty("smartlink.host", "127.0.0.1"));
        final int port = Integer.getInteger("smartlink.port", Integer.getInteger("xlink.scan.port", 15987));
        final byte[] data = ("LINK\n" + ssid[0] + "\n" + password).getBytes(StandardCharsets.UTF_8);
        final DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(1000);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + TIMEOUT_MS;
                byte[] buf = new byte[256];
                try {
                    while (worker == Thread.currentThread() && System.currentTimeMillis() < end) {
                        socket.send(new DatagramPacket(data, data.length, address, port));
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        String[] lines = new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8).split("\n");
                        OnSmartLinkListener l = listener;
                        if (lines.length == 2 && "LINKED".equals(lines[0]) && l != null) {
                            l.onLinked(new SmartLinkedModule(lines[1], reply.getAddress().getHostAddress()));
                            l.onCompleted();
                            return;
                        }
                    }
                    OnSmartLinkListener l = listener;
                    if (worker == Thread.currentThread() && l != null) {
                        l.onTimeOut();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
            }
        }, "smartlink");
        worker.setDaemon(true);
        worker.start();
    }

    public void stop() {
        worker = null;
    }
}
