package cn.jpush.android.helper;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.JPushMessageReceiver;

/** Hands an intent to the app's message receiver in this process, as the system would deliver it. */
public final class ReceiverUtils {

    private ReceiverUtils() {
    }

    public static void sendToReceiver(JPushMessageReceiver receiver, Context context, Intent intent) {
        if (receiver == null || intent == null) {
            return;
        }
        try {
            receiver.onReceive(context, intent);
        } catch (Throwable e) {
            Logger.w("ReceiverUtils", "receiver failed: " + e);
        }
    }
}
