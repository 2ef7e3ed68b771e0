/*
 * Builds command frames for an alarm host, sends them and tracks which ones still await a reply.
 * Each public send method fills a WriteBuffer payload and passes it to sendPacket. sendPacket
 * wraps the payload with buildFrame (flag, type, length, device ID, new message ID, checksum,
 * flag, then escaping), sends it through a new SendTask and stores that task in replyTasks under
 * the message ID. While that entry exists, scheduleResend sends the same frame again every 2 s, up
 * to three times, and a 10 s timer then removes the entry. All timers run on one Handler, and both
 * task maps are static, so every caller of getInstance shares them.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import android.os.Handler;

import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.DeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.bean.PacketParse;
import cn.aldevia.admin.karassnsecurity.bean.TimingArm;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.Packet;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.utils.buffer.WriteBuffer;

import java.util.HashMap;
import java.util.List;

public class KCmdManage {

    /**
     * Created on the first getInstance call and reused afterwards; the Handler below is therefore
     * built on whichever thread makes that first call.
     */
    private static KCmdManage instance;
    /**
     * Tasks stored by callers through addTask, under the decimal text of an int key; sendPacket
     * never reads or writes this map.
     */
    private static final HashMap<String, SendTask> pendingTasks = new HashMap<>();
    /**
     * Holds the SendTask of each frame still awaiting a reply, keyed by its message ID as text.
     * The resend loop keeps going only while its key is present here, so removing the entry early
     * also stops further resends.
     */
    private static final HashMap<String, SendTask> replyTasks = new HashMap<>();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so every resend and
     * timeout below runs on that thread.
     */
    private Handler handler = new Handler();

    private KCmdManage() {
    }

    public static KCmdManage getInstance() {
        if (instance == null) {
            instance = new KCmdManage();
        }
        return instance;
    }

    public void addTask(int key, SendTask sendTask) {
        L.logInfo("msgId", "addTask==" + key);
        // Because the key is the decimal string of the int, a second put with the same number
        // replaces the earlier task.
        pendingTasks.put("" + key, sendTask);
    }

    public void addReplyTask(int key, SendTask sendTask) {
        replyTasks.put("" + key, sendTask);
    }

    public SendTask getTask(int key) {
        L.logInfo("shortTips", "add task" + key);
        return pendingTasks.get("" + key);
    }

    public SendTask getReplyTask(int key) {
        return replyTasks.get("" + key);
    }

    /**
     * Takes the key already as text, so callers must pass the same decimal form addTask builds,
     * for example "12" for key 12.
     */
    public void removeTaskByKey(String key) {
        pendingTasks.remove(key);
    }

    public void removeTaskById(int key) {
        L.logInfo("shortTips", "remove task" + key);
        pendingTasks.remove("" + key);
    }

    public void removeReplyTask(int key) {
        replyTasks.remove("" + key);
    }

    /**
     * Shared by all send methods. It fixes the order build, send, schedule resends, register for
     * reply, schedule the timeout.
     */
    private void sendPacket(int frameType, Host host, WriteBuffer payload, PacketListener listener) {
        final WriteBuffer wb = buildFrame(frameType, host.getXDevice().getDeviceId(), payload);
        final SendTask sendTask = new SendTask(wb, listener);
        sendTask.sendData(host);
        // Index 9 is the message ID slot in the unescaped layout: flag, type, length, six device
        // ID bytes, then the ID. Escaping can move it in wb, so it is read from the unescaped
        // frame. Everything else in this method (resend key, reply key, timeout) is keyed by it.
        final byte msgId = PacketParse.unescape(wb.toByteArray())[9];
        // Resends are scheduled before the reply task is registered. This still works because the
        // first check runs 2 s later, after addReplyTask, when both calls happen on the Handler's
        // thread.
        scheduleResend(sendTask, host, msgId);
        L.logInfo("msgId", "addResult" + msgId);
        // The byte widens to a signed int, so an ID of 0xF3 is stored under "-13". scheduleResend
        // and the timeout below receive the same byte, so all three use the same key.
        addReplyTask(msgId, sendTask);
        // After 10 s the entry is dropped whether or not a reply came. With resends at 2, 4 and 6
        // s, the loop has already finished by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.logInfo("Resend", "remove timeOut"+msgId);
                getInstance().removeReplyTask(msgId);
            }
        },10000);
    }


    /**
     * Trace with no reply removing the entry: at 2 s resend, resendCount 0→1, repost; at 4 s
     * resend, 1→2, repost; at 6 s resend, count is 2, no repost. That gives at most three resends,
     * and none once getReplyTask returns null.
     */
    private void scheduleResend(final SendTask sendTask, final Host host, final int key) {

        handler.postDelayed(new Runnable() {
            // A field of this anonymous Runnable, so each scheduled frame has its own counter
            // starting at 0.
            int resendCount;

            @Override
            public void run() {
                L.logInfo("Resend", "before" + key);
                if (getReplyTask(key) != null) {

                    L.logInfo("ResendAgain", "again" + key);
                    sendTask.sendData(host);
                    if (resendCount < 2) {
                        resendCount++;
                        handler.postDelayed(this, 2000);
                    } else {
                        handler.removeCallbacks(this);
                    }
                }
            }
        }, 2000);

    }


    /**
     * Header bytes (flag, type, length), six device-ID bytes, the message ID, two zero bytes, the
     * checksum and the closing flag add 14 bytes to the payload, hence packetLen. The length field
     * holds the payload length in one byte, counted before escaping.
     */
    private static WriteBuffer buildFrame(int frameType, int deviceId, WriteBuffer payload) {
      /*
      * 帧格式: 0x7e | 类型 | 载荷长度 | 设备ID(6) | 消息ID | 0 | 0 | 载荷 | 校验和 | 0x7e
      * */
        int packetLen = payload.length() + 14;
        WriteBuffer wb = new WriteBuffer(packetLen);
        wb.writeByte((byte) 0x7e);//Size-Flag
        wb.writeUnsignedByte(frameType);
        wb.writeUnsignedByte(payload.length());//Size-Length
        byte[] macId = new byte[6];
        byte[] id = Packet.intToBytes(deviceId);

        // The bytes from Packet.intToBytes go to the front of the six-byte field, and any bytes
        // left over stay zero. A result longer than six bytes would make arraycopy throw.
        System.arraycopy(id, 0, macId, 0, id.length);

        wb.writeBytes(macId);//Size-Device ID
        // The message ID is generated only here; sendPacket later reads it back from the frame
        // instead of calling nextMsgId again.
        wb.writeByte(XlinkUtils.nextMsgId());//Size-ID
        wb.writeUnsignedByte(0);
        wb.writeUnsignedByte(0);
        wb.writeBuffer(payload);//Payload
        // The checksum is computed before escaping, so it covers the unescaped bytes, and it can
        // itself be escaped by the loop below.
        wb.writeByte(computeChecksum(wb));//Size-Checksum

        wb.writeByte((byte) 0x7e);//Size-Flag

        // Only bytes strictly between the two flags are escaped.
        //前后两个已经做了处理
        for (int i = 1; i < wb.length() - 1; i++) {
            //查找包头包尾中间有没有出现和包头包尾一样的
            if (wb.getByte(i) == 0x7e) {
                // The loop bound calls wb.length() on every pass, so bytes added by insertByte
                // lengthen the scan; a 0x7d found in the frame gets a 0x01 inserted instead.
                wb.setByte(i, (byte) 0x7d);// 0x7e 转为 0x7d 0x02
                wb.insertByte(i, (byte) 0x02);
            } else if (wb.getByte(i) == 0x7d) {
                wb.insertByte(i, (byte) 0x01);
            }
        }

        return wb;
    }

    /*todo 这个校验其实算是单字节，是否需要弄成int*/
    private static byte computeChecksum(WriteBuffer frame) {
        // Sums signed bytes starting after the opening flag and stopping two short of
        // frame.length(). `checksum +=` narrows to byte each time, so the sum wraps: 0x7F plus
        // 0x01 gives -128.
        byte checksum = 0;
        for (int i = 1; i < frame.length() - 2; i++) {//byte有符号 超过127 变成负数
            L.logInfo("code", "wb[" + i + "]==" + frame.getByte(i));
            checksum += frame.getByte(i);
        }
        return checksum;
    }

    /**
     * Payload is a count byte, 3, followed by that many one-byte codes, sent with frame type -124.
     */
    public void sendQuerySystemStatus(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(0x03);
        wb.writeUnsignedByte(0x01);
        wb.writeUnsignedByte(0x05);
        wb.writeUnsignedByte(0x06);
        sendPacket(-124, host, wb, listener);
    }

    /**
     * sendAlarmOn and sendAlarmOff differ only in the first payload byte, 4 or 5, and share frame
     * type -119.
     */
    public void sendAlarmOn(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(0x04);
        wb.writeUnsignedByte(0x00);
        wb.writeUnsignedByte(0x00);
        sendPacket(-119, host, wb, listener);
    }

    public void sendAlarmOff(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(0x05);
        wb.writeUnsignedByte(0x00);
        wb.writeUnsignedByte(0x00);
        sendPacket(-119, host, wb, listener);
    }

    /**
     * Queries codes 0x22 and 0x15 together. These are the same two codes whose values
     * sendSetInnerAlarm writes.
     */
    public void sendQueryInnerAlarm(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(0x02);
        wb.writeUnsignedByte(0x22);//34
        wb.writeUnsignedByte(0x15);//21
        sendPacket(-122, host, wb, listener);
    }

    /**
     * Set frames (-123) start with a count, then for each parameter a code, a length and the
     * value. Here that is 2 groups: 0x22 with volume and 0x15 with duration, giving the 7-byte
     * payload.
     */
    public void sendSetInnerAlarm(Host host, int volume, int duration, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(7);
        wb.writeUnsignedByte(0x02);
        wb.writeUnsignedByte(0x22);
        wb.writeUnsignedByte(0x01);
        wb.writeUnsignedByte(volume);//Parameter1 value
        wb.writeUnsignedByte(0x15);
        wb.writeUnsignedByte(0x01);
        wb.writeUnsignedByte(duration);
        sendPacket(-123, host, wb, listener);
    }

    /**
     * A one-group form of sendSetInnerAlarm that sets only code 0x22.
     */
    public void sendSetInnerAlarmVolume(Host host, int volume, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(0x01);
        wb.writeUnsignedByte(0x22);
        wb.writeUnsignedByte(0x01);
        wb.writeUnsignedByte(volume);//Parameter value
        sendPacket(-123, host, wb, listener);
    }

    /**
     * sendArmHome, sendArmHomeOff and sendDisarm differ only in the first byte (2, 3 and 1); the
     * remaining 2, 255, 255 are the same in all three.
     */
    public void sendArmHome(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(255);
        wb.writeUnsignedByte(255);
        sendPacket(-119, host, wb, listener);
    }

    public void sendArmHomeOff(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);

        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(255);
        wb.writeUnsignedByte(255);
        sendPacket(-119, host, wb, listener);
    }

    public void sendDisarm(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(255);
        wb.writeUnsignedByte(255);
        sendPacket(-119, host, wb, listener);
    }

    /**
     * The value is inverted: passing true writes 0 under code 36, and false writes 1.
     */
    public void sendSetBackupBattery(Host host, boolean on, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(36);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(on ? 0 : 1);
        sendPacket(-123, host, wb, listener);
    }

    /**
     * Query frames (-122) carry a count and then the codes to read, here the single code 36 that
     * sendSetBackupBattery writes.
     */
    public void sendQueryBackupBattery(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(2);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(36);
        sendPacket(-122, host, wb, listener);
    }


    /**
     * Two groups: code 19 holds the on flag as 1 or 0, and code 20 holds four code bytes.
     */
    public void sendSetWireless(Host host, boolean on, byte[] code, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(10);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(19);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(on ? 1 : 0);
        wb.writeUnsignedByte(20);
        wb.writeUnsignedByte(4);
        // Only the first four bytes of code are sent. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        wb.writeByte(code[0]);
        wb.writeByte(code[1]);
        wb.writeByte(code[2]);
        wb.writeByte(code[3]);
        sendPacket(-123, host, wb, listener);
    }

    /**
     * first and last each go out as one unsigned byte; sendQueryAlarmHistoryRaw sends the same
     * request with raw signed bytes.
     */
    public void sendQueryAlarmHistory(Host host, int first, int last, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(2);
        wb.writeUnsignedByte(first);//first record
        wb.writeUnsignedByte(last);// last record
        sendPacket(-116, host, wb, listener);
    }

    /**
     * Reads codes 22 and 23 in one request, the codes that sendSetArmDelay and sendSetAlarmDelay
     * write.
     */
    public void sendQueryDelays(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(22);
        wb.writeUnsignedByte(23);

        sendPacket(-122, host, wb, listener);

    }

    /**
     * Writes only code 23; code 22 is sendSetArmDelay's.
     */
    public void sendSetAlarmDelay(Host host, int delay, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(23);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(delay);
        sendPacket(-123, host, wb, listener);
    }

    public void sendSetArmDelay(Host host, int delay, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(22);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(delay);
        sendPacket(-123, host, wb, listener);
    }

    /**
     * An out-of-range areaId returns with no frame sent and the listener never called.
     */
    public void sendEnterDetectorCoding(Host host, int areaId, PacketListener listener) {
        if (areaId < 1 || areaId > 40) return;//1-40
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(19);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(areaId);
        sendPacket(-119, host, wb, listener);
        // A further nextMsgId call registers an empty SendTask under the ID that follows the
        // frame's ID. No timeout is posted for this entry, so it stays until removeReplyTask is
        // called with that key.
        addReplyTask(XlinkUtils.nextMsgId(), new SendTask());
    }

    /**
     * If the name cannot be converted, the method only logs and returns, so the listener is never
     * called.
     */
    public void sendDetectorInfo(Host host, DetectorDeviceInfo info, PacketListener listener) {

        byte[] bytes = XlinkUtils.stringToBytes(info.getName());//send name
        if (bytes == null) {
            L.logInfo("setDetectorAttr", "byteName NUll");
            if (info.getName() == null) {
                L.logInfo("setDetectorAttr", "getName NUll");
            }
            return;
        }

        // Entry tag 5 with areaId, then fields tagged 1 to 4 (address, flag, type, name), each as
        // tag, length and data. Counting gives 17 bytes plus the name bytes, which equals this
        // capacity.
        WriteBuffer wb = new WriteBuffer(14 + bytes.length + 3);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(5);
        wb.writeByte(info.getAreaId());
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(3);
        // The declared lengths are the constants 3 and 2, whatever the actual lengths of the
        // getAddress and getType arrays.
        wb.writeBytes(info.getAddress());
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(1);
        wb.writeByte(info.getFlag());
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        wb.writeBytes(info.getType());
        wb.writeUnsignedByte(4);
        wb.writeUnsignedByte(bytes.length);
        wb.writeBytes(bytes);

        sendPacket(-121, host, wb, listener);
    }

    /**
     * Uses code 20, next to code 19 in sendEnterDetectorCoding; areaId is written without the 1–40
     * check.
     */
    public void sendDeleteDetector(Host host, int areaId, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(20);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(areaId);
        sendPacket(-119, host, wb, listener);

    }

    /**
     * count is treated as the last index, inclusive. A negative argument or count below index
     * returns silently.
     */
    public void sendQueryDetectors(Host host, int index, int count, PacketListener listener) {
        if (index < 0 || count < 0 || count < index) return;
        // Example: index 2 and count 5 become 4 entries (indices 2 to 5) and a 4×6+1 = 25-byte
        // payload.
        count = count - index + 1;

        WriteBuffer wb = new WriteBuffer(count * 6 + 1);
        wb.writeUnsignedByte(count);

        //循环count次
        for (int i = index; i < index + count; i++) {
            // Each entry asks for detector index i and lists field tags 1 to 4, the same tags
            // sendDetectorInfo writes under entry tag 5.
            wb.writeUnsignedByte(5);
            wb.writeUnsignedByte(i);
            wb.writeUnsignedByte(1);
            wb.writeUnsignedByte(2);
            wb.writeUnsignedByte(3);
            wb.writeUnsignedByte(4);
        }
        sendPacket(-120, host, wb, listener);
    }

    /**
     * Same as sendEnterDetectorCoding with code 17 and range 1–8, including the extra reply-task
     * registration under the following message ID.
     */
    public void sendEnterRemoteCoding(Host host, int areaId, PacketListener listener) {
        if (areaId < 1 || areaId > 8) return;//1-8
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(17);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(areaId);
        sendPacket(-119, host, wb, listener);
        addReplyTask(XlinkUtils.nextMsgId(), new SendTask());
    }


    /**
     * Code 18 sits next to 17 in sendEnterRemoteCoding; areaId is not range-checked.
     */
    public void sendDeleteRemote(Host host, int areaId, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(18);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(areaId);
        sendPacket(-119, host, wb, listener);
    }


    /**
     * The same layout as sendTimingArms with constants in every value slot: a count of 2, then two
     * entries under tag 3 with indices 1 and 2. Each entry is 3+3+4+4+3 = 17 bytes for the first
     * and 16 after its leading count byte, giving 33.
     */
    public void sendDefaultTimingArms(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(33);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(1);

        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(0);

        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(32);
        wb.writeUnsignedByte(0);

        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(8);
        wb.writeUnsignedByte(0);

        wb.writeUnsignedByte(4);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(126);


        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(0);

        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(18);
        wb.writeUnsignedByte(0);

        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(20);
        wb.writeUnsignedByte(0);

        wb.writeUnsignedByte(4);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(31);
        sendPacket(-121, host, wb, listener);
    }


    /**
     * One entry, tag 3 with index 2, asking for fields 1 to 4.
     */
    public void sendQuerySecondTimer(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(7);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(1);


        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(4);
        sendPacket(-120, host, wb, listener);
    }
    /**
     * Entry tag 4 with areaId, then address (declared length 2), flag and name under tags 1, 2 and
     * 3. That totals 12 bytes plus the name, matching the capacity. A null name result returns
     * without sending.
     */
    public void sendDeviceInfo(Host host, DeviceInfo deviceInfo, PacketListener listener) {
        byte[] bytes = XlinkUtils.stringToBytes(deviceInfo.getName());//send name
        if (bytes == null) return;

        WriteBuffer wb = new WriteBuffer(11 + bytes.length + 1);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(4);
        wb.writeByte(deviceInfo.getAreaId());
        L.logInfo("send", "id==" + deviceInfo.getAreaId());
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(2);
        wb.writeBytes(deviceInfo.getAddress());
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(1);
        wb.writeByte(deviceInfo.getFlag());
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(bytes.length);
        wb.writeBytes(bytes);
        sendPacket(-121, host, wb, listener);
    }

    public void sendQueryRemotes(Host host, int index, int count, PacketListener listener) {
        if (index < 0 || count < 0 || count < index) return;
        count = count - index + 1;

        // Same inclusive-end rule as sendQueryDetectors, but each entry is 5 bytes. Index 0 and
        // count 3 give 4 entries and a 21-byte payload.
        WriteBuffer wb = new WriteBuffer(count * 5 + 1);

        wb.writeUnsignedByte(count);
        //循环count次
        for (int i = index; i < index + count; i++) {
            // Field tags 1 to 3 match the fields sendDeviceInfo writes under entry tag 4.
            wb.writeUnsignedByte(4);
            wb.writeUnsignedByte(i);
            wb.writeUnsignedByte(1);
            wb.writeUnsignedByte(2);
            wb.writeUnsignedByte(3);
        }
        sendPacket(-120, host, wb, listener);
    }


    /**
     * Shares frame type -119 with the coding commands and takes no arguments.
     */
    public void sendExitCoding(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(7);
        wb.writeUnsignedByte(0);
        wb.writeUnsignedByte(0);
        sendPacket(-119, host, wb, listener);
    }

    /**
     * index is zero-based and is sent as index+1. The sizes add up to 3 (header) + 3 (open) + 4
     * (arm) + 4 (disarm) + 3 (cycle) = 17 bytes.
     */
    public void sendTimingArm(Host host, int index, TimingArm timerArm, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(17);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(index + 1);//Size-Array Index 要操作的时间序号从1开始

        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(timerArm.isOpen() ? 1 : 0);

        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(2);
        int startHour = timerArm.getArmTime().hour;
        int startMinute = timerArm.getArmTime().minute;

        // Each hour and minute is split by splitDigits, and its first two digits are packed into a
        // single byte by digitsToByte.
        int[] hours = XlinkUtils.splitDigits(startHour);
        int[] minutes = XlinkUtils.splitDigits(startMinute);

        wb.writeByte(XlinkUtils.digitsToByte(hours[0], hours[1]));
        wb.writeByte(XlinkUtils.digitsToByte(minutes[0], minutes[1]));

        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        int endHour = timerArm.getDisArmTime().hour;
        int endMinute = timerArm.getDisArmTime().minute;

        int[] disHours = XlinkUtils.splitDigits(endHour);
        int[] disMinutes = XlinkUtils.splitDigits(endMinute);

        wb.writeByte(XlinkUtils.digitsToByte(disHours[0], disHours[1]));
        wb.writeByte(XlinkUtils.digitsToByte(disMinutes[0], disMinutes[1]));

        wb.writeUnsignedByte(4);
        wb.writeUnsignedByte(1);
        // The cycle date is packed into one byte by encodeCycleDate.
        wb.writeByte(XlinkUtils.encodeCycleDate(timerArm.getCycleDate()));
        sendPacket(-121, host, wb, listener);
    }

    public void sendTimingArms(Host host, List<TimingArm> timers, PacketListener listener) {
        // A null list or any size other than 2 returns silently, because the count byte below is
        // the constant 2.
        if(null==timers||timers.size() != 2) return;
        // One count byte plus two entries of 16 bytes (tag and index, then 3+4+4+3 field bytes)
        // gives 33.
        WriteBuffer wb = new WriteBuffer(31 + 2);
        wb.writeUnsignedByte(2);
        for (int i = 0; i < timers.size(); i++) {
            wb.writeUnsignedByte(3);
            wb.writeUnsignedByte(i + 1);

            TimingArm timerArm = timers.get(i);
            wb.writeUnsignedByte(1);
            wb.writeUnsignedByte(1);
            wb.writeUnsignedByte(timerArm.isOpen() ? 1 : 0);

            wb.writeUnsignedByte(2);
            wb.writeUnsignedByte(2);
            int startHour = timerArm.getArmTime().hour;
            int startMinute = timerArm.getArmTime().minute;

            int[] hours = XlinkUtils.splitDigits(startHour);
            int[] minutes = XlinkUtils.splitDigits(startMinute);

            wb.writeByte(XlinkUtils.digitsToByte(hours[0], hours[1]));
            wb.writeByte(XlinkUtils.digitsToByte(minutes[0], minutes[1]));

            wb.writeUnsignedByte(3);
            wb.writeUnsignedByte(2);
            int endHour = timerArm.getDisArmTime().hour;
            int endMinute = timerArm.getDisArmTime().minute;

            int[] disHours = XlinkUtils.splitDigits(endHour);
            int[] disMinutes = XlinkUtils.splitDigits(endMinute);

            wb.writeByte(XlinkUtils.digitsToByte(disHours[0], disHours[1]));
            wb.writeByte(XlinkUtils.digitsToByte(disMinutes[0], disMinutes[1]));

            wb.writeUnsignedByte(4);
            wb.writeUnsignedByte(1);
            wb.writeByte(XlinkUtils.encodeCycleDate(timerArm.getCycleDate()));
        }
        sendPacket(-121, host, wb, listener);
    }

    /**
     * Two entries under tag 3, indices 1 and 2, each asking for fields 1 to 4: 1+2+4+2+4 = 13
     * bytes.
     */
    public void sendQueryTimers(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(13);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(4);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(2);
        //之后格式都同第一个时间段
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(3);
        wb.writeUnsignedByte(4);

        sendPacket(-120, host, wb, listener);
    }

    /**
     * Reads codes 19 and 20, the two codes that sendSetWireless writes.
     */
    public void sendQueryWireless(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(3);
        wb.writeUnsignedByte(2);
        wb.writeUnsignedByte(19);
        wb.writeUnsignedByte(20);
        sendPacket(-122, host, wb, listener);
    }

    /**
     * The array is logged before the length check. Any length other than 16 returns silently.
     */
    public void sendSetArmHomeAreas(Host host, byte[] areaArmStatus, PacketListener listener) {
        L.logInfo("tag", XlinkUtils.bytesToHex(areaArmStatus));

        if (areaArmStatus.length != 16) return;
        WriteBuffer wb = new WriteBuffer(5);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(0x28);//40
        byte[] value = new byte[2];// 每个区域占一位
        // Only elements equal to exactly 1 set a bit. Index 0 maps to position 7 of the first byte
        // and index 15 to position 0 of the second, so indices 0 and 9 set position 7 of byte 0
        // and position 6 of byte 1.
        for (int i = 0; i < areaArmStatus.length; i++) {
            if (i < 8) {
                if (areaArmStatus[i] == 1) {
                    value[0] = XlinkUtils.setBit(7 - i, value[0]);
                }
            } else if (i < 16) {
                if (areaArmStatus[i] == 1) {
                    value[1] = XlinkUtils.setBit(15 - i, value[1]);
                }
            }
        }
        L.logInfo("tag1", XlinkUtils.bytesToHex(value));
        wb.writeUnsignedByte(value.length);
        wb.writeBytes(value);
        sendPacket(-123, host, wb, listener);
    }

    public void sendSetArmHomeOffAreas(Host host, byte[] areaArmStatus, PacketListener listener) {
        // Same packing and the same silent return as sendSetArmHomeAreas, under parameter 0x27
        // instead of 0x28.
        if (areaArmStatus.length != 16) return;
        WriteBuffer wb = new WriteBuffer(5);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(0x27);//39
        byte[] value = new byte[2];// 每个区域占一位
        for (int i = 0; i < areaArmStatus.length; i++) {
            if (i < 8) {
                if (areaArmStatus[i] == 1) {
                    value[0] = XlinkUtils.setBit(7 - i, value[0]);
                }
            } else if (i < 16) {
                if (areaArmStatus[i] == 1) {
                    value[1] = XlinkUtils.setBit(15 - i, value[1]);
                }
            }
        }
        L.logInfo("tag1", XlinkUtils.bytesToHex(value));
        wb.writeUnsignedByte(value.length);
        wb.writeBytes(value);
        sendPacket(-123, host, wb, listener);
    }

    /**
     * Reads code 0x28, the code that sendSetArmHomeAreas writes; sendQueryArmHomeOffAreas reads
     * 0x27.
     */
    public void sendQueryArmHomeAreas(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(2);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(0x28);//40
        sendPacket(-122, host, wb, listener);
    }

    public void sendQueryArmHomeOffAreas(Host host, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(2);
        wb.writeUnsignedByte(1);
        wb.writeUnsignedByte(0x27);//39
        sendPacket(-122, host, wb, listener);
    }


    /**
     * The bytes are written unchanged, so callers can send values that the int version would have
     * to convert.
     */
    public void sendQueryAlarmHistoryRaw(Host host, byte first, byte last, PacketListener listener) {
        WriteBuffer wb = new WriteBuffer(2);
        wb.writeByte(first);//first record
        wb.writeByte(last);// last record
        sendPacket(-116, host, wb, listener);
    }

}
