/*
 * Walks a received DNS message, reading big-endian integers and byte runs from a moving position
 * that jump can reset for name compression.
 */
package cn.jiguang.dns;

import java.io.IOException;

/**
 * 读取 DNS 报文的游标
 */
final class DnsInput {

    private final byte[] data;
    private int pos;

    DnsInput(byte[] data) {
        this.data = data;
    }

    private void require(int n) throws IOException {
        // Every read checks its length first, so a short message raises IOException instead of an
        // index error.
        if (pos + n > data.length) {
            throw new IOException("truncated DNS message");
        }
    }

    int current() {
        return pos;
    }

    void jump(int index) throws IOException {
        if (index < 0 || index >= data.length) {
            throw new IOException("bad DNS pointer");
        }
        pos = index;
    }

    int readU8() throws IOException {
        require(1);
        return data[pos++] & 0xFF;
    }

    int readUnsignedShort() throws IOException {
        // Java evaluates the left operand first, so the high byte comes first: bytes 0x01 0x02
        // give 258.
        return (readU8() << 8) | readU8();
    }

    long readU32() throws IOException {
        // Built in a long so a set top bit stays positive: four 0xFF bytes give 4294967295.
        return ((long) readUnsignedShort() << 16) | readUnsignedShort();
    }

    byte[] readByteArray(int n) throws IOException {
        require(n);
        byte[] out = new byte[n];
        System.arraycopy(data, pos, out, 0, n);
        pos += n;
        return out;
    }
}
