/*
 * Checks the frame format in both directions without a network. KCmdManage's private buildFrame is
 * reached by reflection to see escaping on the way out, and PacketParse parses its output back.
 * frame builds unescaped test frames by hand, and dispatch feeds raw bytes to ReceivePacketManage
 * and catches the broadcast of the expected action after idling the main looper. In frame's
 * layout, byte 0 and the last byte are 0x7e, byte 1 is the command, byte 2 the payload length, the
 * payload starts at 12, and the checksum sits just before the closing 0x7e.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.bean.ArmHistoryInfo;
import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.DeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.bean.PacketParse;
import cn.aldevia.admin.karassnsecurity.bean.TimingArm;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.utils.buffer.WriteBuffer;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * KCmdManage's frames parsed back by PacketParse, and each decoder of ReceivePacketManage fed a
 * frame in the layout of PacketParse's header comment (payload[0] is the message id).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Test
    public void builtFrameIsEscapedAndParsedBack() throws Exception {
        // Message id 11 and device id 0xEA make the checksum 0 for this payload.
        byte[] frame = buildFrame(0xEA, 0x01, 0x7d, 0x05);
        // Bytes 12 to 15 are the payload after escaping: 0x7d goes out as 0x7d 0x01, and below,
        // 0x7e as 0x7d 0x02. The parsed payload is the three unescaped bytes again.
        assertArrayEquals(new byte[]{0x01, 0x7d, 0x01, 0x05}, java.util.Arrays.copyOfRange(frame, 12, 16));
        PacketParse packet = new PacketParse(frame);
        assertTrue(packet.valid);
        // 0x85 compared as a byte is the same value buildFrame was given as -123.
        assertEquals((byte) 0x85, packet.command);
        assertArrayEquals(new byte[]{0x01, 0x7d, 0x05}, packet.payload);

        // A device id one lower and 0x7e in place of 0x7d leave a plain byte sum unchanged; this
        // time the payload byte that needs escaping is 0x7e.
        frame = buildFrame(0xE9, 0x01, 0x7e, 0x05);
        assertArrayEquals(new byte[]{0x01, 0x7d, 0x02, 0x05}, java.util.Arrays.copyOfRange(frame, 12, 16));
        assertTrue(new PacketParse(frame).valid);
    }

    @Test
    public void frameEndingIn0x9fWithAOneBytePayloadPassesItsChecksum() {
        // Payload length 1 at byte 2 puts the checksum at 13, and 0x0a is 4 + 1 + 5 over command,
        // length and payload. The array then closes with 0x7e and an extra 0x9f, so the test
        // expects the checksum to be found from the length byte, not from the array's end.
        byte[] frame = {0x7e, 0x04, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0x0a, 0x7e, (byte) 0x9f};
        assertTrue(new PacketParse(frame).verifyChecksum(frame));
    }

    @Test
    public void twoFramesInOneBufferAreBothDispatched() throws Exception {
        // The first frame would answer with a coding broadcast and the second with the delete
        // result 1. Catching the delete action at all shows parsing went on past the first frame.
        byte[] first = frame(0x09, 9, 0x13, 0);
        byte[] both = java.util.Arrays.copyOf(first, 2 * first.length);
        System.arraycopy(frame(0x09, 9, 0x14, 1), 0, both, first.length, first.length);
        assertEquals(1, info(dispatch(Constant.codingDeleteDetectorStatusAction, both)).getResultDeleteRemoteDevice());
    }

    @Test
    public void generalResultAndSystemStatus() throws Exception {
        // General id 0x87 read as a signed byte is 135 - 256 = -121.
        HostParseInfo general = info(dispatch(Constant.generalStatusAction, 0x01, 9, 0x87, 1));
        assertEquals(-121, general.getGeneralId());
        assertEquals(1, general.getGeneralResult());

        // The payload is message id 9, entry count 3, then tag-length-value entries: (1,1,2) for
        // defence 2, (5,1,3) for wifi 3, and (6,6,…) for the time. getMsgId reports 4, the
        // command, not payload[0].
        HostParseInfo status = info(dispatch(Constant.securityStatusAction, 0x04, 9, 3, 1, 1, 2, 5, 1, 3, 6, 6, 0x26, 0x05, 0x14, 0x09, 0x30, 0));
        assertEquals(4, status.getMsgId());
        assertEquals(2, status.getDefenceStatus());
        assertEquals(3, status.getWifiStatus());
        assertArrayEquals(new byte[]{0x26, 0x05, 0x14, 0x09, 0x30, 0}, status.getDefenceTime());
        // The same frame with the time cut to 4 of its 6 bytes must still yield the earlier
        // entries without throwing.
        assertEquals(2, info(dispatch(Constant.securityStatusAction, 0x04, 9, 3, 1, 1, 2, 5, 1, 3, 6, 6, 0x26, 0x05, 0x14, 0x09)).getDefenceStatus());
    }

    @Test
    public void innerSettings() throws Exception {
        // Command 0x06 uses the same count and tag-length-value layout. Tags here are 0x16/0x17
        // for the delays, 0x13/0x14 for the wireless switch and code, 0x22/0x15 for siren volume
        // and duration, 0x24 for battery and 0x28 for area bits.
        HostParseInfo delay = info(dispatch(Constant.delaySetStatusAction, 0x06, 9, 2, 0x16, 1, 7, 0x17, 1, 30));
        assertEquals(7, delay.getArmDelay());
        assertEquals(30, delay.getAlarmDelay());
        HostParseInfo wireless = info(dispatch(Constant.wirelessStatusAction, 0x06, 9, 2, 0x13, 1, 1, 0x14, 4, 0x12, 0x34, 0x56, 0x78));
        assertEquals(1, wireless.getWirelessIsOpen());
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, wireless.getWirelessCode());
        HostParseInfo siren = info(dispatch(Constant.innerAlarmStatusAction, 0x06, 9, 2, 0x22, 1, 2, 0x15, 1, 3));
        assertEquals(2, siren.getVolArm());
        assertEquals(3, siren.getDurationArm());
        assertEquals(1, info(dispatch(Constant.batteryStatusAction, 0x06, 9, 1, 0x24, 1, 1)).getBattaryStatus());
        int[] areas = info(dispatch(Constant.armAreaStatusAction, 0x06, 9, 1, 0x28, 2, 0x81, 0x01)).getArmAreaStatus();
        // Area bits are read least significant first: 0x81 sets areas 0 and 7, and 0x01 in the
        // second byte sets area 8.
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0}, areas);
    }

    @Test
    public void recordLists() throws Exception {
        // Remote list layout is message id 9 and slot count 4, then 27-byte slots from offset 2,
        // so 2 + 4 × 27 = 110 bytes.
        int[] remotes = new int[110];
        remotes[0] = 9;
        remotes[1] = 4;
        for (int i = 0; i < 4; i++) {
            int[] slot = {4, i + 1, 1, 2, 0, 0, 2, 1, 0, 3, 16};
            System.arraycopy(slot, 0, remotes, 2 + 27 * i, slot.length);
        }
        remotes[2 + 27 + 4] = 0x12; // slot 2 has an address, then the name "ab"
        remotes[2 + 27 + 11] = 'a';
        remotes[2 + 27 + 12] = 'b';
        List<DeviceInfo> remoteList = (List<DeviceInfo>) dispatch(Constant.getRemoteDeviceStatusAction, 0x08, remotes).getSerializableExtra(Constant.extraData);
        // Only slot 2 has a non-zero byte at slot offset 4, and only it is listed. Its name is the
        // bytes from offset 11, then a space and a two-digit number.
        assertEquals(1, remoteList.size());
        assertEquals(2, remoteList.get(0).getAreaId());
        assertEquals("ab 02", remoteList.get(0).getName());

        // Detector slots are 32 bytes each, so 2 + 4 × 32 = 130. All four must be listed even
        // though offset 4 stays 0.
        int[] detectors = new int[130];
        detectors[1] = 4;
        for (int i = 0; i < 4; i++) {
            int[] slot = {5, i + 1, 1, 3, 0, 0, i, 2, 1, 1, 3, 2, 0, 7, 4, 16, 'd'};
            System.arraycopy(slot, 0, detectors, 2 + 32 * i, slot.length);
        }
        List<DetectorDeviceInfo> detectorList = (List<DetectorDeviceInfo>) dispatch(Constant.getDetectorStatusAction, 0x08, detectors).getSerializableExtra(Constant.extraData);
        assertEquals(4, detectorList.size());
        assertEquals("d 03", detectorList.get(2).getName());

        // Each timer starts with two bytes, the second being its number. Tag-length-value entries
        // follow: 1 for the open flag, 2 for arm time, 3 for disarm time and 4 for the cycle.
        List<TimingArm> timers = dispatch(Constant.armAtTimeStatusAction, 0x08, 9, 2,
                3, 1, 1, 1, 1, 2, 2, 0x22, 0x30, 3, 2, 0x07, 0x15, 4, 1, 0x1f,
                3, 2, 1, 1, 0, 2, 2, 0, 0, 3, 2, 0, 0, 4, 1, 0).getParcelableArrayListExtra(Constant.extraData);
        // Timers arrive as a parcelable list, unlike the serializable lists above.
        assertTrue(timers.get(0).isOpen());
        // Time bytes are read as decimal digits of the hex value, so 0x22 gives hour 22 and 0x15
        // gives minute 15; the cycle 0x1f is kept as is.
        assertEquals(22, timers.get(0).getArmTime().hour);
        assertEquals(15, timers.get(0).getDisArmTime().minute);
        assertEquals(0x1f, timers.get(0).getCycleDate());
    }

    @Test
    public void operationResults() throws Exception {
        // These answers share command 0x09 with message id, type and result. The type byte picks
        // the action and is reported back: defence status 2, coding style 0x13 and code type 0x18.
        HostParseInfo defence = info(dispatch(Constant.deviceDefenceStatusAction, 0x09, 9, 2, 0));
        assertEquals(2, defence.getDefenceStatus());
        assertEquals(0, defence.getIsDefenceOK());
        assertEquals(0x13, info(dispatch(Constant.deviceIfCodingAction, 0x09, 9, 0x13, 0)).getEnterCodingStyle());
        assertEquals(1, info(dispatch(Constant.codingDeleteDetectorStatusAction, 0x09, 9, 0x14, 1)).getResultDeleteRemoteDevice());
        HostParseInfo coded = info(dispatch(Constant.codingDetectorStatusAction, 0x09, 9, 0x18, 6));
        assertEquals(0x18, coded.getCodeType());
        assertEquals(6, coded.getCodeStatus());
    }

    @Test
    public void historyRecordsWithAndWithoutName() throws Exception {
        // Record 1 is 12 bytes: number, event code, six time bytes, one byte and a zero site, with
        // no name. Record 2 has site 0x01 0x03 followed by a 16-byte zero-padded name, "hall".
        List<ArmHistoryInfo> history = (List<ArmHistoryInfo>) dispatch(Constant.armHistoryStatusAction, 0x0c, 9, 2,
                1, 0x34, 0x01, 0x26, 0x05, 0x14, 0x09, 0x30, 0, 0, 0, 0,
                2, 0x11, 0x30, 0x26, 0x05, 0x14, 0x09, 0x31, 0, 0, 0x01, 0x03, 'h', 'a', 'l', 'l', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                .getSerializableExtra(Constant.extraData);
        assertEquals(2, history.size());
        assertArrayEquals(new byte[]{0x34, 0x01}, history.get(0).getEventCode());
        assertArrayEquals(new byte[]{0x01, 0x03}, history.get(1).getEventSite());
        assertEquals("hall", history.get(1).getName());
    }

    /** KCmdManage.buildFrame of a 0x85 frame with message id 11. */
    private static byte[] buildFrame(int deviceId, int... payload) throws Exception {
        while (XlinkUtils.nextMsgId() != 10) ;
        // The loop above draws ids until 10 has been handed out, so the frame built here takes 11.
        WriteBuffer wb = new WriteBuffer(payload.length);
        for (int b : payload) wb.writeUnsignedByte(b);
        // Reflection reaches the private static buildFrame(command, deviceId, payload); -123 is
        // the 0x85 command byte.
        Method build = KCmdManage.class.getDeclaredMethod("buildFrame", int.class, int.class, WriteBuffer.class);
        build.setAccessible(true);
        return ((WriteBuffer) build.invoke(null, -123, deviceId, wb)).toByteArray();
    }

    /** Feeds ReceivePacketManage a frame of the command and payload, and returns the broadcast it makes. */
    private static Intent dispatch(String action, int command, int... payload) {
        return dispatch(action, frame(command, payload));
    }

    private static byte[] frame(int command, int... payload) {
        // The frame is a 12-byte header, then the payload, then the checksum and end byte; header
        // bytes 3 to 11 stay 0.
        byte[] frame = new byte[14 + payload.length];
        frame[0] = 0x7e;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) frame[12 + i] = (byte) payload[i];
        // Byte addition wraps, so the checksum is the low 8 bits of the sum from the command byte
        // through the last payload byte. For frame(0x09, 9, 0x13, 0) that is 9+3+9+19+0 = 40.
        for (int i = 1; i < frame.length - 2; i++) frame[frame.length - 2] += frame[i];
        frame[frame.length - 1] = 0x7e;
        return frame;
    }

    /** Feeds ReceivePacketManage the raw data, and returns the broadcast of the action it makes. */
    private static Intent dispatch(String action, byte[] data) {
        final Intent[] received = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        };
        MyApp.registerLocalReceiver(receiver, new IntentFilter(action));
        ReceivePacketManage.getInstance().dispatchRawData(data);
        // The idle runs what the dispatch posted to the main looper, so the broadcast arrives
        // before the receiver is removed. If several arrive, the last one is kept.
        shadowOf(getMainLooper()).idle();
        MyApp.unregisterLocalReceiver(receiver);
        assertNotNull(action, received[0]);
        return received[0];
    }

    private static HostParseInfo info(Intent intent) {
        return (HostParseInfo) intent.getSerializableExtra(Constant.extraData);
    }
}
