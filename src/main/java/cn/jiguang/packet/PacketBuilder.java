package cn.jiguang.packet;

import android.content.Context;

/**
 * 业务请求包：命令、版本、rid 与包体，经 {@link cn.jiguang.protocol.PacketBuilder} 组装并回填
 */
public final class PacketBuilder {

    public static byte[] build(Context context, int command, int version, long rid, byte[] body, long juid) {
        byte[] packet = cn.jiguang.protocol.PacketBuilder.wrap(context,
                cn.jiguang.protocol.PacketBuilder.build(command, version, rid, body));
        if (packet != null && juid != 0) {
            for (int i = 0; i < 8; i++) {
                packet[12 + i] = (byte) (juid >>> (56 - 8 * i));
            }
        }
        return packet;
    }
}
