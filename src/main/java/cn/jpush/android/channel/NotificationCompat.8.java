package cn.jpush.android.channel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.PushNotificationBuilder;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.DeviceCompat;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JPushMessageReceiver;
import org.json.JSONObject;

public class NotificationCompat {

    /**
     * Posts a notification for one payload. A non-empty sdkType must match one fixed value, and
     * that selects the badge path ("building"). An empty sdkType selects the regular path. Every
     * early exit reports a numeric code through ErrorReporter. Only an exception falls through to
     * the broadcast and error log at the end.
     */
    private static void showNotification(Context context, PushPayload payload) {
        String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2")
                .intern();

        // once set, a failure is only logged and no error broadcast is sent
        boolean skipErrorBroadcast = false;
        boolean building = false;
        Throwable exception = null;

        JCoreHelper.triggerSceneCheck(context);

        try {
            // An empty sdkType skips all of these checks and leaves building false.
            if (!TextUtils.isEmpty(payload.sdkType)) {
                if (payload.sdkType.equals(decode("\uafca\u29f3\u84c6").intern())) {
                    if (DeviceCompat.isNotificationBlocked()) {
                        Logger.d(tag, decode("\uafcd\u29e8\u84d3\uffdf\uafdd\u29e5\u84c0\uff96\uafda\u29e5\u8496\uff96\uafca\u29a0\u84df\uff91\uaf99\u29e2\u84da\uff9e\uafda\u29eb\u8496\uff93\uafd0\u29f3\u84c2")
                                .intern());
                        ErrorReporter.report(payload.msgId, 974, context);
                        return;
                    }
                    // With no target package, the action URL must be non-empty and carry a fixed
                    // prefix. Otherwise the message is dropped with code 985.
                    if (TextUtils.isEmpty(payload.packageName)) {
                        if (TextUtils.isEmpty(payload.actionUrl)
                                || !payload.actionUrl.startsWith(decode("\uafd1\u29f4\u84c2\uff8f").intern())) {
                            Logger.d(tag, decode("\uafdd\u29e5\u84d3\uff8f\uafd5\u29e9\u84d8\uff94\uaf99\u29e9\u84c5\uffdf\uafdc\u29ed\u84c6\uff8b\uafc0\u29a0\u84d9\uff8d\uaf99\u29ee\u84d9\uff8b\uaf99\u29e1\u8496\uff97\uafcd\u29f4\u84c6\uffd0\uafd1\u29f4\u84c2\uff8f\uafca\u29a0\u84c3\uff8d\uafd5")
                                    .intern());
                            ErrorReporter.report(payload.msgId, 985, context);
                            return;
                        }
                    } else {
                        if (!AppUtils.isPackageInstalled(context,payload.packageName)) {
                            // Package types 0 and 2 abort with 981. Any other type only reports
                            // 980 and carries on.
                            if (payload.packageType == 0 || payload.packageType == 2) {
                                Logger.d(tag, decode("\uafcd\u29e1\u84c4\uff98\uafdc\u29f4\u84e6\uff94\uafde\u29ee\u84d7\uff92\uafdc\u29ba")
                                        .intern() + payload.packageName
                                        + decode("\uaf99\u29ee\u84d9\uff8b\uaf99\u29e9\u84d8\uff8c\uafcd\u29e1\u84da\uff93\uafdc\u29e4\u8496\uff9e\uafd7\u29e4\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29a0\u84c2\uff86\uafc9\u29e5\u848c")
                                        .intern() + payload.packageType
                                        + decode("\uaf95\u29ee\u84d3\uff9a\uafdd\u29a0\u84d8\uff90\uafcd\u29a0\u84c5\uff97\uafd6\u29f7\u8496\uff91\uafd6\u29f4\u84df\uff99\uafd0\u29e3\u84d7\uff8b\uafd0\u29ef\u84d8")
                                        .intern());
                                ErrorReporter.report(payload.msgId, 981, context);
                                return;
                            } else {
                                ErrorReporter.report(payload.msgId, 980, context);
                            }
                        }
                    }
                    // From here on, a thrown failure on the badge path is only logged, never
                    // broadcast.
                    skipErrorBroadcast = true;
                    // 1001 is the only display type allowed on this path. Every other type stops
                    // with 1050.
                    if (payload.displayType == 1001) {
                        building = true;
                    } else {
                        ErrorReporter.report(payload.msgId, 1050, context);
                        return;
                    }
                } else {
                    // A non-empty sdkType that does not match ends with 975.
                    Logger.d(tag, decode("\uafca\u29ef\u84c3\uff8d\uafda\u29e5\u848c").intern() + payload.sdkType);
                    ErrorReporter.report(payload.msgId, 975, context);
                    return;
                }
            }

            NotificationMessage message = null;
            final String action = decode("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c1\u84e4\uffad\uaff0\u29d6\u84f3\uffbb")
                    .intern();

            // On the regular path, empty content still dispatches the action, but no notification
            // is posted. On the badge path it stops with 1051.
            if (TextUtils.isEmpty(payload.content)) {
                if (building) {
                    ErrorReporter.report(payload.msgId, 1051, context);
                    return;
                } else {
                    dispatchNotificationAction(context, action, payload, null);
                    Logger.w(tag, decode("\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaffa\u29ef\u84d8\uff8b\uafdc\u29ee\u84c2\uffdf\uafd0\u29f3\u8496\uff9a\uafd4\u29f0\u84c2\uff86")
                            .intern());
                    return;
                }
            }

            String jPushRcvCls = cn.jpush.android.local.JPushConstants.getMessageReceiverClass(context);
            message = payload.toNotificationMessage();
            String developerArg = "";

            ImageHolder holder = loadLargeIcon(JPushConstants.mApplicationContext,
                    payload.sdkType,
                    payload.packageName,
                    payload.largeIcon,
                    payload.msgId);

            // A non-zero load state is itself the code that gets reported.
            if (holder.getState() != 0) {
                ErrorReporter.report(payload.msgId, holder.getState(), context);
                Logger.ww(tag, decode("\uafdb\u29f5\u84df\uff93\uafdd\u29a0\u84c5\uff92\uafd8\u29ec\u84da\uffdf\uafd0\u29e3\u84d9\uff91\uaf99\u29e6\u84d7\uff96\uafd5\u29e5\u84d2\uffd3\uafce\u29e9\u84da\uff93\uaf99\u29ee\u84d9\uff8b\uaf99\u29ee\u84d9\uff8b\uafd0\u29e6\u84cf\uffdf\uafcd\u29e8\u84df\uff8c\uaf99\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7")
                        .intern());
                return;
            }
            ImageHolder smallHolder = loadNotifyIcon(JPushConstants.mApplicationContext,
                    payload.notifyIcon);

            Notification notification = null;

            if (building) {
                int badgeCount = 0;
                long badgeDelay = 0;
                // If the extras fail to parse, the error is swallowed and both count and delay
                // stay 0.
                try {
                    JSONObject extra = new JSONObject(payload.extras);
                    badgeCount = extra.optInt(decode("\uafca\u29f3\u84c6\uffa0\uafd4\u29f3\u84d1\uff9c\uafd6\u29f5\u84d8\uff8b\uafe6\u29ec\u84df\uff92\uafd0\u29f4")
                            .intern(), 0);

                    badgeDelay = extra.optLong(decode("\uafca\u29f3\u84c6\uffa0\uafd4\u29f3\u84d1\uffa0\uafde\u29e1\u84c6")
                            .intern(), 0);
                    if (badgeCount > 0) {
                        Logger.d(tag, decode("\uafca\u29e5\u84c2\uffac\uafea\u29d0\u84fa\uff96\uafd4\u29e9\u84c2\uffbc\uafd6\u29f5\u84d8\uff8b\uaf83")
                                .intern() + badgeCount);
                    }
                    if (badgeDelay > 0) {
                        // The delay is multiplied by 1000 before it reaches checkBadge, so 5
                        // becomes 5000.
                        badgeDelay = badgeDelay * 1000;
                        Logger.d(tag, decode("\uafca\u29e5\u84c2\uffac\uafea\u29d0\u84fa\uff96\uafd4\u29e9\u84c2\uffb6\uafd7\u29f4\u84d3\uff8d\uafcf\u29e1\u84da\uffc5")
                                .intern() + badgeDelay);
                    }
                } catch (Throwable th) {
                }
                // badge 展现场景判断
                int status = DeviceCompat.checkBadge(context, badgeCount, badgeDelay);
                // -2 and -1 reject with 1053 and 1052. Any other status clears payload.badge, so
                // updateBadge below receives 0.
                if (status == -2) {
                    ErrorReporter.report(payload.msgId, 1053, context);
                    return;
                } else if (status == -1) {
                    ErrorReporter.report(payload.msgId, 1052, context);
                    return;
                } else {
                    payload.badge = 0;
                }

                // Mode -1 uses the default layout. Otherwise the custom view must be a
                // RemoteViews. Null reports 983, and any other type returns without a report.
                if (DeviceCompat.getCustomViewMode() == -1) {
                    notification = createNotification(context,
                            payload,
                            null,
                            building,
                            holder,
                            smallHolder);
                } else {
                    Object viewObj = createNotificationView(context, payload, holder, smallHolder);
                    if (viewObj == null) {
                        ErrorReporter.report(payload.msgId, 983, context);
                        return;
                    }

                    if (viewObj instanceof RemoteViews) {
                        notification = createNotification(context,
                                payload,
                                (RemoteViews)viewObj,
                                building,
                                holder,
                                smallHolder);
                    } else {
                        return;
                    }
                }

                Logger.d(tag, decode("\uafca\u29ef\u84c3\uff8d\uafda\u29e5\u8496\uff96\uafca\u29a0\u848c").intern() + payload.sdkType
                        + decode("\uaf95\u29f5\u84c5\uff9a\uaf99\u29c4\u84d3\uff99\uafd8\u29f5\u84da\uff8b\uafe9\u29f5\u84c5\uff97\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaffb\u29f5\u84df\uff93\uafdd\u29e5\u84c4")
                        .intern());
            } else {
                try {
                    // The app's receiver class is created by reflection. Any failure, including an
                    // empty class name, leaves notification null so the fallbacks below run.
                    notification = !TextUtils.isEmpty(jPushRcvCls)
                            ? ((JPushMessageReceiver) Class.forName(jPushRcvCls).newInstance())
                                    .getNotification(context, message)
                            : null;
                } catch (Throwable th) {
                    Logger.ww(tag, decode("\uafde\u29e5\u84c2\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29e6\u84c4\uff90\uafd4\u29a0\u84fc\uffaf\uafcc\u29f3\u84de\uffb2\uafdc\u29f3\u84c5\uff9e\uafde\u29e5\u84e4\uff9a\uafda\u29e5\u84df\uff89\uafdc\u29f2\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29ba")
                            .intern() + th.getMessage());
                    notification = null;
                }

                // Fallback order: the receiver's notification, then the push builder, then the
                // default notification. Only the builder supplies developerArg.
                if (notification == null) {
                    PushNotificationBuilder builder = createPushBuilder(context, message);
                    if (builder != null) {
                        notification = builder.buildNotification(context, message);
                        developerArg = builder.getDeveloperArg0();
                    }
                }

                if (notification == null) {
                    // Set before the default build, so an exception thrown by it is logged but not
                    // broadcast.
                    skipErrorBroadcast = true;
                    notification = createNotification(context,
                            payload,
                            null,
                            building,
                            holder,
                            smallHolder);
                }
            }

            // Stored on the payload before the click and delete intents are built from it.
            int notificationId = getNotificationId(payload);
            payload.notificationId = notificationId;
            payload.developerArg0 = developerArg;

            final boolean isRichPush = payload.isRichPush;
            final String clickAction = decode("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29cf\u84e6\uffba\uaff7\u29c5\u84f2")
                    .intern();

            Intent intent = null;
            // Rich pushes of richType 2 open the pop-window intent. All other rich types use the
            // push intent.
            if (isRichPush) {
                intent = (2 == payload.richType)
                        ? createPopWinIntent(context, clickAction, payload) :
                        createPushIntent(context, clickAction, payload);
            } else {
                intent = createNotifyIntent(context, clickAction, payload);
            }

            // The request code is the current time truncated to int. FLAG_ONE_SHOT lets the intent
            // fire only once.
            PendingIntent pendingContent = PendingIntent.getActivity(context,
                    (int)(System.currentTimeMillis()),
                    intent,
                    PendingIntent.FLAG_ONE_SHOT);
            notification.contentIntent = pendingContent;

            if (!building) {
                Intent deleteIntent = createNotifyIntent(context,
                        decode("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c4\u84ff\uffac\uaff4\u29c9\u84e5\uffac")
                                .intern(),
                        payload);
                // The +1 keeps this request code different from the content intent created just
                // before.
                notification.deleteIntent = PendingIntent.getActivity(context,
                        (int)(System.currentTimeMillis() + 1),
                        deleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            // Must run before the flags are computed, because showMode feeds flagForPriority on
            // the regular path.
            if (payload.notificationType == 1) {
                payload.showMode = 1;
            }

            if (building) {
                // Badge-path notifications always auto-cancel and ignore showMode.
                notification.flags = Notification.FLAG_AUTO_CANCEL
                        | Notification.FLAG_SHOW_LIGHTS;
            } else {
                notification.flags = flagForPriority(payload.showMode)
                        | Notification.FLAG_SHOW_LIGHTS;
            }

            // Clearing defaults turns off the system default sound, vibration and lights for this
            // notification.
            if (isInActiveTimeWindow(context)) {
                notification.defaults = 0;
            }

            NotificationManager notificationManager =
                    (android.app.NotificationManager)context.getSystemService(
                            decode("\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91").intern());

            if (notificationManager != null) {

                Logger.dd(tag, decode("\uafd7\u29ef\u84c2\uff96\uafdf\u29f9\u848c\uffdf\uafd0\u29e4\u848b").intern() + notificationId
                        + decode("\uaf99\u29ed\u84d3\uff8c\uafca\u29e1\u84d1\uff9a\uaff0\u29e4\u848b").intern() + payload.msgId
                        + decode("\uaf99\u29ef\u84c0\uff9a\uafcb\u29ed\u84d3\uff8c\uafca\u29e1\u84d1\uff9a\uafd0\u29e4\u848b").intern() + payload.soundFile);

                // The badge is applied to the notification object before it is posted.
                updateBadge(context, payload.badge, notification);

                notificationManager.notify(notificationId, notification);
                if (building) {
                    // Recorded only after notify succeeds, and only for the badge path.
                    DeviceCompat.onBadgeNotified(context);
                }

            } else {
                Logger.w(tag, decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff4\u29e1\u84d8\uff9e\uafde\u29e5\u84c4\uffdf\uafd0\u29f3\u8496\uff91\uafcc\u29ec\u84da")
                        .intern());
            }

            // Type 1 reports nothing. Only platform 0 reports the shown code 1018, plus 1036 when
            // the enabled state is 0.
            if (payload.notificationType == 1) {
                Logger.d(tag, decode("\uafd5\u29ef\u84d5\uff9e\uafd5\u29a0\u84d8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u8496\uff91\uafd6\u29f4\u8496\uff90\uafdf\u29e6\u84d3\uff8d\uaf99\u29f4\u84d9\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29f1\u84c3\uff9a\uafcc\u29e5")
                        .intern());
            } else if (payload.platform == 0) {
                if (!building) {
                    processBadgeEvent(context, notificationId);
                }

                int enable = getNotificationEnabledState(context);
                if (enable == 0) {
                    ErrorReporter.report(payload.msgId, 1036, context);
                }

                ErrorReporter.report(payload.msgId, 1018, context);
            } else {
                Logger.d(tag, decode("\uafed\u29e8\u84df\uff8d\uafdd\u29a0\u84d8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u848c")
                        .intern() + (int)payload.platform);
            }

            // The badge path and non-zero platforms return here. The action broadcast is
            // dispatched only for regular platform-0 messages.
            if (building || payload.platform != 0) {
                Logger.d(tag, decode("\uafda\u29f5\u84c5\uff8b\uafd6\u29ed\u8496\uff9b\uafdc\u29e5\u84c6\uffdf\uafd5\u29e9\u84d8\uff94\uaf99\u29ee\u84d3\uff9a\uafdd\u29a0\u84d8\uff90\uafcd\u29a0\u84c5\uff9a\uafd7\u29e4\u8496\uff8d\uafdc\u29e3\u84d3\uff96\uafcf\u29e5\u84c4\uffdf\uafcd\u29ef\u8496\uff8a\uafca\u29e5\u84c4")
                        .intern());
                return;
            }

            dispatchNotificationAction(context, action, payload, null);
            return;
        } catch (Throwable th) {
            exception = th;
        }

        // This point is reached only through the catch, so exception is non-null here.
        if (!skipErrorBroadcast) {
            sendMessageBroadcast(context,
                    1000,
                    0,
                    exception.getMessage());
        }

        Logger.e(tag, decode("\uafca\u29e8\u84d9\uff88\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29e6\u84d7\uff96\uafd5\u29e5\u84d2\uffc5")
                .intern() + exception.getMessage());
    }

}
