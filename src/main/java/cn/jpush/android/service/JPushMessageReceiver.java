package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.local.JPushAction;

/**
 * The base of the app's push receiver (declared in its manifest). The SDK calls these methods with what it
 * receives; an app overrides the ones it wants, and the defaults hand each call on to the push module.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /** The push module's handler, loaded by name so that the receiver base needs nothing else of the SDK. */
    private static final String ACTION_CLASS = "cn.jpush.android.action.ActionHandler";
    private static JPushAction action;

    static synchronized JPushAction getAction() {
        if (action == null) {
            try {
                action = (JPushAction) Class.forName(ACTION_CLASS).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no push handler " + ACTION_CLASS, e);
            }
        }
        return action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getAction().onJPushMessageReceive(context, this, intent);
    }

    /** A custom message (not shown as a notification). */
    public void onMessage(Context context, CustomMessage customMessage) {
        getAction().onMessage(context, customMessage);
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        getAction().onNotifyMessageArrived(context, message);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        getAction().onNotifyMessageOpened(context, message);
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    /** A button of a notification with actions was clicked. */
    public void onMultiActionClicked(Context context, Intent intent) {
        getAction().onMultiAction(context, intent);
    }

    /** The notification the app builds itself for a message; null lets the SDK build it. */
    public android.app.Notification getNotification(Context context, NotificationMessage message) {
        return null;
    }

    /** Whether the app may show notifications, checked at start (source 0) or when it changed. */
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
