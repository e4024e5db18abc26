/*
 * Builds a complete business packet, or null when wrap rejects its size; juid and body trade
 * places against the protocol builder's argument order.
 */
package cn.jiguang.packet;

import android.content.Context;

/**
 * 业务请求包：命令、版本、rid、juid 与包体，经 {@link cn.jiguang.protocol.PacketBuilder} 组装
 */
public final class PacketBuilder {

    public static byte[] build(Context context, int command, int version, long rid, byte[] body, long juid) {
        return cn.jiguang.protocol.PacketBuilder.wrap(context,
                cn.jiguang.protocol.PacketBuilder.build(command, version, rid, juid, body));
    }
}
