/*
 * Decodes one raw frame. The constructor unescapes the bytes, checks the 0x7E head, the 0x7E or
 * 0x9F tail and the length byte, then fills the public header fields and payload and sets valid.
 * After unescaping, the layout is head, command, length, six address bytes, flag, subCommand,
 * sequence, payload, checksum, 0x7E. The constructor never checks the checksum, so callers run
 * verifyChecksum separately, and they should read fields only when valid is true.
 */
package cn.aldevia.admin.karassnsecurity.bean;

import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.utils.buffer.WriteBuffer;

import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class PacketParse {

    //region domain members

    /**
     * 数据帧
     */
    public byte[] frame;

    /**
     * 数据是否有效
     */
    public boolean valid;

    /**
     * 命令字
     */
    public byte command;

    /**
     * 数据长度
     */
    public int dataLength;

    /**
     * 设备地址
     */
    public byte[] address;

    /**
     * 标志
     */
    public byte flag;

    /**
     * 子命令字
     */
    public byte subCommand;

    /**
     * 序列号
     */
    public byte sequence;

    /**
     * 数据
     */
    public byte[] payload;

    /**
     * 校验码
     */
    public byte checksum;

    //endregion

    //region constructors

    public PacketParse(byte[] buffer) {
        frame = unescape(buffer);
        L.logInfo("PacketParse", "databuffff==" + XlinkUtils.bytesToHex(buffer));
        L.logInfo("PacketParse", "sourceBuff==" + XlinkUtils.bytesToHex(frame));

        valid = false;

        // A frame must exceed 14 bytes. With a length byte of 0 the head-to-end span is exactly 14
        // bytes, so an empty-payload frame passes only if bytes follow its end marker.
        if (frame.length > 14) {
            MyLog.e("PacketParse", "数据有消息体");
            if (frame[0] != (byte) 0x7E) {
                MyLog.e("PacketParse", "帧头格式不对");
                return;
            }
            MyLog.e("PacketParse", "数据帧头正确");
            // With a 0x9F tail, the 0x7E end marker must sit earlier, as the length check below
            // requires.
            if (frame[frame.length - 1] != (byte) 0x7E && frame[frame.length - 1] != (byte) 0x9f) {
                MyLog.e("PacketParse", "帧尾格式不对");
                return;
            }
            MyLog.e("PacketParse", "数据帧尾正确");

            // Example: a length byte of 2 gives 15, so payload is frame[12..13], checksum is
            // frame[14] and frame[15] must be 0x7E.
            int frameEndIndex = XlinkUtils.byteToInt(frame[2]) + 13;
            if (frameEndIndex < 0 || frameEndIndex >= frame.length
                    || frame[frameEndIndex] != (byte) 0x7E) {
                MyLog.e("PacketParse", "数据长度不对");
                return;
            }
            MyLog.e("PacketParse", "数据长度正确");

            command = frame[1];
            dataLength = XlinkUtils.byteToInt(frame[2]);
            address = new byte[6];
            System.arraycopy(frame, 3, address, 0, address.length);
            flag = frame[9];
            subCommand = frame[10];

            sequence = frame[11];

            payload = new byte[dataLength];
            System.arraycopy(frame, 12, payload, 0, payload.length);
            checksum = frame[12 + payload.length];

            valid = true;
        } else {
            MyLog.e("PacketParse", "数据没有消息体");

        }
    }
    //endregion

    //region methods

    /**
     * 校验数据帧
     */
    public boolean verifyChecksum(byte[] bs) {
        boolean result = false;

        // The checksum is the byte-wrapped sum of bytes 1 through length-3, compared with the byte
        // before the tail. Example: 7E 01 02 03 06 7E sums 1+2+3 = 6, which matches bs[4], so the
        // result is true. An empty array throws ArrayIndexOutOfBoundsException.
        if (bs[bs.length - 1] == (byte) 0x7E) {
            byte checkCode = 0;
            for (int i = 1; i < bs.length - 2; i++) {
                checkCode += bs[i];
            }
            System.out.println(XlinkUtils.byteToHex(checkCode) + " ");
            result = checkCode == bs[bs.length - 2];
        } else if (bs[bs.length - 1] == (byte) 0x9f) {
            L.logInfo("checkCode", "bs[bs.length-1]==" + bs[bs.length - 1]);
            L.logInfo("checkCode", "bs[bs.length-2]==" + bs[bs.length - 2]);
            L.logInfo("checkCode", "bs[bs.length-1]==" + bs.length);
            int markerIndex = 0;
            // Searches from index 12 for the first 0x7E followed by 0x9F. The sum then covers
            // bytes 1 through marker-2 and is compared with the byte just before that 0x7E.
            for (int i = 12; i < bs.length - 1; i++) {
                L.logInfo("checkCode", "bs[" + i + "]==" + bs[i]);

                if (bs[i] == (byte) 0x7e && bs[i + 1] == (byte) 0x9f) {
                    markerIndex = i;
                    L.logInfo("checkCode", "index==" + bs[i]);
                    break;
                }
            }
            // If no marker is found the result stays false, and any tail other than 0x7E or 0x9F
            // also returns false.
            if (markerIndex == 0) {
                return result;
            }
            byte checkCode = 0;
            for (int i = 1; i < markerIndex - 1; i++) {
                checkCode += bs[i];
            }
            result = checkCode == bs[markerIndex - 1];
        }

        return result;
    }

    //endregion

    //region private methods

    /**
     * 转义反转
     */
    public static byte[] unescape(byte[] buffer) {
        //求转义的字节数量
        int count = findEscapePositions(buffer).size();

        // With nothing to remove, the same array is returned, not a copy. Example: 7E 01 7D 02 05
        // 7E has one 0x7D, so count is 1; 7D 02 becomes 7E and the 02 after 7D is dropped, giving
        // 7E 01 7E 05 7E.
        if (count != 0) {
            //新建只存放真实数据的Buffer
            WriteBuffer unEscapeBuffer = new WriteBuffer(buffer.length - count);
            //先加入前两个字节
            unEscapeBuffer.writeByte(buffer[0]);
            // The first two bytes are always kept. After that, any byte whose raw predecessor is
            // 0x7E or 0x7D is dropped, and 0x7D 0x02 stands for 0x7E.
            unEscapeBuffer.writeByte(buffer[1]);

            //从第三个字节开始循环
            for (int i = 2; i < buffer.length; i++) {
                //若未发现转义标志
                if (buffer[i - 1] != 0x7E && buffer[i - 1] != 0x7D) {
                    //则添加该字节
                    unEscapeBuffer.writeByte(buffer[i] == 0x7D && buffer[i + 1] == 0x02 ? (byte) 0x7E : buffer[i]);
                }
            }
            //把此缓冲区的内容写入一个新创建的 byte 数组，返回byte数组
            buffer = unEscapeBuffer.toByteArray();
        }

        return buffer;
    }

    /**
     * 找到所有转义标志 0x7E or 0x7D 的位置
     */
    private static List<Integer> findEscapePositions(byte[] buffer) {
        List<Integer> escapePositions = new ArrayList<Integer>();
        // With a 0x7E tail, every 0x7E or 0x7D strictly between the first and last byte is
        // counted. Any other tail counts nothing, so unescape leaves the buffer as it is.
        if (buffer[buffer.length - 1] == (byte) 0x7E) {
            //在转义区域中
            for (int i = 1; i < buffer.length - 1; i++) {
                if (buffer[i] == 0x7E || buffer[i] == 0x7D) {
                    escapePositions.add(i);
                }
            }
        } else if (buffer[buffer.length - 1] == (byte) 0x9f) {
            //在转义区域中
            for (int i = 12; i < buffer.length - 1; i++) {
                if (buffer[i] == 0x7E && buffer[i + 1] == (byte) 0x9f) {
                    for (int j = 1; j < i; j++) {
                        if (buffer[j] == 0x7E || buffer[j] == 0x7D) {
                            // Each 0x7E or 0x7D found before the marker adds the marker index i,
                            // so the list may repeat one value; unescape reads only its size.
                            escapePositions.add(i);
                        }
                    }
                    break;
                }
            }
        }

        return escapePositions;
    }

//endregion

}
