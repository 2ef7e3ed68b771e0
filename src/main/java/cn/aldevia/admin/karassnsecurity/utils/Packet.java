/*
 * Integer packing for outgoing packets, most significant byte first.
 */
package cn.aldevia.admin.karassnsecurity.utils;

public class Packet {

    /**
     * 4 bytes, big-endian: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
