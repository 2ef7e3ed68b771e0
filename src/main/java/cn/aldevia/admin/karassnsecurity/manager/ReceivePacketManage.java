/*
 * Takes raw bytes received from the alarm host and turns them into local broadcasts for the rest
 * of the app. dispatchRawData first splits a buffer into frames wherever two 0x7e bytes sit side
 * by side, then hands each frame to dispatchPacket. dispatchPacket parses it with PacketParse,
 * clears the matching pending reply in KCmdManage and routes it by command byte, and often by a
 * subcode in the payload, to a decoder. Each decoder checks the payload length and tag bytes,
 * copies fields into a bean such as HostParseInfo, DeviceInfo or TimingArm, and sends it under
 * Constant.extraData with its own action. Frames that fail a check are dropped with at most a log
 * line, so listeners get nothing for them. The class keeps no state between calls beyond the
 * single shared instance.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.ArmHistoryInfo;
import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.DeviceInfo;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.bean.PacketParse;
import cn.aldevia.admin.karassnsecurity.bean.TimingArm;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import io.xlink.wifi.sdk.util.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReceivePacketManage {

    /**
     * Log tag used only by log(), which writes through MyLog at error level.
     */
    private final String tag = "ReceiveManage";
    /**
     * Created eagerly when the class loads, so getInstance() never returns null and needs no
     * locking.
     */
    private static final ReceivePacketManage instance = new ReceivePacketManage();

    public ReceivePacketManage() {
    }

    public static ReceivePacketManage getInstance() {
        return instance;
    }

    private void log(String message) {
        MyLog.e(tag, message);
    }

    /**
     * Splits a receive buffer that may hold several frames, then dispatches each one in order of
     * arrival.
     */
    public void dispatchRawData(byte[] data) {

        boolean isMore = false;
        int start = 0;
        int end = 0;
        List<byte[]> packets = new ArrayList<>();
        // 两个连续的 0x7e 之间拆分为多个数据包
        for (int i = 1; i < data.length - 1; i++) {
            // A split happens between two adjacent 0x7e bytes, and the first one closes the
            // current frame. For 7e A B 7e 7e C D 7e, the pair at 3 and 4 yields 7e A B 7e, and
            // start moves to 4. Because i begins at 1, a pair at indexes 0 and 1 never splits.
            if (data[i] == (byte) 0x7e && data[i + 1] == (byte) 0x7e) {
                isMore = true;
                end = i;

                int len = end - start + 1;
                byte[] packet = new byte[len];
                System.arraycopy(data, start, packet, 0, len);
                packets.add(packet);
                start = end + 1;
            }
        }
        // With no split found, the whole buffer goes to dispatchPacket unchanged and skips the
        // length filter below; PacketParse alone then decides whether it is valid.
        if (isMore) {

            // Everything from the last split point to the end is the final frame, 7e C D 7e in the
            // example above.
            byte[] packet = new byte[data.length - start];
            System.arraycopy(data, start, packet, 0, data.length - start);
            packets.add(packet);

            for (byte[] item : packets) {
                // Frames of 12 bytes or fewer are dropped here. dispatchPacket reads frame[12], so
                // a 12-byte frame would be one byte too short.
                if (item.length <= 12) // 数据错误
                {
                    MyLog.e("dispatch", "data is error");
                } else {
                    dispatchPacket(item);
                }
            }
        } else {
            dispatchPacket(data);
        }
    }


    /**
     * Parses one frame and routes it by command. Frames that PacketParse marks invalid stop here
     * without any broadcast or reply clean-up.
     */
    private void dispatchPacket(byte[] dispatchData) {
        L.logError("dispatchPacketData123：", XlinkUtils.bytesToHex(dispatchData));
        final PacketParse packet = new PacketParse(dispatchData);
        if (!packet.valid)
            return;

        L.logInfo("msgId", "remove onRecvPipeData" + packet.frame[12]);
        // Byte 12 of the frame is passed to KCmdManage to drop its pending reply task. This runs
        // for every valid frame, before the command is checked, so even unhandled commands count
        // as replies.
        KCmdManage.getInstance().removeReplyTask(packet.frame[12]);

        log("dispatchPacket：" + packet.toString());
        L.logInfo("dispatchPacket：", packet.toString());
        L.logError("dispatchPacketData：", XlinkUtils.bytesToHex(packet.frame));

        // Commands 1 and 9 carry their subcode in payload[1], while commands 4, 6 and 8 carry it
        // in payload[2]. Any other command is ignored after the reply task is cleared.
        switch (packet.command) {
            //通用回报
            case 1:
                broadcastGeneralResult(packet);
                break;
            //布防状态
            case 4:
                dispatchSystemStatus(packet);
                break;
            //无线遥控/延时设置/内置报警/电池状况/防区布撤防
            case 6:
                dispatchInnerCommand(packet);
                break;
            //定时布撤防信息/无线遥控器信息/探测器信息
            case 8:
                dispatchArmCommand(packet);
                break;
            //布防结果/进入代码/删除编码/检测代码
            case 9:
                dispatchSubCommand(packet);
                break;
            //历史记录
            case 12:
                decodeAlarmHistory(packet);
                break;
            default:
                break;
        }
    }


    //通用回报
    private void broadcastGeneralResult(PacketParse packet) {
        // payload[1] is the id of the command being answered and payload[2] its result. Payload
        // length is not checked here.
        HostParseInfo hostParseInfo = new HostParseInfo();
        hostParseInfo.setGeneralId(packet.payload[1]);
        hostParseInfo.setGeneralResult(packet.payload[2]);

        Intent intent = new Intent();
        intent.setAction(Constant.generalStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }

    //布防结果/进入代码/删除编码/检测代码
    private void dispatchSubCommand(PacketParse packet) {

        L.logInfo("parse", packet.toString());
        // At least three bytes are required so that the subcode at index 1 and the value at index
        // 2 both exist.
        if (packet.payload.length >= 3) {
            // Arming results use subcodes 0x01 to 0x05. Code entry uses 0x11 and 0x13, deletion
            // uses 0x12 and 0x14, and code checks use 0x18 and 0x19. Other subcodes are ignored.
            switch (packet.payload[1]) {
                case (byte) 0x01:
                case (byte) 0x02:
                case (byte) 0x03:
                    broadcastDefenceStatus(packet);
                    break;
                case (byte) 0x04:
                case (byte) 0x05:
                    broadcastDefenceStatus(packet);
                    break;
                case (byte) 0x11:
                case (byte) 0x13:
                    broadcastEnterCoding(packet);
                    break;
                case (byte) 0x12:
                case (byte) 0x14:
                    broadcastDeleteRemoteDevice(packet);
                    break;
                case (byte) 0x18:
                case (byte) 0x19:
                    broadcastCodeStatus(packet);
                    break;
                default:
                    break;
            }
        }

    }

    //广播发送进入代码
    private void broadcastEnterCoding(PacketParse packet) {
        HostParseInfo hostParseInfo = new HostParseInfo();
        // The subcode itself is stored as the style, so a listener can tell 0x11 from 0x13, and
        // payload[2] is the coding value.
        hostParseInfo.setEnterCodingStyle(packet.payload[1]);
        hostParseInfo.setEnterCoding(packet.payload[2]);
        Intent intent = new Intent();
        intent.setAction(Constant.deviceIfCodingAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);

    }
    //广播命令执行结果
    private void broadcastCommandResult(PacketParse packet) {
        HostParseInfo hostParseInfo = new HostParseInfo();
        hostParseInfo.setCommand(packet.payload[1]);
        hostParseInfo.setResult(packet.payload[2]);
        Intent intent = new Intent();
        intent.setAction(Constant.deviceControlStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);

    }

    //广播布防结果
    private void broadcastDefenceStatus(PacketParse packet) {
        HostParseInfo hostParseInfo = new HostParseInfo();
        // The subcode from 0x01 to 0x05 becomes the defence status, and payload[2] says whether
        // the arming command succeeded.
        hostParseInfo.setDefenceStatus(packet.payload[1]);
        hostParseInfo.setIsDefenceOK(packet.payload[2]);
        Intent intent = new Intent();
        intent.setAction(Constant.deviceDefenceStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }

    //删除编码结果
    private void broadcastDeleteRemoteDevice(PacketParse packet) {
        HostParseInfo hostParseInfo = new HostParseInfo();
        hostParseInfo.setResultDeleteRemoteDevice(packet.payload[2]);
        Intent intent = new Intent();
        // Subcode 0x12 is reported as a remote deletion and 0x14 as a detector deletion. Those are
        // the only two subcodes dispatchSubCommand sends here.
        if (packet.payload[1] == 0x12) {
            intent.setAction(Constant.codingDeleteRemoteStatusAction);
        } else if (packet.payload[1] == 0x14) {
            intent.setAction(Constant.codingDeleteDetectorStatusAction);
        }
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }

    //检测代码状态
    private void broadcastCodeStatus(PacketParse packet) {
        HostParseInfo hostParseInfo = new HostParseInfo();
        // The subcode, 0x18 or 0x19, is kept as the code type and payload[2] as its status, both
        // under one action.
        hostParseInfo.setCodeType(packet.payload[1]);
        hostParseInfo.setCodeStatus(packet.payload[2]);

        Intent intent = new Intent();
        intent.setAction(Constant.codingDetectorStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }


    //历史记录
    private void decodeAlarmHistory(PacketParse packet) {
        try {
            if (packet.payload.length >= 2) {
                // Byte 1 is a record count accepted only in 0..30; it is a signed byte, so values
                // of 0x80 and above are negative and rejected. A count of 0 is an empty list.
                if (packet.payload[1] >= 0 && packet.payload[1] <= 30) {
                    // Records begin after the subcode and count bytes, so data is the payload from
                    // index 2 on.
                    byte[] data = new byte[packet.payload.length - 2];
                    System.arraycopy(packet.payload, 2, data, 0, data.length);
                    // A packet that holds records needs at least 11 data bytes. With a count of 0
                    // and no data, the loop below is skipped and an empty list is still broadcast.
                    if (data.length >= 11 || packet.payload[1] == 0) {
                        int currentItemLen = 9;
                        List<ArmHistoryInfo> armHistoryInfos = new ArrayList<>();
                        // The loop runs until data is used up and does not stop at the record
                        // count. The record size is picked per record, so records of both sizes
                        // can be mixed in one packet.
                        for (int i = 0; i < data.length; ) {
                            if (currentItemLen == 0) {
                                currentItemLen = 9;
                            }
                            byte[] currentItem;

                            // 事件位置为 0 时记录不带名称
                            if (data[i + 10] == 0 && data[i + 11] == 0) {
                                currentItem = new byte[12];

                            } else
                                currentItem = new byte[28];
                            // If a record would run past the end of data, this copy or the site
                            // check above throws. The catch at the bottom then drops the whole
                            // packet, and no broadcast is sent.
                            System.arraycopy(data, i, currentItem, 0, currentItem.length);
                            currentItemLen += currentItem.length;
                            i += currentItem.length;
                            ArmHistoryInfo armHistoryInfo = new ArmHistoryInfo();
                            byte[] eventCode = new byte[2];
                            System.arraycopy(currentItem, 1, eventCode, 0, eventCode.length);
                            byte[] eventTime = new byte[6];
                            // Record layout: byte 1 and 2 hold the event code and bytes 3 to 8 the
                            // 6-byte event time. Bytes 0 and 9 are not read.
                            System.arraycopy(currentItem, 3, eventTime, 0, eventTime.length);
                            byte[] eventSite = new byte[2];
                            System.arraycopy(currentItem, 10, eventSite, 0, eventSite.length);
                            // Key used to look up a stored name in PCManage, built from the hex
                            // text of the two site bytes.
                            String eventSiteDec = XlinkUtils.formatArgs(new Object[]{XlinkUtils.byteToHex(eventSite[0]), XlinkUtils.byteToHex(eventSite[1])});
                            // A name carried in the record wins. When it decodes to empty, and for
                            // every 12-byte record, the name is taken from PCManage by site.
                            if (currentItem.length == 28) {
                                byte[] eventNameEncode = new byte[16];
                                System.arraycopy(currentItem, 12, eventNameEncode, 0, eventNameEncode.length);
                                String eventName = XlinkUtils.decodeString(eventNameEncode);
                                if (!TextUtils.isEmpty(eventName)) {
                                    armHistoryInfo.setName(eventName);
                                } else {
                                    armHistoryInfo.setName(PCManage.getInstance().getName(eventSiteDec));
                                }
                            } else {
                                armHistoryInfo.setName(PCManage.getInstance().getName(eventSiteDec));
                            }

                            armHistoryInfo.setEventCode(eventCode);
                            armHistoryInfo.setEventTime(eventTime);
                            armHistoryInfo.setEventSite(eventSite);
                            armHistoryInfos.add(armHistoryInfo);
                        }

                        Intent intent = new Intent();
                        intent.setAction(Constant.armHistoryStatusAction);
                        // Sent as a Serializable list under extraData. The list is ArrayList, so
                        // the cast holds.
                        intent.putExtra(Constant.extraData, (Serializable) armHistoryInfos);
                        MyApp.sendLocalBroadcast(intent);
                    }
                } else {
                    L.logInfo("decodeAlarmHistory", "count error");
                }
            }
        } catch (Exception e) {
            // Any exception while decoding is printed and swallowed, so a bad history packet never
            // reaches the caller of dispatchRawData.
            e.printStackTrace();
        }
    }


    private void dispatchArmCommand(PacketParse packet) {
        // Subcode at payload[2]: 3 is timed arming, 4 the remote list and 5 the detector list.
        // Other values are ignored.
        if (packet.payload.length >= 3) {
            switch (packet.payload[2]) {
                case 3:
                    //定时布防
                    decodeTimingArm(packet);
                    break;
                case 4:
                    //无线遥控
                    decodeRemoteDeviceList(packet);
                    break;
                case 5:
                    //探测器信息
                    decodeDetectorList(packet);
                    break;
            }
        }
    }



    private void decodeRemoteDeviceList(PacketParse packet) {
        // Only a data length of exactly 110 is accepted. That is 2 header bytes plus four 27-byte
        // remote slots, so the modulo check below always passes for it.
        if (packet.dataLength != 110) {
            Log.e("decodeGetRemoteDevice", "data size error");
            return;
        }
        if ((packet.dataLength - 2) % 27 != 0) {
            Log.e("decodeGetRemoteDevice", "remote length error");
            return;
        }
        // 110 / 27 gives 4 slots. Slot i starts at 2 + 27 * i in the payload, so at 2, 29, 56 and
        // 83, and the last one ends at byte 109.
        final int count = packet.dataLength / 27;
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] remoteData = new byte[27];
            System.arraycopy(packet.payload, 2 + remoteData.length * i, remoteData, 0, remoteData.length);
            L.logInfo("ddddddddde", XlinkUtils.bytesToHex(remoteData));
            DeviceInfo deviceInfo = decodeRemoteDevice(remoteData);
            // Empty slots decode to null and are left out, so the list can hold fewer than four
            // entries.
            if (deviceInfo != null) {
                deviceInfoList.add(deviceInfo);
            }
        }
        if (deviceInfoList.size() != 0) {
            L.logInfo("decodeRemoteDevice", "send remote device");
        } else {
            L.logInfo("decodeRemoteDevice", "no remote device");
        }
        // The list is broadcast even when empty, so a listener can show that no remotes are
        // paired.
        Intent intent = new Intent();
        intent.setAction(Constant.getRemoteDeviceStatusAction);
        intent.putExtra(Constant.extraData, (Serializable) deviceInfoList);
        MyApp.sendLocalBroadcast(intent);
    }



    /**
     * Decodes one 27-byte remote slot. It returns null for a slot of another size and for an empty
     * slot.
     */
    private DeviceInfo decodeRemoteDevice(byte[] item) {
        DeviceInfo deviceInfo = null;
        if (item.length == 27) {
            // A slot counts as empty when both address bytes, 4 and 5, and the flag at byte 8 are
            // zero.
            if (!(item[4] == 0 && item[5] == 0 && item[8] == 0)) {
                deviceInfo = new DeviceInfo();
                byte[] address = new byte[2];
                System.arraycopy(item, 4, address, 0, address.length);
                deviceInfo.setAreaId(item[1]);
                deviceInfo.setAddress(address);
                deviceInfo.setFlag(item[8]);

                byte[] nameBytes = new byte[16];
                // The name is the 16 bytes at offsets 11 to 26, the last bytes of the slot.
                System.arraycopy(item, 11, nameBytes, 0, nameBytes.length);
                String name = XlinkUtils.decodeString(nameBytes);
                if (TextUtils.isEmpty(name)) {
                    // With no stored name, the localized remote label is used. Either way the area
                    // id, run through padNumber with width 2, is appended after a space.
                    deviceInfo.setName(UIUtils.getString(R.string.txt_remote_device) + " " + XlinkUtils.padNumber(deviceInfo.getAreaId(), 2));
                } else {
                    deviceInfo.setName(name + " " + XlinkUtils.padNumber(deviceInfo.getAreaId(), 2));
                }
            } else {
                Log.e("decodeSingleRemoteView", "remoteDevice is null");
            }
        }
        return deviceInfo;
    }

    private void dispatchSystemStatus(PacketParse packet) {
        if (packet.payload.length >= 3) {
            // Only subcode 1, the defence state, is handled for command 4.
            switch (packet.payload[2]) {
                //布防状态
                case 1:
                    decodeDefenceState(packet);
                    break;
            }
        }
    }


    private void dispatchInnerCommand(PacketParse packet) {
        byte[] payload = packet.payload;
        if (payload.length >= 3) {
            // Subcode at payload[2] picks the decoder. Both 0x27 and 0x28 go to
            // decodeArmAreaStatus, which reads the subcode again to choose its action.
            switch (payload[2]) {
                //无线遥控
                case 0x13:
                    decodeWirelessState(packet);
                    break;
                //延时设置
                case 0x16:
                    decodeArmDelay(packet);
                    break;
                //报警设置
                case 0x22:
                    decodeInnerAlarm(packet);
                    break;
                //返回电池状况
                case 0x24:
                    decodeBatteryStatus(packet);
                    break;
                //返回防区布防
                case 0x27:
                    decodeArmAreaStatus(packet);
                    break;
                //防区撤防
                case 0x28:
                    decodeArmAreaStatus(packet);
                    break;
            }
        }
    }





    //定时布防
    private void decodeTimingArm(PacketParse packet) {
        byte[] payload = packet.payload;
        // The payload must be exactly 34 bytes: a 2-byte header and two 16-byte schedule blocks,
        // the second at the same offsets as the first plus 16.
        if (payload.length != 34) {
            return;
        }
        TimingArm arm1 = new TimingArm();
        Time armTime = new Time();
        Time disArmTime = new Time();
        // Block layout: enable flag at 6, arm hour and minute at 9 and 10, disarm hour and minute
        // at 13 and 14, and the weekday cycle byte at 17. Each time byte goes through bcdToInt.
        armTime.hour = XlinkUtils.bcdToInt(payload[9]);
        armTime.minute = XlinkUtils.bcdToInt(payload[10]);

        disArmTime.hour = XlinkUtils.bcdToInt(payload[13]);
        disArmTime.minute = XlinkUtils.bcdToInt(payload[14]);
        // The schedule is enabled only when the flag byte is exactly 1; any other value reads as
        // off.
        arm1.setOpen(payload[6] == 1);
        arm1.setArmTime(armTime);
        arm1.setDisArmTime(disArmTime);
        arm1.setCycleDate(XlinkUtils.toCycleDate(payload[17]));


        TimingArm arm2 = new TimingArm();
        // New Time objects are made for the second schedule so that arm1 keeps its own times.
        armTime = new Time();
        disArmTime = new Time();
        armTime.hour = XlinkUtils.bcdToInt(payload[25]);
        armTime.minute = XlinkUtils.bcdToInt(payload[26]);

        disArmTime.hour = XlinkUtils.bcdToInt(payload[29]);
        disArmTime.minute = XlinkUtils.bcdToInt(payload[30]);
        arm2.setOpen(payload[22] == 1);
        arm2.setArmTime(armTime);
        arm2.setDisArmTime(disArmTime);
        arm2.setCycleDate(XlinkUtils.toCycleDate(payload[33]));
        ArrayList<TimingArm> timingArmList = new ArrayList<>();
        timingArmList.add(arm1);
        timingArmList.add(arm2);
        Intent intent = new Intent();
        intent.setAction(Constant.armAtTimeStatusAction);
        // Sent as a Parcelable list, unlike the Serializable lists the other list decoders use.
        intent.putParcelableArrayListExtra(Constant.extraData, timingArmList);
        MyApp.sendLocalBroadcast(intent);

    }

    //探测器信息
    private void decodeDetectorList(PacketParse packet) {
        // Only a data length of exactly 130 is accepted: 2 header bytes plus four 32-byte detector
        // slots.
        if (packet.dataLength != 130) {
            Log.e("ReceiveManage", "decodeGetDetectorDevice data error");
            return;
        }
        if ((packet.dataLength - 2) % 32 != 0) {
            Log.e("ReceiveManage", "decodeDetector data size error");
            return;
        }
        // 130 / 32 gives 4. Slot i starts at 2 + 32 * i, so at 2, 34, 66 and 98.
        final int count = packet.dataLength / 32;
        List<DetectorDeviceInfo> detectorDeviceInfos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] data = new byte[32];
            System.arraycopy(packet.payload, 2 + data.length * i, data, 0, data.length);
            DetectorDeviceInfo detector = decodeDetector(data);
            // Slots that fail the tag checks in decodeDetector come back null and are skipped.
            if (detector != null) {
                detectorDeviceInfos.add(detector);
            }
        }
        if (detectorDeviceInfos.size() > 0) {
            L.logInfo("decodeDetector", "detector.size()>0");
        } else {
            L.logInfo("decodeDetector", "no detector");
        }

        Intent intent = new Intent();
        intent.setAction(Constant.getDetectorStatusAction);
        intent.putExtra(Constant.extraData, (Serializable) detectorDeviceInfos);
        MyApp.sendLocalBroadcast(intent);

    }


    /**
     * A detector slot is a run of tag, length and value items. It returns null unless the tag and
     * length bytes match exactly.
     */
    private DetectorDeviceInfo decodeDetector(byte[] data) {
        DetectorDeviceInfo detector = null;
        // Tags 1, 2, 3 and 4 must sit at offsets 2, 7, 10 and 14.
        if (data[2] != 1 || data[7] != 2 || data[10] != 3 || data[14] != 4) {
            L.logInfo("decodeDetector", "data error");
            return null;
        }
        // Lengths must be 3 for the address, 1 for the flag and 2 for the type. Byte 15, the
        // length after tag 4, is not checked.
        if (data[3] != 3 || data[8] != 1 || data[11] != 2) {
            L.logInfo("decodeDetector", "data length error");
            return null;
        } else {
            byte areaId = data[1];
            byte[] address = new byte[3];
            System.arraycopy(data, 4, address, 0, address.length);
            byte flag = data[9];
            byte[] type = new byte[2];
            System.arraycopy(data, 12, type, 0, type.length);

            // 32 - 16 leaves the 16 name bytes at offsets 16 to 31. The address is bytes 4 to 6,
            // the flag byte 9 and the type bytes 12 and 13.
            byte[] nameBytes = new byte[data.length - 4 * 4];
            System.arraycopy(data, 4 * 4, nameBytes, 0, nameBytes.length);
            detector = new DetectorDeviceInfo();
            detector.setAreaId(areaId);
            detector.setAddress(address);
            detector.setFlag(flag);
            detector.setType(type);
            String name = XlinkUtils.decodeString(nameBytes);
            L.logInfo("bbbbbbbbbbbb", (int) areaId + "==" + XlinkUtils.bytesToHex(nameBytes));
            L.logInfo("bbbbbbbbbbbb", (int) areaId + "==" + name);
            // With no stored name, the localized detector label is used. The padded area id is
            // appended either way, as for remotes.
            if (TextUtils.isEmpty(name)) {
                detector.setName(UIUtils.getString(R.string.txt_detector) + " " + XlinkUtils.padNumber(detector.getAreaId(), 2));
            } else {
                detector.setName(name + " " + XlinkUtils.padNumber(detector.getAreaId(), 2));
            }
        }
        return detector;
    }


    /**
     * 返回无线遥控器状态
     */
    private void decodeWirelessState(PacketParse packet) {
        byte[] payload = packet.payload;
        // Only an 11-byte payload is accepted, and byte 5 must be 0x14, the tag of the code item
        // that follows.
        if (payload.length != 11) {
            return;
        }
        if (payload[5] != 0x14) {
            return;
        }
        byte[] codeBytes = new byte[4];
        // Bytes 7 to 10 are the 4-byte wireless code, and byte 4 is the on/off value.
        System.arraycopy(payload, 7, codeBytes, 0, 4);

        HostParseInfo hostParseInfo = new HostParseInfo();
        hostParseInfo.setWirelessIsOpen(payload[4]);
        hostParseInfo.setWirelessCode(codeBytes);
        Intent intent = new Intent();
        intent.setAction(Constant.wirelessStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);

    }


    /**
     * 36.返回电池状况
     */
    private void decodeBatteryStatus(PacketParse packet) {
        byte[] payload = packet.payload;
        // The payload must be exactly 5 bytes. The battery status is the single value at index 4.
        if (payload.length != 5) {
            return;
        }
        HostParseInfo hostParseInfo = new HostParseInfo();
        hostParseInfo.setBattaryStatus(payload[4]);
        Intent intent = new Intent();
        intent.setAction(Constant.batteryStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }


    /**
     * 22.23.延时设置
     */
    private void decodeArmDelay(PacketParse packet) {
        byte[] payload = packet.payload;
        if (payload.length < 3) {
            return;
        }
        // The first item tag at payload[2] may be 0x16, the arm delay, or 0x17, the alarm delay.
        // Its value is at byte 4.
        if (payload[2] != 0x16 && payload[2] != 0x17) {
            return;
        }
        // Eight bytes are needed to reach the second item, whose tag is at 5 and value at 7.
        if (payload.length < 8)
            return;

        HostParseInfo hostParseInfo = new HostParseInfo();
        if (payload[2] == 0x16) {
            hostParseInfo.setArmDelay(payload[4]);
        }

        if (payload[2] == 0x17) {
            hostParseInfo.setAlarmDelay(payload[4]);
        }

        // The second item is read the same way, so the two delays can come in either order. If
        // both items carry the same tag, the later value wins.
        if (payload[5] == 0x16) {
            hostParseInfo.setArmDelay(payload[7]);
        }

        if (payload[5] == 0x17) {
            hostParseInfo.setAlarmDelay(payload[7]);
        }
        Intent intent = new Intent();
        intent.setAction(Constant.delaySetStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);

    }

    /**
     * 21.34.内置报警设置
     */
    private void decodeInnerAlarm(PacketParse packet) {
        byte[] payload = packet.payload;
        if (payload.length < 8)
            return;

        // Byte 1 must be 0x02 for the packet to count as an alarm-settings reply.
        if (payload[1] != 0x02) {
            return;
        }

        // The packet is rejected only when neither item tag at 2 or 5 is 0x22, the volume, or
        // 0x15, the duration.
        if (payload[2] != 0x22 && payload[2] != 0x15 &&
                payload[5] != 0x22 && payload[5] != 0x15) {
            return;
        }

        HostParseInfo hostParseInfo = new HostParseInfo();
        // The message id is set to the command byte, which is 6 for every packet routed here.
        hostParseInfo.setMsgId(packet.command);
        if (payload[2] == 0x22) {
            hostParseInfo.setVolArm(payload[4]);
        }

        if (payload[2] == 0x15) {
            hostParseInfo.setDurationArm(payload[4]);
        }

        if (payload[5] == 0x22) {
            hostParseInfo.setVolArm(payload[7]);
        }

        if (payload[5] == 0x15) {
            hostParseInfo.setDurationArm(payload[7]);
        }
        L.logInfo("parse", "decodeInnerAlarm");
        Intent intent = new Intent();
        intent.setAction(Constant.innerAlarmStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }

    /**
     * 1.布防状态
     */
    private void decodeDefenceState(PacketParse packet) {
        byte[] payload = packet.payload;
        if (payload.length < 14)
            return;

        HostParseInfo hostParseInfo = new HostParseInfo();

        // The message id is the command byte, always 4 on this path.
        hostParseInfo.setMsgId(packet.command);
        // The payload is a sequence of tag/length/value items: tag 1 with length 1 is the defence
        // status, tag 5 with length 1 is the wifi status, and tag 6 with length 6 is the 6-byte
        // defence time at 10-15, read only when the payload reaches byte 15.
        if (payload[3] == 0x01 && payload[2] == 0x01) {
            hostParseInfo.setDefenceStatus(payload[4]);
        }

        if (payload[5] == 0x05 && payload[6] == 0x01) {
            hostParseInfo.setWifiStatus(payload[7]);
        }

        if (payload.length >= 16 && payload[8] == 0x06 && payload[9] == 0x06) {
            byte[] defenceTime = new byte[6];
            System.arraycopy(payload, 10, defenceTime, 0, defenceTime.length);
            hostParseInfo.setDefenceTime(defenceTime);
        }
        // A field is set only when its tag and length match. The broadcast goes out even when none
        // match.
        Intent intent = new Intent();
        intent.setAction(Constant.securityStatusAction);
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }

    /**
     * 39.40.返回防区布撤防
     */
    private void decodeArmAreaStatus(PacketParse packet) {
        byte[] payload = packet.payload;
        // The payload must be exactly 6 bytes. Bytes 4 and 5 hold one bit per area, sixteen in
        // all.
        if (payload.length != 6) {
            return;
        }
        // Areas 0 to 7 come from bits 0 to 7 of byte 4 and areas 8 to 15 from byte 5. Area 10, for
        // example, reads bit 10 - 8 = 2 of payload[5].
        int[] status = new int[16];
        for (int i = 0; i < 16; i++) {
            if (i < 8) {
                status[i] = XlinkUtils.getBit(payload[4], (i));
            } else {
                status[i] = XlinkUtils.getBit(payload[5], (i - 8));
            }
        }
        HostParseInfo hostParseInfo = new HostParseInfo();
        hostParseInfo.setArmAreaStatus(status);

        Intent intent = new Intent();
        // Subcode 0x27 reports the areas armed when away (home off) and 0x28 those armed at home;
        // both arrive here from the inner-command dispatcher.
        if (payload[2] == 0x27) {
            intent.setAction(Constant.armAreaHomeoffStatusAction);
        } else if (payload[2] == 0x28) {
            intent.setAction(Constant.armAreaStatusAction);
        }
        intent.putExtra(Constant.extraData, hostParseInfo);
        MyApp.sendLocalBroadcast(intent);
    }

}
