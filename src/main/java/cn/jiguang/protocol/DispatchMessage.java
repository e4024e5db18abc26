/*
 * Holds the fixed 20-byte header that starts every packet and parses it from a buffer. PacketCodec
 * calls read, then slices what follows as the body, while PacketBuilder writes the same layout.
 */
package cn.jiguang.protocol;

import java.nio.ByteBuffer;

/**
 * TCP 数据包头（20 字节）：包长度(2) 版本(1) 命令(1) rid(8) juid(8)，之后为包体
 */
public final class DispatchMessage {

    public static final int HEADER_LENGTH = 20;

    public int length;
    public int version;
    public int command;
    public long rid;
    public long juid;

    public DispatchMessage(int length, int version, int command, long rid, long juid) {
        this.length = length;
        this.version = version;
        this.command = command;
        this.rid = rid;
        this.juid = juid;
    }

    static DispatchMessage read(ByteBuffer buffer) {
        // The high bit is dropped, so lengths run from 0 to 32767: bytes 0x80 0x20 read as the
        // short -32736 and mask to 32.
        int length = buffer.getShort() & 0x7FFF;
        int version = buffer.get() & 0xFF;
        int command = buffer.get() & 0xFF;
        return new DispatchMessage(length, version, command, buffer.getLong(), buffer.getLong());
    }

    @Override
    public String toString() {
        return "[DispatchMessage] - len:" + length + ", version:" + version + ", command:" + command
                + ", rid:" + rid + ", juid:" + juid;
    }
}
