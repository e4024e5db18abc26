/*
 * Builds a heartbeat packet from the shared protocol header for the heartbeat command followed by
 * the 4-byte session id. Finished packets are handed to the protocol's wrap step before sending.
 */
package cn.jiguang.av;

import android.content.Context;

import cn.jiguang.buffer.ByteWriter;

/**
 * 心跳包：包头之后为 session id(4)
 */
public final class PacketBuilder {

    /**
     * A null rid is written into the header as 0.
     */
    public static byte[] buildPacket(Long rid, int sessionId, long juid, short version) {
        ByteWriter writer = cn.jiguang.protocol.PacketBuilder.header(version,
                cn.jiguang.protocol.PacketBuilder.CMD_HEARTBEAT, rid == null ? 0 : rid, juid);
        writer.writeInt(sessionId);
        return writer.toByteArray();
    }

    public static byte[] encodePacket(Context context, byte[] packet) {
        return cn.jiguang.protocol.PacketBuilder.wrap(context, packet);
    }
}
