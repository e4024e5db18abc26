/*
 * Collects a DNS message in memory as bytes, writing integers big-endian; toByteArray returns what
 * was written.
 */
package cn.jiguang.dns;

import java.io.ByteArrayOutputStream;

/**
 * 写出 DNS 报文
 */
final class DnsOutput {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void writeU8(int value) {
        out.write(value & 0xFF);
    }

    void writeUnsignedShort(int value) {
        // 0x1234 goes out as 0x12 then 0x34; writeU8 keeps only the low eight bits.
        writeU8(value >>> 8);
        writeU8(value);
    }

    void writeU32(long value) {
        writeUnsignedShort((int) (value >>> 16));
        writeUnsignedShort((int) value);
    }

    void writeByteArray(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
