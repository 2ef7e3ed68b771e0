/*
 * Writes bytes into a fixed-size array in order, with a cursor that only moves forward. setByte
 * and getByte reach any index without moving the cursor, and insertByte grows the array by one
 * while keeping the cursor on the same logical byte. A write past the end throws
 * ArrayIndexOutOfBoundsException rather than growing the array.
 */
package cn.aldevia.admin.karassnsecurity.utils.buffer;

/**
 * 定长写缓冲区
 * length() is the declared size, not the number of bytes written so far; toByteArray() returns
 * all length() bytes, unwritten ones as 0. Only insertByte makes the buffer longer.
 */
public class WriteBuffer {

    private byte[] buffer;
    private int position;

    public WriteBuffer(int size) {
        buffer = new byte[size];
    }

    public void writeByte(byte b) {
        buffer[position++] = b;
    }

    public void writeUnsignedByte(int b) {
        writeByte((byte) b);
    }

    public void writeBytes(byte[] bytes) {
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    public void writeBuffer(WriteBuffer wb) {
        // Copies all of wb's declared length, so any unwritten zeros in wb are written here too.
        writeBytes(wb.toByteArray());
    }

    public int length() {
        return buffer.length;
    }

    public byte[] toByteArray() {
        return buffer.clone();
    }

    public byte[] array() {
        // Returns the live array, so writes through it change this buffer; after insertByte it no
        // longer belongs to the buffer.
        return buffer;
    }

    public byte getByte(int index) {
        return buffer[index];
    }

    public void setByte(int index, byte b) {
        buffer[index] = b;
    }

    /**
     * 在 index 之后插入一个字节: b lands at index + 1 and the bytes after it move up by one.
     */
    public void insertByte(int index, byte b) {
        byte[] newBuffer = new byte[buffer.length + 1];
        System.arraycopy(buffer, 0, newBuffer, 0, index + 1);
        newBuffer[index + 1] = b;
        System.arraycopy(buffer, index + 1, newBuffer, index + 2, buffer.length - index - 1);
        buffer = newBuffer;
        // Example: with bytes [a,b,c] and position 2, insertByte(0, x) gives [a,x,b,c] and
        // position 3, so the next write still lands on the slot that followed b.
        if (position > index) {
            position++;
        }
    }
}
