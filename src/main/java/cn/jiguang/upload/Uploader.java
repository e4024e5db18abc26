/*
 * Handles one received packet: it decodes it and drops it with a warning when malformed. Heartbeat
 * answers are handled locally, and every other header and body goes to ActionDispatcher.
 */
package cn.jiguang.upload;

import android.content.Context;
import android.util.Pair;

import java.nio.ByteBuffer;

import cn.jiguang.cache2.ActionBroadcaster;
import cn.jiguang.cache2.ActionDispatcher;
import cn.jiguang.log.Logger2;
import cn.jiguang.protocol.DispatchMessage;
import cn.jiguang.protocol.PacketBuilder;
import cn.jiguang.protocol.PacketCodec;

/**
 * 处理长连接上收到的一个数据包：心跳应答交给连接管理，其余按命令分发给各模块
 */
public final class Uploader {

    public static void upload(Context context, byte[] payload) {
        Pair<DispatchMessage, ByteBuffer> packet = PacketCodec.decode(context, payload, "");
        if (packet == null) {
            Logger2.warn("Uploader", "dropped a bad packet");
            return;
        }
        // A heartbeat answer ends here and never reaches ActionDispatcher, so no module sees
        // command 2.
        if (packet.first.command == PacketBuilder.CMD_HEARTBEAT) {
            ActionBroadcaster.getInstance().onHeartbeatResponse();
            return;
        }
        ActionDispatcher.onReceiveMessage(context, packet.first, packet.second);
    }
}
