/*
 * Builds a version report body of 4 + 2 + n bytes; a null version becomes an empty string, written
 * as a zero length prefix.
 */
package cn.jiguang.protocol;

import cn.jiguang.buffer.ByteWriter;

/**
 * 上报 SDK 版本的包体：用户控制属性(2)、平台(2)、版本字符串
 */
public final class VersionPacket {

    public static byte[] build(short userCtrl, short platform, String version) {
        ByteWriter writer = new ByteWriter(64);
        writer.writeShort(userCtrl);
        writer.writeShort(platform);
        PacketBuilder.writeString(writer, version == null ? "" : version);
        return writer.toByteArray();
    }
}
