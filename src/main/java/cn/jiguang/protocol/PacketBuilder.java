/*
 * Lays out outgoing packets. header writes the 20-byte header with a zero length placeholder, and
 * each build overload appends its body fields and returns the bytes. wrap then copies the result
 * and fills in the real length, so a packet that skips wrap keeps 0 in its length field.
 */
package cn.jiguang.protocol;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import cn.jiguang.buffer.ByteWriter;

/**
 * 组装发往服务器的 TCP 数据包（包头见 {@link DispatchMessage}）
 */
public final class PacketBuilder {

    /**
     * These codes go in the header's one-byte command field; Uploader compares incoming packets
     * against CMD_HEARTBEAT.
     */
    public static final int CMD_REGISTER = 0;
    public static final int CMD_LOGIN = 1;
    public static final int CMD_HEARTBEAT = 2;

    /**
     * 包头：长度先占位，由 {@link #wrap} 回填
     */
    public static ByteWriter header(int version, int command, long rid, long juid) {
        ByteWriter writer = new ByteWriter(DispatchMessage.HEADER_LENGTH + 128);
        // Two-byte placeholder for the packet length, which wrap overwrites once the whole packet
        // is known.
        writer.writeShort(0);
        writer.writeByte(version);
        writer.writeByte(command);
        writer.writeLong(rid);
        writer.writeLong(juid);
        return writer;
    }

    public static void writeString(ByteWriter writer, String text) {
        // The prefix counts UTF-8 bytes, not characters: "中" writes prefix 3 and then three bytes.
        // Null writes prefix 0 and nothing else, so it reads back as an empty string.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        writer.writeShort(bytes.length);
        writer.writeBytes(bytes);
    }

    /**
     * 注册包
     */
    public static byte[] build(long rid, String body, String header, String grf, String regIDs, long flags, String registrationId) {
        // Version 0 and juid 0 go in the header, since a successful registration answer is what
        // delivers the juid.
        ByteWriter writer = header(0, CMD_REGISTER, rid, 0);
        writeString(writer, body);
        writeString(writer, header);
        writeString(writer, grf);
        writeString(writer, regIDs);
        writer.writeShort((int) flags);
        writeString(writer, registrationId);
        return writer.toByteArray();
    }

    /**
     * 登录包
     */
    public static byte[] build(long rid, long juid, String token, String appKey, String version, short logVersions,
                               byte loginFlag, int netType, String deviceId, String extra, String advId, String registrationId) {
        ByteWriter writer = header(0, CMD_LOGIN, rid, juid);
        // The juid appears twice: once in the header and again as the first body field.
        writer.writeLong(juid);
        writeString(writer, token);
        writeString(writer, appKey);
        writeString(writer, version);
        writer.writeShort(logVersions);
        writer.writeByte(loginFlag);
        writer.writeByte(netType);
        writeString(writer, deviceId);
        writeString(writer, extra);
        writeString(writer, advId);
        writeString(writer, registrationId);
        return writer.toByteArray();
    }

    /**
     * 通用业务包
     */
    public static byte[] build(int command, int version, long rid, long juid, byte[] body) {
        ByteWriter writer = header(version, command, rid, juid);
        // A null body yields a header-only packet of 20 bytes.
        if (body != null) {
            writer.writeBytes(body);
        }
        return writer.toByteArray();
    }

    /**
     * 回填包长度；不足一个包头或超出长度上限时为 null
     */
    public static byte[] wrap(Context context, byte[] packet) {
        // The upper bound matches the 15 bits that DispatchMessage keeps when reading the length;
        // anything shorter than the header has no room for one.
        if (packet == null || packet.length < DispatchMessage.HEADER_LENGTH || packet.length > 0x7FFF) {
            return null;
        }
        ByteWriter writer = new ByteWriter(packet.length);
        writer.writeBytes(packet);
        writer.writeShortAt(packet.length, 0);
        return writer.toByteArray();
    }
}
