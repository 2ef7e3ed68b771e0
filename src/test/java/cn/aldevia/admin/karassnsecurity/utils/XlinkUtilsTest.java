package cn.aldevia.admin.karassnsecurity.utils;

import cn.aldevia.admin.karassnsecurity.utils.buffer.WriteBuffer;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XlinkUtilsTest {

    @Test
    public void writeBufferLengthIsDeclaredSizeAndInsertGoesAfterIndex() {
        WriteBuffer wb = new WriteBuffer(4);
        wb.writeByte((byte) 0x7e);
        wb.writeByte((byte) 0x7e);
        wb.writeUnsignedByte(5);
        assertEquals(4, wb.length());

        // buildFrame's escape: 0x7e becomes 0x7d 0x02
        wb.setByte(1, (byte) 0x7d);
        wb.insertByte(1, (byte) 0x02);
        assertEquals(5, wb.length());
        assertArrayEquals(new byte[]{0x7e, 0x7d, 0x02, 5, 0}, wb.toByteArray());
    }

    @Test
    public void areasPackedAsSendTagReadBackAsDecodeArmAreaStatus() {
        byte[] tag = new byte[16];
        tag[0] = 1;
        tag[3] = 1;
        tag[9] = 1;
        tag[15] = 1;
        byte[] value = new byte[2];
        for (int i = 0; i < 16; i++) {
            if (tag[i] == 1) {
                if (i < 8) {
                    value[0] = XlinkUtils.setBit(7 - i, value[0]);
                } else {
                    value[1] = XlinkUtils.setBit(15 - i, value[1]);
                }
            }
        }
        // area i is bit 1 << i on the wire
        assertArrayEquals(new byte[]{0x09, (byte) 0x82}, value);
        for (int i = 0; i < 16; i++) {
            int bit = i < 8 ? XlinkUtils.getBit(value[0], i) : XlinkUtils.getBit(value[1], i - 8);
            assertEquals(tag[i], bit);
        }
    }

    @Test
    public void weekdayMaskRoundTrip() {
        byte mask = (byte) 0b0111110;
        for (int i = 0; i < 7; i++) {
            assertEquals(i >= 1 && i <= 5, XlinkUtils.isBitSet(mask, i));
        }
        mask = XlinkUtils.updateRepeatMask(6, mask, true);
        mask = XlinkUtils.updateRepeatMask(1, mask, false);
        assertEquals((byte) 0b1111100, mask);
        assertEquals(mask, XlinkUtils.toCycleDate(XlinkUtils.encodeCycleDate(mask)));
    }

    @Test
    public void wirelessCodeRoundTrip() {
        int[] values = {0, 1, 2, 3, 3, 2, 1, 0};
        byte[] code = XlinkUtils.intsToBytes(values);
        assertArrayEquals(new byte[]{0x01, 0x23, 0x32, 0x10}, code);
        assertEquals("01233210", XlinkUtils.formatCode(code).replace(" ", ""));
        assertEquals("01233210", XlinkUtils.joinValues(0, 1, 2, 3, 3, 2, 1, 0));
    }

    @Test
    public void nameIsCutToSixteenGbkBytesOnCharacterBoundary() {
        byte[] bytes = XlinkUtils.stringToBytes("a客厅卧室厨房阳台书");
        assertEquals(15, bytes.length);
        byte[] field = new byte[16];
        System.arraycopy(bytes, 0, field, 0, bytes.length);
        assertEquals("a客厅卧室厨房阳", XlinkUtils.decodeString(field));
        assertEquals("", XlinkUtils.decodeString(new byte[16]));
    }

    @Test
    public void bcd() {
        assertEquals(23, XlinkUtils.bcdToInt((byte) 0x23));
        int[] digits = XlinkUtils.splitDigits(59);
        assertEquals((byte) 0x59, XlinkUtils.digitsToByte(digits[0], digits[1]));
        assertEquals("09", XlinkUtils.formatByte((byte) 0x09));
    }

    @Test
    public void findFreeIdGivesSmallestUnusedFromOne() {
        assertEquals(3, XlinkUtils.findFreeId(new int[]{1, 2, 4}, 16));
        assertEquals(1, XlinkUtils.findFreeId(new int[]{2, 3}, 16));
    }

    @Test
    public void nextMsgIdIsNeverZero() {
        for (int i = 0; i < 300; i++) {
            byte id = XlinkUtils.nextMsgId();
            assertTrue(id > 0);
            assertFalse(id == 0x7d || id == 0x7e);
        }
    }
}
