package cn.jiguang.dy;

import android.content.Context;

import cn.jiguang.log.Logger2;

/**
 * 本地库 jcore 通过 {@link Protocol#dispatch} 回调的入口。本地库不随工程提供，没有 Java 代码发出这些命令，
 * 因此只记录收到的命令，不作处理。
 */
final class ProtocolHandler {

    static Object handle(Context context, int tid, int cmd, Object data) {
        Logger2.debug("ProtocolHandler", "tid:" + tid + " cmd:" + cmd + " data:" + data);
        return null;
    }
}
