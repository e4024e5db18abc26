/*
 * Builds a growable big-endian byte buffer. The plain write methods append at the end, calling
 * ensureCapacity first so the array grows as needed. The At methods overwrite bytes that are
 * already reserved, so a caller can write a placeholder and patch it later. count is both the
 * write position and the number of valid bytes, and toByteArray copies out exactly that many.
 */
package cn.jiguang.buffer;

import cn.jiguang.log.Logger2;
import java.math.BigInteger;

public final class ByteWriter {

    private final static BigInteger TWO_POW_64 = BigInteger.ONE.shiftLeft(64);

    /**
     * Backing array; only the first count bytes hold data, the rest is spare room.
     */
    private byte[] buffer;
    private int count;
    private int markPos;

    public ByteWriter() {
        this(32);
    }

    public ByteWriter(int initialCapacity) {
        buffer = new byte[initialCapacity];
        count = 0;
        markPos = -1;
    }


    /**
     * 检查是否需要重新申请新的内存
     */
    private void ensureCapacity(int length) {
        if (buffer.length - count >= length) {
            return;
        }

        // 扩容策略，如果长度不够则分配足够的内存，内存够则copy原值并扩容
        int next = buffer.length * 2;
        // Grows to double the old length, or to exactly what is needed if doubling is not enough:
        // with length 32 and count 30, asking for 8 gives 64 and asking for 100 gives 130.
        byte temp[] = new byte[next < count + length ? count + length : next];
        // Only the count valid bytes are carried over into the new array.
        System.arraycopy(buffer, 0, temp, 0, count);
        buffer = temp;
    }

    /**
     * Rebuilds a string by XOR-ing each char with one of three keys chosen by its index modulo 4,
     * or inverting its bits at every fourth index; the char cast keeps only the low 16 bits.
     */
    private static String decode(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3a7ff));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x583bb7c2));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xde27f653));
                    break;
                default:
                    builder.append((char) (~chars[i]));
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * 写入两个字节
     */
    public final void writeShort(int value) {
        // An out-of-range value is only logged; the write still goes ahead and keeps the low 16
        // bits.
        if (value < 0 || value > 65536) {
            String msg = (value
                    + decode("").intern()
                    + decode("").intern());
            Logger2.debug(decode("").intern(), msg);
        }
        ensureCapacity(2);
        // High byte first, so 0x1234 is stored as 0x12 then 0x34.
        buffer[count++] = (byte) ((value >>> 8) & 0xFF);
        buffer[count++] = (byte) (value & 0xFF);
    }

    /**
     * 写入八个字节
     */
    public final void writeLong(long value) {
        ensureCapacity(8);
        // Most significant byte first, the same big-endian order as the other writers.
        buffer[count++] = (byte) ((value >>> 56) & 0xFF);
        buffer[count++] = (byte) ((value >>> 48) & 0xFF);
        buffer[count++] = (byte) ((value >>> 40) & 0xFF);
        buffer[count++] = (byte) ((value >>> 32) & 0xFF);
        buffer[count++] = (byte) ((value >>> 24) & 0xFF);
        buffer[count++] = (byte) ((value >>> 16) & 0xFF);
        buffer[count++] = (byte) ((value >>> 8) & 0xFF);
        buffer[count++] = (byte) (value & 0xFF);
    }


    public final void writeBytes(byte data[], int offset, int len) {
        ensureCapacity(len);
        // offset and len must lie within data, or arraycopy throws after capacity was reserved but
        // before count moves.
        System.arraycopy(data, offset, buffer, count, len);
        count += len;
    }

    public final void writeByte(int value) {
        ensureCapacity(1);
        buffer[count++] = (byte) (value & 0xFF);
    }

    /**
     * Takes a long but stores only its low 32 bits, big-endian.
     */
    public final void writeInt(long value) {
        ensureCapacity(4);
        // Writes at the current end through the back-fill method, and only then advances count.
        writeIntAt(value, count);
        count += 4;
    }

    public final void writeBytes(byte[] data) {
        writeBytes(data, 0, data.length);
    }

    /**
     * 回填四个字节到指定位置
     */
    public final void writeIntAt(long value, int pos) {
        // No capacity check: pos through pos+3 must already be inside the array, normally bytes
        // reserved by an earlier writeInt.
        buffer[pos] = (byte) ((value >>> 24) & 0xFF);
        buffer[pos + 1] = (byte) ((value >>> 16) & 0xFF);
        buffer[pos + 2] = (byte) ((value >>> 8) & 0xFF);
        buffer[pos + 3] = (byte) (value & 0xFF);
    }

    public final void writeShortAt(int value, int pos) {
        // Same as writeIntAt but for two bytes; pos+1 must already be inside the array.
        buffer[pos] = (byte) ((value >>> 8) & 0xFF);
        buffer[pos + 1] = (byte) (value & 0xFF);
    }

    public final void writeByteAt(byte value, int pos) {
        buffer[pos] = value;
    }

    public final int size() {
        return count;
    }

    public final byte[] toByteArray() {
        // Returns a copy trimmed to count bytes, so later writes do not change it.
        byte[] result = new byte[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }

}
