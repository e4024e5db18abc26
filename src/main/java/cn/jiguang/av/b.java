/*
 * Assembles a request packet by passing the service type, command code, packet id, body and juid
 * straight to the packet module's builder.
 */
package cn.jiguang.av;

import android.content.Context;

/**
 * 按服务类型、命令版本与包 id 组装请求包
 */
public final class b {

    public static byte[] a(Context context, int serviceType, int commandCode, long packetId, byte[] body, long juid) {
        return cn.jiguang.packet.PacketBuilder.build(context, serviceType, commandCode, packetId, body, juid);
    }
}
