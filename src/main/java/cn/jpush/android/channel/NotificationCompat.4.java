package cn.jpush.android.channel;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.ReceiverUtils;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.io.FileUtils;
import cn.jpush.android.net.UrlFetcher;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 通知工具类
 * 处理通知构建器设置、消息广播、通知数量限制和角标数值
 */
@SuppressWarnings("all")
public class NotificationCompat {

    // 上次上报的通知开关状态
    private static Boolean lastNotificationEnabled;

    private static String downloadVerifiedFile(Context context, String str, String str2) {
        // Only URLs with one of two suffixes are downloaded. Any other URL yields an empty path.
        if (str.endsWith(decodeString("\uaf97\u29ea\u84c6\uff98").intern())
                || str.endsWith(decodeString("\uaf97\u29f0\u84d8\uff98").intern())) {
            String str3 = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
            Logger.i(str3, decodeString("\uafed\u29e8\u84d3\uffdf\uafcc\u29f2\u84da\uffdf\uafd0\u29f3\u8496\uff9e\uaf99\u29f0\u84df\uff9c\uafcd\u29f5\u84c4\uff9a\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29f3\u8498").intern());
            // The file name is str2 plus the URL's text from its last dot onward.
            String str4 = str2 + str.substring(str.lastIndexOf(decodeString("\uaf97").intern()));
            String str5 = FileUtils.getPicturesDirPath(context, str2) + str4;
            Logger.i(str3, decodeString("\uaffb\u29e9\u84d1\uffdf\uafc9\u29e9\u84d5\uff8b\uafcc\u29f2\u84d3\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29a0\u84c6\uff9e\uafcd\u29e8\u848c\uffdf").intern()
                    + str5);
            byte[] downloadWithAttempts = UrlFetcher.downloadWithAttempts(str,
                    5,
                    5000L,
                    4);
            // An empty string means no file. It is returned both when the download fails and when
            // the write fails.
            if (downloadWithAttempts == null) {
                return "";
            }
            return FileUtils.writeBytes(str5, downloadWithAttempts)
                    ? str5
                    : "";
        }
        Logger.i(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(),
                decodeString("\uafed\u29e8\u84d3\uffdf\uafcc\u29f2\u84da\uffdf\uafd0\u29f3\u8496\uff91\uafd6\u29f4\u8496\uff9e\uaf99\u29f0\u84df\uff9c\uafcd\u29f5\u84c4\uff9a\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29f3\u8498").intern());
        return "";
    }

    public static void applyBuilderSettings(Notification.Builder builder, NotificationChannels.ChannelConfig channelConfig) {
        if (channelConfig == null) {
            return;
        }
        try {
            // The channel ID is set only on API 26 and above, and only for a channel that was
            // actually created. Otherwise the builder keeps its default channel.
            if (Build.VERSION.SDK_INT >= 26
                    && channelConfig.created) {
                Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(),
                        decodeString("\uafca\u29e5\u84c2\uffbc\uafd1\u29e1\u84d8\uff91\uafdc\u29ec\u84ff\uff9b\uaf99\u29bd").intern()
                                + channelConfig.channelId);
                builder.setChannelId(channelConfig.channelId);
            }
            // Builder priority, defaults and sound exist from API 16. Below that,
            // applyLegacySettings writes the fields on the Notification instead.
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(channelConfig.legacyImportance);
                builder.setDefaults(channelConfig.flags);
                builder.setSound(channelConfig.sound);
            }
        } catch (Throwable th) {
        }
    }

    public static void setLatestEventInfoCompat(Notification notification, Context context, String str, String str2, PendingIntent pendingIntent) {
        try {
            // Invoked through reflection, so a missing method shows up as a printed exception
            // instead of a linkage error.
            Class.forName(decodeString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafd8\u29f0\u84c6\uffd1\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91").intern()).getDeclaredMethod(
                            decodeString("\uafca\u29e5\u84c2\uffb3\uafd8\u29f4\u84d3\uff8c\uafcd\u29c5\u84c0\uff9a\uafd7\u29f4\u84ff\uff91\uafdf\u29ef").intern(),
                            Context.class,
                            CharSequence.class,
                            CharSequence.class,
                            PendingIntent.class)
                    .invoke(notification, context, str, str2, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyLegacySettings(Notification notification, NotificationChannels.ChannelConfig channelConfig) {
        if (channelConfig == null) {
            return;
        }
        try {
            // Covers only the pre-16 path, so the two methods never both apply these settings.
            if (Build.VERSION.SDK_INT < 16) {
                notification.defaults = channelConfig.flags;
                notification.sound = channelConfig.sound;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Cancels every queued notification. A poll result of 0 is the empty marker, so a queued ID of
     * 0 would also end the loop.
     */
    public static void drainPendingBadges(Context context) {
        while (true) {
            Integer poll = BadgeQueue.poll();
            if (poll.intValue() == 0) {
                return;
            }
            cancelNotificationById(context, poll.intValue());
        }
    }

    /**
     * 记录通知ID，超过最大通知数时取消最早的通知
     */
    public static void processBadgeEvent(Context context, int i) {
        // An ID is queued only once, so re-posting the same notification does not count twice
        // toward the limit.
        if (!BadgeQueue.contains(i)) {
            BadgeQueue.offer(i);
        }
        String str = decodeString("\uafc8\u29f5\u84d3\uff8a\uafdc\u29d3\u84df\uff85\uafdc\u29ba").intern()
                + BadgeQueue.getCurrentBadge()
                + decodeString("\uaf95\u29ed\u84d7\uff87\uaf99\u29ee\u84c3\uff92\uaf83").intern()
                + PushSwitch.getNotificationNum(context);
        Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), str);
        // At most one notification, the oldest queued, is cancelled per call. The queue therefore
        // only returns to the limit if it was exceeded by one.
        if (BadgeQueue.getCurrentBadge() > PushSwitch.getNotificationNum(context)) {
            int poll = BadgeQueue.poll();
            // A poll result of 0 means the queue is empty, so there is nothing to cancel.
            if (poll != 0) {
                cancelNotificationById(context, poll);
            }
        }
    }

    public static void sendMessageBroadcast(Context context, int i, int i2, String str) {
        sendMessageBroadcastWithExtras(context, i, i2, str, null);
    }

    public static void sendMessageBroadcastWithExtras(Context context, int i, int i2, String str, Bundle bundle) {
        try {
            String messageReceiverClass = JPushConstants.getMessageReceiverClass(context);
            // Without a configured receiver class there is no target for the explicit intent, so
            // the message is dropped silently.
            if (TextUtils.isEmpty(messageReceiverClass)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(context, messageReceiverClass);
            intent.setAction(AppUtils.buildQualifiedName(context,
                    decodeString("\uafda\u29ed\u84d2\uffa0\uafd4\u29f3\u84d1").intern()));
            intent.putExtra(decodeString("\uafda\u29ed\u84d2").intern(), i);
            intent.putExtra(decodeString("\uafda\u29ef\u84d2\uff9a").intern(), i2);
            intent.putExtra(decodeString("\uafd4\u29e5\u84c5\uff8c\uafd8\u29e7\u84d3").intern(), str);
            // Caller extras go in after the fixed keys, so a bundle entry with the same name
            // replaces them.
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // A receiver instance is invoked in-process in preference to a system broadcast.
            if (JPushConstants.getPushMessageReceiver(context) != null) {
                ReceiverUtils.sendToReceiver(JPushConstants.getPushMessageReceiver(context), context, intent);
            } else {
                context.sendBroadcast(intent);
            }
        } catch (Throwable th) {
            Logger.w(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(),
                    decodeString("\uafca\u29e5\u84d8\uff9b\uaffa\u29ed\u84d2\uffb2\uafca\u29e7\u84e2\uff90\uafec\u29f3\u84d3\uff8d\uaf99\u29e6\u84d7\uff96\uafd5\u29e5\u84d2\uffc5").intern()
                            + th.getMessage());
        }
    }

    public static void notifySettingsChanged(Context context, int i, boolean z) {
        String str = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        try {
            boolean notificationEnabledState = getNotificationEnabledState(context) == 1;
            Logger.d(str, decodeString("\uafe2\u29e3\u84de\uff9a\uafda\u29eb\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u84e5\uff9a\uafcd\u29f4\u84df\uff91\uafde\u29f3\u84eb\uffdf\uafd7\u29e5\u84c1\uffdf\uafca\u29f4\u84d7\uff8b\uafdc\u29ba").intern()
                    + notificationEnabledState
                    + decodeString("\uaf95\u29ec\u84d7\uff8c\uafcd\u29a0\u84c5\uff8b\uafd8\u29f4\u84d3\uffc5").intern()
                    + lastNotificationEnabled
                    + decodeString("\uaf95\u29f3\u84d9\uff8a\uafda\u29f2\u84d3\uffc5").intern()
                    + i
                    + decodeString("\uaf95\u29e9\u84c5\uffb9\uafd6\u29e3\u84c4\uff9a\uaf83").intern()
                    + z);
            // Reports only when the enabled state differs from the last one seen in this process,
            // or when z forces it. A null cache means nothing has been reported yet, so the first
            // call always goes through.
            if (lastNotificationEnabled != null
                    && notificationEnabledState == lastNotificationEnabled.booleanValue()
                    && !z) {
                Logger.d(str, decodeString("\uafe2\u29e3\u84de\uff9a\uafda\u29eb\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u84e5\uff9a\uafcd\u29f4\u84df\uff91\uafde\u29f3\u84eb\uffdf\uafd7\u29ef\u8496\uff9c\uafd1\u29e1\u84d8\uff98\uafdc").intern());
                return;
            }
            // The cache is set before delivery is attempted, so a failed delivery still counts as
            // reported for later calls with the same state.
            lastNotificationEnabled = Boolean.valueOf(notificationEnabledState);
            // A registered receiver instance is called directly. The explicit broadcast to the
            // configured receiver class is used only when no instance is set.
            JPushMessageReceiver pushMessageReceiver = JPushConstants.getPushMessageReceiver(context);
            if (pushMessageReceiver != null) {
                pushMessageReceiver.onNotificationSettingsCheck(context, lastNotificationEnabled, i);
                return;
            }
            try {
                Class cls = Class.forName(JPushConstants.getMessageReceiverClass(context));
                Intent intent = new Intent(context, cls);
                intent.setAction(decodeString("\uafd6\u29ee\u84e9\uff91\uafd6\u29f4\u84df\uffa0\uafca\u29e5\u84c2\uff8b\uafd0\u29ee\u84d1\uff8c\uafe6\u29e3\u84de\uff9a\uafda\u29eb").intern());
                intent.putExtra(decodeString("\uafd0\u29f3\u84f9\uff91").intern(), lastNotificationEnabled);
                intent.putExtra(decodeString("\uafca\u29ef\u84c3\uff8d\uafda\u29e5").intern(), i);
                context.sendBroadcast(intent);
            } catch (Throwable th) {
                Logger.w(str, decodeString("\uafda\u29e8\u84d3\uff9c\uafd2\u29ce\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29d3\u84d3\uff8b\uafcd\u29e9\u84d8\uff98\uafca\u29a0\u84c5\uff9a\uafd7\u29e4\u8496\uff8b\uafd6\u29a0\u84c3\uff8c\uafdc\u29f2\u8496\uff9a\uaf83").intern() + th);
            }
        } catch (Throwable th2) {
            Logger.w(str, decodeString("\uafda\u29e8\u84d3\uff9c\uafd2\u29ce\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29d3\u84d3\uff8b\uafcd\u29e9\u84d8\uff98\uafca\u29a0\u84d3\uffc5").intern() + th2);
        }
    }

    public static void reportPushEvent(Context context, PushPayload pushPayload) {
        String str = decodeString("\uafe2\u29f0\u84c4\uff90\uafda\u29e5\u84c5\uff8c\uaff4\u29e5\u84c5\uff8c\uafd8\u29e7\u84d3\uffa2\uaf99\u29f0\u84c3\uff8c\uafd1\u29c5\u84d8\uff8b\uafd0\u29f4\u84cf\uffc5").intern() + pushPayload;
        Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), str);
        // Only payloads with richPushStyle 0 are queued as a NotificationTask. Any other style is
        // just logged.
        if (pushPayload.richPushStyle != 0) {
            Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(),
                    decodeString("\uafec\u29ee\u84d3\uff87\uafc9\u29e5\u84d5\uff8b\uafdc\u29e4\u848c\uffdf\uafcc\u29ee\u84dd\uff91\uafd6\u29f7\u84d8\uffdf\uafca\u29e8\u84d9\uff88\uaf99\u29a0\u84db\uff90\uafdd\u29e5\u8496\uffd2\uaf99").intern()
                            + pushPayload.richPushStyle);
            return;
        }
        JCoreManager.onEvent(context,
                decodeString("\uaff3\u29d0\u84e3\uffac\uaff1").intern(),
                12,
                null,
                null,
                new Object[]{new NotificationTask(context, pushPayload)});
    }

    /**
     * Applies a signed change to the stored badge count. A stored value below zero counts as 0,
     * and a negative change is clamped so the total never drops below zero. For example, stored 3
     * with num -5 turns num into -3 and stores 0. A num of 0 leaves the stored count untouched but
     * still applies flags.
     */
    public static void updateBadge(Context context, Integer num, Notification notification) {
        if (num == null) {
            return;
        }
        Key<Integer> BadgeCurNum = Key.BadgeCurNum();
        int intValue = Sp.get(context, BadgeCurNum).intValue();
        int i = intValue < 0 ? 0 : intValue;
        if (num.intValue() != 0) {
            // The clamped num is what reaches applyNotificationFlags, so the caller sees the
            // change actually applied, not the one requested.
            if (num.intValue() + i < 0) {
                num = -i;
            }
            i += num.intValue();
            Sp.set(context, BadgeCurNum.set(i));
        }
        applyNotificationFlags(context, notification, num.intValue(), i);
    }
}
