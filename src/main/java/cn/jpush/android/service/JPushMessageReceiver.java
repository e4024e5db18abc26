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

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushAction.getInstance().onJPushMessageReceive(context, this, intent);
    }

    /** A custom message (not shown as a notification). */
    public void onMessage(Context context, CustomMessage customMessage) {
        JPushAction.getInstance().onMessage(context, customMessage);
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        JPushAction.getInstance().onNotifyMessageArrived(context, message);
    }

    /** By default a click on a notification opens the app at its launcher activity. */
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        JPushAction.getInstance().onNotifyMessageOpened(context, message);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    /** A button of a notification with actions was clicked. */
    public void onMultiActionClicked(Context context, Intent intent) {
        JPushAction.getInstance().onMultiAction(context, intent);
    }

    /** The notification the app builds itself for a message; null lets the SDK build it. */
    public android.app.Notification getNotification(Context context, NotificationMessage message) {
        return null;
    }

    /** Whether the app may show notifications, checked at start (source 0) or when it changed. */
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
