/*
 * Splits a received packet into its parsed header and a body buffer, accepting it only when the
 * declared length equals the array length exactly.
 */
package cn.jiguang.protocol;

import android.content.Context;
import android.util.Pair;

import java.nio.ByteBuffer;

/**
 * 拆分服务器下发的数据包：包头与包体
 */
public final class PacketCodec {

    /**
     * @return 包头与包体；数据短于包头或长度字段与数据不符时为 null
     */
    public static Pair<DispatchMessage, ByteBuffer> decode(Context context, byte[] data, String tag) {
        if (data == null || data.length < DispatchMessage.HEADER_LENGTH) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        DispatchMessage header = DispatchMessage.read(buffer);
        if (header.length != data.length) {
            return null;
        }
        // The slice starts after the 20 header bytes and shares the array, so 26 bytes give a
        // 6-byte body.
        return new Pair<DispatchMessage, ByteBuffer>(header, buffer.slice());
    }
}
