package cn.jpush.android.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/** What the receiver's default callbacks do: log what arrived, and hand notification events on to the app. */
public final class MessageReceiverHelper {

    private static final String TAG = "MessageReceiverHelper";
    private static final MessageReceiverHelper INSTANCE = new MessageReceiverHelper();

    private MessageReceiverHelper() {
    }

    public static MessageReceiverHelper getInstance() {
        return INSTANCE;
    }

    /** An intent delivered to the receiver as a broadcast. */
    public void onReceive(Context context, JPushMessageReceiver receiver, Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.d(TAG, "receiver " + receiver.getClass().getName() + " got " + intent.getAction());
    }

    public static void onMultiAction(Context context, Intent intent) {
        Logger.d(TAG, "multi action clicked: " + (intent == null ? null : intent.getExtras()));
    }

    public static void onMessage(Context context, CustomMessage customMessage) {
        Logger.d(TAG, "custom message: " + customMessage);
    }

    /** Sends the notification event as a broadcast under the given action to the app's own package. */
    public static void onNotifyMessage(Context context, NotificationMessage message, String action) {
        Logger.d(TAG, "notification " + action + ": " + message);
        if (context == null || message == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(NotificationMessage.class.getName(), message);
        context.sendBroadcast(intent);
    }
}
