package cn.jpush.android.channel;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import cn.jiguang.api.JCoreManager;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.PushNotificationBuilder;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.helper.DeviceCompat;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.NotificationTheme;
import cn.jpush.android.helper.ReceiverUtils;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.io.DateUtils;
import cn.jpush.android.io.FileUtils;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.net.UrlFetcher;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.zip.Adler32;
import org.json.JSONArray;
import org.json.JSONObject;

import static cn.jpush.android.channel.NotificationHelper.getCachedFilePath;
import static cn.jpush.android.channel.NotificationHelper.isInActiveTimeWindow;

/**
 * All members shown here are static, so the class is used as a namespace of notification helpers
 * plus the nested NotificationTask; no instance of the outer class is created in this code.
 */
@SuppressWarnings("all")
public class NotificationCompat {

    private static Boolean notificationEnabled;

    /**
     * Maps a show mode to Notification flag bits: 0 gives 1 (FLAG_SHOW_LIGHTS), 1 gives 16
     * (FLAG_AUTO_CANCEL), 2 gives 32 (FLAG_NO_CLEAR), and any other value keeps the starting value
     * 1. showNotification ORs the result with FLAG_SHOW_LIGHTS, so mode 2 ends up as 32 | 1 = 33
     * and mode 0 as just 1.
     */
    private static int flagForPriority(int priority){
        int result = 1;
        switch (priority){
            case 0:
                result = 1;
                break;
            case 1:
                result = 16;
                break;
            case 2:
                result = 32;
                break;
        }
        return result;
    }

    /**
     * A non-empty override message id takes precedence over msgId. showNotification posts with
     * this id and cancelNotification cancels with it, so both must keep deriving it from here or a
     * posted notification could no longer be cancelled by payload.
     */
    public static int getNotificationId(PushPayload payload){
        String legacyId = TextUtils.isEmpty(payload.overrideMessageId) ? payload.msgId : payload.overrideMessageId;
        return toNotificationId(legacyId);
    }

    /**
     * Numeric ids become the notification id directly and an empty or null id gives 0. Anything
     * Integer.valueOf rejects, including digit strings beyond int range such as "4294967296", is
     * hashed with Adler-32 instead. Example: "abc" has the checksum 0x024D0127, so its
     * notification id is 38600999.
     */
    public static int toNotificationId(String doleId){
        boolean empty = TextUtils.isEmpty(doleId);
        // The same encoded string is used as the log tag throughout the class; intern hands back
        // one canonical instance for the repeated calls.
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        if(empty){
            Logger.d(tag, decodeString("\uafd8\u29e3\u84c2\uff96\uafd6\u29ee\u848c\uff98\uafdc\u29f4\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u84ff\uffbb\uaf99\u29ad\u8496\uff9a\uafd4\u29f0\u84c2\uff86\uaf99\u29ed\u84d3\uff8c\uafca\u29e1\u84d1\uff9a\uaff0\u29e4").intern());
            return 0;
        }else{
            try{
                // A numeric string is returned exactly as parsed, sign included, so "-5" yields -5
                // and "12345" yields 12345.
                return (Integer.valueOf(doleId));
            }catch (Exception e){
                Logger.w(tag, decodeString("\uafed\u29e8\u84c5\uffdf\uafd4\u29f3\u84d1\uffb6\uafdd\u29a0\u84df\uff8c\uaf99\u29ee\u84d9\uff8b\uaf99\u29e1\u8496\uff96\uafd7\u29f4\u84d3\uff98\uafdc\u29f2").intern());
                // Non-numeric ids are hashed into a non-negative int
                Adler32 adler32 = new Adler32();
                adler32.update(doleId.getBytes());
                // Adler32.getValue returns the unsigned 32-bit checksum in a long; the int cast
                // keeps the low 32 bits, so checksums of 2^31 or more turn negative and are folded
                // back by Math.abs.
                int resultInt =  (int) adler32.getValue();
                if(resultInt < 0){
                    resultInt = Math.abs(resultInt);
                }
                return resultInt;
            }
        }
    }

    /**
     * 根据平台选择方法来获取Notification
     * @param builder Notification.Builder
     * @return Notification
     */
    static Notification buildNotification(Notification.Builder builder){
        Notification notification = null;
        try{
            // Notification.Builder.build exists from API 16; earlier releases only offer
            // getNotification, which does the same job.
            if(Build.VERSION.SDK_INT >= 16){
                notification = builder.build();
            }else{
                notification = builder.getNotification();
            }
        }catch (Throwable e){
            String tempStr = decodeString("\uaffb\u29f5\u84df\uff93\uafdd\u29a0\u84d8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u8496\uff9a\uafcb\u29f2\u84d9\uff8d\uaf83").intern() + e.getMessage();
            Logger.ww(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), tempStr);
            return null;
        }
        return notification;
    }

    private static Notification createNotification(Context context, PushPayload payload, RemoteViews remoteViews, boolean isDuplicateMsg, ImageHolder smallIcon, ImageHolder largeIcon) {
        Notification notification = null;
        // The config gathers channel id, priority, alert type and sound; resolveConfig is called
        // before applyBuilderSettings or applyLegacySettings read its legacyImportance, flags,
        // sound and created fields, so this order must be kept.
        NotificationChannels.ChannelConfig config = new NotificationChannels.ChannelConfig(payload.notificationChannelId, "", payload.notificationPriority, payload.notificationAlertType, payload.soundFile);
        NotificationChannels.resolveConfig(context, config);
        if(Build.VERSION.SDK_INT >= 11){
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setContentTitle(payload.notificationTitle)
                    .setContentText(payload.notificationContent)
                    .setTicker(payload.notificationContent);
            // Group calls need API 20; with the flag set the notification joins a fixed encoded
            // group as a non-summary member.
            if(isDuplicateMsg && Build.VERSION.SDK_INT >= 20){
                notificationBuilder.setGroupSummary(false);
                notificationBuilder.setGroup(decodeString("\uafde\u29f2\u84d9\uff8a\uafc9").intern());
            }

            String TAG = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();

            if(isDuplicateMsg){
                // With the flag set, android.R.color.transparent is passed as the small icon
                // resource and the holders are not used for the small icon at all.
                notificationBuilder.setSmallIcon(android.R.color.transparent);
                if(DeviceCompat.getRomType() == -1){
                    // Type 102 needs API 23 for setLargeIcon(Icon), type 100 uses the bitmap
                    // overload, and any other type leaves no large icon and only logs. This branch
                    // runs only when DeviceCompat.getRomType returns -1.
                    int type = largeIcon.getRequestCode();
                    if(type == 102){
                        if(Build.VERSION.SDK_INT >= 23){
                            notificationBuilder.setLargeIcon((Icon)largeIcon.getTag());
                        }
                    }else if(type == 100){
                        notificationBuilder.setLargeIcon(largeIcon.getBitmap());
                    }else{
                        Logger.d(TAG, decodeString("\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee").intern());
                    }
                }
            }else{
                // Normal notifications take both icons from applyNotificationIcons, which checks
                // resources against JPushConstants.mApplicationContext rather than the context
                // argument; its boolean result is not consulted here.
                applyNotificationIcons(JPushConstants.mApplicationContext, notificationBuilder, smallIcon, largeIcon);
            }

            if(Build.VERSION.SDK_INT >= 17){
                // setShowWhen is API 17+; it keeps the timestamp visible in the notification.
                notificationBuilder.setShowWhen(true);
            }

            // Channel id, priority, defaults and sound all come from the resolved config; on API
            // 26+ the channel id is only set when the config reports the channel as created.
            applyBuilderSettings(notificationBuilder, config);

            // Styles and category need API 16+. Styles are skipped entirely when remoteViews is
            // supplied, because setContent below installs the custom view instead.
            if(Build.VERSION.SDK_INT >= 16){
                if(null == remoteViews){
                    // Style 1 is big text, 2 inbox and 3 big picture; each also needs its own
                    // payload field non-empty, otherwise the notification keeps the standard
                    // layout.
                    if(payload.notificationStyle == 1 && !TextUtils.isEmpty(payload.notificationBigText)){
                        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                        bigTextStyle.bigText(payload.notificationBigText);
                        notificationBuilder.setStyle(bigTextStyle);
                    }
                    if(payload.notificationStyle == 2 && !TextUtils.isEmpty(payload.notificationInbox)){
                        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                        try{
                            // A TreeMap orders inbox lines by their JSON keys compared as strings,
                            // so keys "1", "10" and "2" appear in exactly that order, not
                            // numerically.
                            TreeMap<String, String> treeMap = new TreeMap<String, String>();
                            JSONObject jsonExtras = new JSONObject(payload.notificationInbox);
                            Iterator<String> it = jsonExtras.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                treeMap.put(key, jsonExtras.optString(key));
                            }
                            for(String str:treeMap.values()){
                                inboxStyle.addLine(str);
                            }
                            // The summary embeds the number of JSON entries between two encoded
                            // pieces, so an inbox object with five keys shows the count 5 even if
                            // some values are empty.
                            String contents = decodeString("\uaf99\u29ab\u8496").intern() + jsonExtras.length() + decodeString("\uaf99\u29ee\u84d3\uff88\uaf99\u29ed\u84d3\uff8c\uafca\u29e1\u84d1\uff9a\uafca").intern();
                            inboxStyle.setSummaryText(contents);
                        }catch(Throwable e){
                            String tempStr = decodeString("\uafea\u29e5\u84c2\uffdf\uafd0\u29ee\u84d4\uff90\uafc1\u29a0\u84c5\uff8b\uafc0\u29ec\u84d3\uffdf\uafdc\u29f2\u84c4\uff90\uafcb\u29ba\u8496").intern() + e.getMessage();
                            Logger.ee(TAG, tempStr);
                        }
                        // The inbox style is applied even after a parse failure, in which case it
                        // carries no lines or summary.
                        notificationBuilder.setStyle(inboxStyle);
                    }
                    if(payload.notificationStyle == 3 && !TextUtils.isEmpty(payload.notificationBigPicPath)){
                        Logger.i(TAG, decodeString("\uafea\u29e5\u84c2\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29c2\u84e6\uffac\uaf99\u29f7\u84df\uff8b\uafd1\u29a0\u84c6\uff96\uafda\u29f4\u84c3\uff8d\uafdc\u29a0\u84c6\uff9e\uafcd\u29e8\u848c").intern() + payload.notificationBigPicPath);
                        try{
                            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                            // decodeFile returns null for a file that does not exist or cannot be
                            // decoded; an OutOfMemoryError from a large picture is logged in its
                            // own catch branch and the notification goes on without the style.
                            Bitmap bitmap = BitmapFactory.decodeFile(payload.notificationBigPicPath);
                            bigPictureStyle.bigPicture(bitmap);
                            notificationBuilder.setStyle(bigPictureStyle);
                        }catch (OutOfMemoryError e){
                            String tempStr = decodeString("\uaffa\u29f2\u84d3\uff9e\uafcd\u29e5\u8496\uff9d\uafd0\u29f4\u84db\uff9e\uafc9\u29a0\u84d0\uff9e\uafd0\u29ec\u84d3\uff9b\uaf99\u29e3\u84d7\uff8a\uafca\u29e5\u84d2\uffdf\uafdb\u29f9\u8496\uffb0\uafcc\u29f4\u84f9\uff99\uaff4\u29e5\u84db\uff90\uafcb\u29f9\u84f3\uff8d\uafcb\u29ef\u84c4\uffd1\uafdc\u29f2\u84c4\uff90\uafcb\u29ba").intern() + e;
                            Logger.ww(TAG, tempStr);
                        } catch (Throwable e) {
                            String tempStr = decodeString("\uaffa\u29f2\u84d3\uff9e\uafcd\u29e5\u8496\uff9d\uafd0\u29e7\u8496\uff8f\uafd0\u29e3\u84c2\uff8a\uafcb\u29e5\u8496\uff8c\uafcd\u29f9\u84da\uff9a\uaf99\u29e6\u84d7\uff96\uafd5\u29e5\u84d2\uffd1\uaf99\u29e5\u84c4\uff8d\uafd6\u29f2\u848c").intern() + e;
                            Logger.ww(TAG, tempStr);
                        }
                    }
                }
                // setCategory is API 21+ and is only called for a non-empty category.
                if(!TextUtils.isEmpty(payload.category) && Build.VERSION.SDK_INT >= 21){
                    notificationBuilder.setCategory(payload.category);
                }
            }

            if(remoteViews != null){
                // setContent installs the whole custom layout built by createNotificationView in
                // place of the standard content.
                notificationBuilder.setContent(remoteViews);
            }
            notification = buildNotification(notificationBuilder);
        }else{
            // Pre-API 11 path: the app icon, the content as ticker text and the current time go
            // straight into the Notification constructor.
            notification = new Notification(AppResources.getAppIconResId(context), payload.notificationContent, System.currentTimeMillis());
            applyLegacySettings(notification, config);
            // A null title is replaced by ApplicationInfo.name, and the payload object itself is
            // changed by this.
            if(payload.notificationTitle == null){
                payload.notificationTitle = context.getApplicationInfo().name;
            }
            if(remoteViews != null){
                notification.contentView = remoteViews;
            }else{
                // Without a custom view, title and content go through setLatestEventInfoCompat
                // with no PendingIntent; showNotification assigns contentIntent afterwards.
                setLatestEventInfoCompat(notification, context, payload.notificationTitle, payload.notificationContent, null);
            }
        }
        return notification;
    }

    /**
     * 创建PushActivity的Intent
     * @param context 上下文
     * @param actionPrefix Intent 的 action
     * @param payload 推送消息实体
     * @return 返回创建的Intent
     */
    public static Intent createPushIntent(Context context, String actionPrefix, PushPayload payload){
        Intent pushIntent = new Intent(actionPrefix);
        pushIntent.setClass(context, PushActivity.class);
        if(null != payload){
            String temp = payload.toJsonString();
            // The payload travels as JSON under the same encoded extra key that parseMessage reads
            // back.
            pushIntent.putExtra(decodeString("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e").intern(),
                    temp);
        }
        // When the app is not in the foreground, 0x00008000 (Intent.FLAG_ACTIVITY_CLEAR_TASK,
        // added in API 11) is added so the activity starts in a cleared task.
        if(!AppUtils.isAppInForeground(context)) {
            if(Build.VERSION.SDK_INT >= 11){
                pushIntent.addFlags(0x00008000);
            }
        }
        return pushIntent;
    }

    /**
     * 根据资源名获取资源 Uri
     * @param context 上下文
     * @param soundFileName 资源名，没有后缀
     * @return Uri
     */
    public static Uri getResourceUri(Context context, String soundFileName) {
        String TAG = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        try{
            if(!TextUtils.isEmpty(soundFileName)){
                // getIdentifier returns 0 when no resource with that name and encoded type exists
                // in the app package, which lands in the else branch.
                int resId = context.getResources().getIdentifier(soundFileName, decodeString("\uafcb\u29e1\u84c1").intern(), context.getPackageName());
                if (resId != 0) {
                    // The Uri is assembled from an encoded prefix, the package name, an encoded
                    // path segment and the resource name, not from the numeric id.
                    Uri uri = Uri.parse(decodeString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafcb\u29e5\u84c5\uff90\uafcc\u29f2\u84d5\uff9a\uaf83\u29af\u8499").intern()
                            + context.getPackageName()
                            + decodeString("\uaf96\u29f2\u84d7\uff88\uaf96").intern() + soundFileName);
                    Logger.d(TAG, decodeString("\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c5\uff90\uafcc\u29ee\u84d2\uffdf\uafcc\u29f2\u84df\uffc2")
                            .intern()
                            + uri);
                    return uri;
                }else{
                    Logger.d(TAG, decodeString("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c5\uff90\uafcc\u29ee\u84d2\uffc2").intern() + soundFileName);
                }
            }
        }catch (Throwable e){
            String tempStr = decodeString("\uafdf\u29e9\u84d8\uff9b\uaf99\u29f3\u84d9\uff8a\uafd7\u29e4\u8496\uff9a\uaf83").intern() + e;
            Logger.w(TAG, tempStr);
        }
        // null covers an empty name, an unknown resource and any exception during the lookup.
        return null;
    }

    /**
     * 创建推送builder
     * @param context 上下文
     * @param notification 推送消息实体
     * @return 创建的builder
     */
    private static PushNotificationBuilder createPushBuilder(Context context, NotificationMessage notification) {
        PushNotificationBuilder notificationBuilder = null;
        try {
            // The builder class is found by an encoded name only when this runs; a class that
            // cannot be loaded, a method that cannot be found or a failing invoke all end in the
            // catch and return null, which showNotification treats as "try the next route".
            String notificationBuilderClazz = decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29f3\u84c3\uff8f\uafc9\u29ef\u84c4\uff8b\uaf97\u29ca\u84e6\uff8a\uafca\u29e8\u84e5\uff8a\uafc9\u29f0\u84d9\uff8d\uafcd")
                    .intern();
            Class<?> clazz = Class.forName(notificationBuilderClazz);
            Method m = clazz.getDeclaredMethod(decodeString("\uafde\u29e5\u84c2\uffb1\uafd6\u29f4\u84df\uff99\uafd0\u29e3\u84d7\uff8b\uafd0\u29ef\u84d8\uffbd\uafcc\u29e9\u84da\uff9b\uafdc\u29f2").intern(),
                    Context.class, NotificationMessage.class);
            // invoke ignores its receiver argument for a static method, so passing the Class
            // object works only because the looked-up method is called without an instance.
            notificationBuilder = (PushNotificationBuilder) m.invoke(clazz, context, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return notificationBuilder;
    }

    /**
     * Custom channels only apply to an app that targets API 26 or later; below that the channel
     * settings are made from the priority alone.
     */
    static boolean shouldIgnoreCustomChannel(Context context) {
        // Example: targetSdkVersion 25 returns true and 26 or higher returns false.
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O;
    }

    /**
     * Reads the payload JSON written by createPushIntent, createPopWinIntent, createNotifyIntent
     * or dispatchNotificationAction; an absent or empty extra returns null, anything else is
     * whatever PushPayload.parseJson produces.
     */
    public static PushPayload parseMessage(Context context, Intent intent) {
        String temp = intent.getStringExtra(decodeString("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e")
                .intern());
        if (TextUtils.isEmpty(temp)) return null;
        return PushPayload.parseJson(temp);
    }


    /**
     * Resolves the large icon of a notification. In order it tries a local image file, a drawable
     * resource of this app, the launcher icon of another installed app and finally this app's own
     * icon. The holder's type is 100 for a bitmap, 101 for a resource id and 102 for an icon.
     */
    public static ImageHolder loadLargeIcon(Context context, String channelId,
                                            String packageName, String iconName, String extra) {
        String TAG = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2")
                .intern();
        ImageHolder imageHolder = new ImageHolder();
        String iconDirPath = "";
        int iconResId = 0;
        try {
            // Local files and drawables are only tried when channelId is non-empty;
            // showNotification passes payload.iconName in this position, so payloads without an
            // iconName skip straight to the other-package and own-app icons.
            if (!TextUtils.isEmpty(channelId)) {
                if (!TextUtils.isEmpty(iconName)) {
                    // AppUtils.isValid decides whether iconName is resolved as a path through
                    // getDeepLinkTarget or as a drawable resource name, so at most one of
                    // iconDirPath and iconResId is ever set.
                    if (AppUtils.isValid(iconName)) {
                        iconDirPath = getDeepLinkTarget(JPushConstants.mApplicationContext, iconName);
                    } else {
                        iconResId = JPushConstants.mApplicationContext.getResources()
                                .getIdentifier(iconName,
                                decodeString("\uafdd\u29f2\u84d7\uff88\uafd8\u29e2\u84da\uff9a")
                                .intern(), JPushConstants.mApplicationContext.getPackageName());
                    }
                }
            } else {
                Logger.d(TAG,
                        decodeString("\uafca\u29ef\u84c3\uff8d\uafda\u29e5\u8496\uff96\uafca\u29a0\u84d3\uff92\uafc9\u29f4\u84cf\uffd3\uafd7\u29e5\u84d3\uff9b\uaf99\u29ee\u84d9\uff8b\uaf99\u29e4\u84df\uff86\uaf99\u29f3\u84db\uff9e\uafd5\u29ec\u8496\uff96\uafda\u29ef\u84d8")
                        .intern());
            }
        } catch (Throwable e) {
            Logger.d(TAG,
                    decodeString("\uafd5\u29ef\u84d7\uff9b\uaf99\u29f3\u84db\uff9e\uafd5\u29ec\u8496\uff96\uafda\u29ef\u84d8\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u848c")
                    .intern() + e.getMessage());
        }
        // getDeepLinkTarget may return null, which TextUtils.isEmpty treats like an empty path, so
        // this block is skipped.
        if (!TextUtils.isEmpty(iconDirPath)) {
            Bitmap bitmap = null;
            try {
                // A bitmap is tried first; if the file does not exist or fails to decode, API 23+
                // falls back to an Icon built on the same path, and otherwise the later steps run.
                if (FileUtils.isFileExists(iconDirPath)) {
                    bitmap = BitmapFactory.decodeFile(iconDirPath);
                }
                if (bitmap != null) {
                    Logger.d(TAG,
                            decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafc9\u29e1\u84c2\uff97\uaf99\u29e2\u84df\uff8b\uafd4\u29e1\u84c6\uffc5")
                            .intern() + bitmap);
                    imageHolder.setRequestCode(100);
                    imageHolder.setBitmap(bitmap);
                    return imageHolder;
                }
                Logger.d(TAG,
                        decodeString("\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84d4\uff96\uafcd\u29ed\u84d7\uff8f")
                        .intern());
                // Icon.createWithFilePath is only available from API 23 on
                if (Build.VERSION.SDK_INT >= 23) {
                    Icon icon = loadIconFromFile(iconDirPath);
                    if (icon != null) {
                        Logger.d(TAG,
                                decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84c6\uff9e\uafcd\u29e8\u848c")
                                .intern() + iconDirPath);
                        imageHolder.setRequestCode(102);
                        imageHolder.setTag(icon);
                        return imageHolder;
                    }
                }
            } catch (Throwable e) {
                // Any error while reading the file only logs; the method then continues with the
                // package and app-icon steps.
                Logger.w(TAG,
                        decodeString("\uafcb\u29e5\u84c5\uff90\uafcc\u29f2\u84d5\uff9a\uaf99\u29ee\u84d9\uff8b\uaf99\u29e6\u84d9\uff8a\uafd7\u29e4\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafca\u29e4\u84d5\uff9e\uafcb\u29e4\u8496\uff8f\uafd8\u29f4\u84de")
                        .intern());
            }
        }
        // A resolved drawable id is stored through setSize; createNotificationView and
        // applyNotificationIcons read type 101 holders back through getSize as a resource id.
        if (iconResId != 0) {
            imageHolder.setRequestCode(101);
            imageHolder.setSize(iconResId);
            Logger.d(TAG,
                    decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84c4\uff9a\uafca\u29c9\u84d2\uffc5")
                    .intern() + iconResId
                    + decodeString("\uaf95\u29f2\u84d3\uff8c\uaff7\u29e1\u84db\uff9a\uaf83")
                    .intern() + iconName);
            return imageHolder;
        }
        // Another app's launcher icon is used only when packageName names a different package; a
        // name equal to this app's package falls through to the own-app icon.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
            try {
                if (!AppUtils.isPackageInstalled(context, packageName)) {
                    Logger.w(TAG,
                            decodeString("\uafcd\u29e1\u84c4\uff98\uafdc\u29f4\u84f7\uff8f\uafc9\u29a0\u7bac")
                            .intern() + packageName
                            + decodeString("\uaf99\u29e9\u84c5\uffdf\uafd7\u29ef\u84c2\uffdf\uafd0\u29ee\u84c5\uff8b\uafd8\u29ec\u84da\uffd3\uafce\u29e9\u84da\uff93\uaf99\u29e7\u84df\uff89\uafdc\u29a0\u84c3\uff8f\uaf99\u29ee\u84d9\uff8b\uafd0\u29e6\u84cf\uffdf\uafcd\u29e8\u84d3\uffdf\uafd4\u29f3\u84d1")
                            .intern());
                    // State 993 marks a target package that is not installed; showNotification
                    // reports any non-zero state as an error code and drops the notification.
                    imageHolder.setState(993);
                    return imageHolder;
                }
                Bitmap bitmap = getAppIcon(context, packageName);
                if (bitmap == null) {
                    Logger.w(TAG,
                            decodeString("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c2\uff9e\uafcb\u29e7\u84d3\uff8b\uaff8\u29f0\u84c6\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafd0\u29f4\u84db\uff9e\uafc9\u29ac\u84c1\uff96\uafd5\u29ec\u8496\uff98\uafd0\u29f6\u84d3\uffdf\uafcc\u29f0\u8496\uff91\uafd6\u29f4\u84df\uff99\uafc0\u29a0\u84c2\uff97\uafdc\u29a0\u84db\uff8c\uafde")
                            .intern());
                    // State 972 is also used when the other app's icon cannot be turned into a
                    // bitmap, whether getAppIcon returned null or threw.
                    imageHolder.setState(972);
                    return imageHolder;
                }
                imageHolder.setRequestCode(100);
                imageHolder.setBitmap(bitmap);
                Logger.d(TAG,
                        decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84c2\uff9e\uafcb\u29e7\u84d3\uff8b\uaff8\u29f0\u84c6\uffbd\uafd0\u29f4\u84db\uff9e\uafc9")
                        .intern());
                return imageHolder;
            } catch (Throwable e) {
                Logger.w(TAG,
                        decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84c2\uff9e\uafcb\u29e7\u84d3\uff8b\uaff8\u29f0\u84c6\uffdf\uafd0\u29e3\u84d9\uff91\uaf99\u29e2\u84df\uff8b\uafd4\u29e1\u84c6\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u848c")
                        .intern() + e.getMessage());
                imageHolder.setState(972);
                return imageHolder;
            }
        }
        // Last resort is this app's icon id from AppResources; an id of 0 leaves the holder with
        // state 972 and no type.
        int appIconId = AppResources.getAppIconResId(context);
        if (appIconId != 0) {
            imageHolder.setRequestCode(101);
            imageHolder.setSize(appIconId);
            Logger.d(TAG,
                    decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff8c\uafcc\u29e3\u84d5\uff9a\uafca\u29f3\u8496\uff9d\uafc0\u29a0\u84db\uff96\uafd7\u29e5\u8496\uff96\uafda\u29ef\u84d8\uffdf\uafcb\u29e5\u84c5\uffb6\uafdd\u29ba")
                    .intern() + appIconId);
            return imageHolder;
        }
        imageHolder.setState(972);
        return imageHolder;
    }

	/**
	 * Builds a RemoteViews layout from resources found by encoded names in the app package. The
	 * result is untyped: null when required resources do not resolve (showNotification then
	 * reports 983), Integer 1 after reporting 972 when the large icon cannot be shown, Integer 2
	 * after reporting 973 when layout style 1 has no small icon, or the RemoteViews itself.
	 * DeviceCompat.getLayoutStyle chooses the built-in layout (0) or a numbered variant whose view
	 * ids carry a suffix made from that number.
	 */
	private static Object createNotificationView(Context context,
                                                 PushPayload payload, ImageHolder bigIcon, ImageHolder smallIcon) {
        if (Build.VERSION.SDK_INT >= 11) {
            // The theme is initialised first because its text colours and sizes are read further
            // down.
            NotificationTheme.init(JPushConstants.mApplicationContext);
        }
		// From here on context is the app context from JPushConstants.getAppContext, so every
		// resource lookup resolves against the app package.
		context = JPushConstants.getAppContext(context);

		Resources res = context.getResources();

		// layoutId and rootViewId are required for either style; getIdentifier yields 0 for an
		// unknown name, and the checks below reject any id of 0 or less.
		int layoutId = res.getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7").intern(),
				decode("\uafd5\u29e1\u84cf\uff90\uafcc\u29f4").intern(), context.getPackageName());
		String resType = decode("\uafd0\u29e4").intern();
		int rootViewId = res.getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29f2\u84d9\uff90\uafcd\u29df\u84c0\uff96\uafdc\u29f7").intern(),
				resType, context.getPackageName());
		// 0 selects the built-in layout; any other value selects a variant container whose id name
		// ends in that number.
		int localAndSmallIcon = DeviceCompat.getLayoutStyle();
		int builtInLayoutId = res.getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff8b\uafc0\u29ec\u84d3\uffa0\uafdd\u29e5\u84d0\uff9e\uafcc\u29ec\u84c2").intern(),
				resType, context.getPackageName());
		String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
		int customLayoutId = 0;
		if (localAndSmallIcon != 0) {
			customLayoutId = context
					.getResources()
					.getIdentifier(
							decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff8b\uafc0\u29ec\u84d3\uffa0")
									.intern()
									+ localAndSmallIcon,
							resType, context.getPackageName());

			// A style number with no matching container id aborts at once with null, before any
			// other lookup is validated.
			if (customLayoutId <= 0) {
				Logger.ww(tag,
						decode("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c6\uff8a\uafca\u29e8\u84e9\uff91\uafd6\u29f4\u84df\uff99\uafd0\u29e3\u84d7\uff8b\uafd0\u29ef\u84d8\uffa0\uafca\u29f4\u84cf\uff93\uafdc\u29df")
								.intern()
								+ localAndSmallIcon
								+ decode("\uaf99\u29e9\u84d8\uffdf\uafd5\u29e1\u84cf\uff90\uafcc\u29f4").intern());
				return null;
			}
		}

		// localSuffix stays empty for the built-in layout, so title, summary, small icon and date
		// resolve to the built-in names; for a variant the style number is inserted between
		// idPrefix and each name, e.g. style 2 looks up names containing 2.
		String localSuffix = "";
		if (localAndSmallIcon != 0) {
			localSuffix = decode("\uafca\u29f4\u84cf\uff93\uafdc\u29df").intern()
					+ localAndSmallIcon + decode("\uafe6").intern();
		}

		String idPrefix = decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df").intern();
		int builtInTitleId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafcd\u29e9\u84c2\uff93\uafdc").intern(),
						resType, context.getPackageName());
		int builtInSummaryId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafda\u29ef\u84d8\uff8b\uafdc\u29ee\u84c2").intern(),
						resType, context.getPackageName());
		String title = "";
		int builtInSmallIconId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafdb\u29e9\u84d1\uffa0\uafd0\u29e3\u84d9\uff91").intern(),
						resType, context.getPackageName());
		int builtInDateId = context
				.getResources()
				.getIdentifier(
						idPrefix + localSuffix
								+ decode("\uafdd\u29e1\u84c2\uff9a").intern(),
						resType, context.getPackageName());
		// Big summary, big title, extra text and large icon are looked up without the suffix; only
		// the built-in branch requires them to resolve.
		int builtInBigSummaryId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84d5\uff90\uafd7\u29f4\u84d3\uff91\uafcd\u29df\u84d9\uff91\uafdc\u29df\u84da\uff96\uafd7\u29e5").intern(),
				resType, context.getPackageName());
		int builtInBigTitleId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff8a\uafdb\u29df\u84c2\uff96\uafcd\u29ec\u84d3").intern(),
				resType, context.getPackageName());
		int builtInExtraTextId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84d2\uff90\uafcd").intern(),
				resType, context.getPackageName());
		int builtInLargeIconId = context.getResources().getIdentifier(
				decode("\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29df\u84c5\uff92\uafd8\u29ec\u84da\uffa0\uafd0\u29e3\u84d9\uff91").intern(),
				resType, context.getPackageName());

		String dateLabel = decode("\uaf95\u29e4\u84d7\uff8b\uafdc\u29c9\u84d2\uffc5").intern();
		String smallIconLabel = decode("\uaf95\u29ec\u84d7\uff8d\uafde\u29e5\u84ff\uff9b\uaf83").intern();
		String summaryLabel = decode("\uaf95\u29e3\u84d9\uff91\uafcd\u29e5\u84d8\uff8b\uaff0\u29e4\u848c").intern();
		String titleLabel = decode("\uaf95\u29e1\u84c6\uff8f\uaff7\u29e1\u84db\uff9a\uaff0\u29e4\u848c").intern();
		String logPrefix = decode("\uafdb\u29f5\u84df\uff93\uafdd\u29c4\u84df\uff86\uaff5\u29e1\u84cf\uff90\uafcc\u29f4\u8496\uff93\uafd8\u29f9\u84d9\uff8a\uafcd\u29c9\u84d2\uffc5").intern();
		if (localAndSmallIcon == 0) {
			Logger.d(tag,
					logPrefix + layoutId
							+ decode("\uaf95\u29e4\u84d3\uff99\uafd8\u29f5\u84da\uff8b\uafea\u29f4\u84cf\uff93\uafdc\u29c9\u84d2\uffc5").intern()
							+ builtInLayoutId + smallIconLabel + builtInSmallIconId
							+ titleLabel + builtInTitleId + summaryLabel + builtInSummaryId
							+ decode("\uaf95\u29f3\u84db\uff9e\uafd5\u29ec\u84ff\uff9b\uaf83").intern()
							+ builtInLargeIconId + dateLabel + builtInDateId
							+ decode("\uaf95\u29e4\u84d9\uff8b\uaff0\u29e4\u848c").intern()
							+ builtInExtraTextId
							+ decode("\uaf95\u29f4\u84df\uff8b\uafd5\u29e5\u84ff\uff9b\uaf83").intern()
							+ builtInBigTitleId
							+ decode("\uaf95\u29ef\u84d8\uff9a\uaff5\u29e9\u84d8\uff9a\uafda\u29ef\u84d8\uff8b\uafdc\u29ee\u84c2\uffb6\uafdd\u29ba").intern()
							+ builtInBigSummaryId);
			// The built-in layout needs all eleven ids to resolve; a variant needs seven: layout,
			// root, its container, title, summary, small icon and date.
			if (layoutId <= 0 || rootViewId <= 0
					|| builtInLayoutId <= 0 || builtInTitleId <= 0
					|| builtInSummaryId <= 0 || builtInSmallIconId <= 0
					|| builtInLargeIconId <= 0 || builtInDateId <= 0
					|| builtInExtraTextId <= 0 || builtInBigTitleId <= 0
					|| builtInBigSummaryId <= 0) {
				Logger.ww(tag,
						decode("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c0\uff9e\uafd5\u29e9\u84d2\uffdf\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29a0\u84df\uff91\uaf99\u29ec\u84d7\uff86\uafd6\u29f5\u84c2")
								.intern());
				return null;
			}
		} else {
			Logger.d(tag,
					logPrefix + layoutId
							+ decode("\uaf95\u29f5\u84c5\uff9a\uafea\u29f4\u84cf\uff93\uafdc\u29c9\u84d2\uffc5").intern()
							+ customLayoutId + titleLabel + builtInTitleId
							+ summaryLabel + builtInSummaryId
							+ smallIconLabel + builtInSmallIconId
							+ dateLabel + builtInDateId);
			if (layoutId <= 0 || rootViewId <= 0
					|| customLayoutId <= 0 || builtInTitleId <= 0
					|| builtInSummaryId <= 0 || builtInSmallIconId <= 0
					|| builtInDateId <= 0) {
				Logger.ww(tag,
						decode("\uafd7\u29ef\u84c2\uffdf\uafdf\u29ef\u84c3\uff91\uafdd\u29a0\u84c0\uff9e\uafd5\u29e9\u84d2\uffdf\uafc9\u29f5\u84c5\uff97\uafe6\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29a0\u84df\uff91\uaf99\u29ec\u84d7\uff86\uafd6\u29f5\u84c2")
								.intern());
				return null;
			}
		}

		String packageName = context.getPackageName();
		// RemoteViews only records actions against view ids here; they are applied when the system
		// renders the notification.
		RemoteViews view = new RemoteViews(packageName, layoutId);

        // Colour calls are wrapped so a theme failure only logs and the views keep the colours
        // defined in the layout.
        try {
            int colorPrimary = NotificationTheme.getPrimaryTextColor();
            int colorSecondary = NotificationTheme.getSecondaryTextColor();
            view.setTextColor(builtInTitleId, colorPrimary);
            // Variant layouts skip the extra text and big title colours because those ids are not
            // required for them.
            if(localAndSmallIcon == 0) {
                view.setTextColor(builtInDateId, colorSecondary);
                view.setTextColor(builtInExtraTextId, colorPrimary);
                view.setTextColor(builtInBigTitleId, colorPrimary);
            } else {
                view.setTextColor(builtInDateId, colorSecondary);
            }
            view.setTextColor(builtInBigSummaryId, colorSecondary);
            view.setTextColor(builtInSummaryId, colorSecondary);

        } catch (Throwable e) {
            Logger.d(tag, decode("\uafca\u29e5\u84c2\uffdf\uafdd\u29e9\u84cf\uffdf\uafda\u29ef\u84da\uff90\uafcb\u29a0\u84d3\uff8d\uafcb\u29ef\u84c4\uffc5").intern() + e.getMessage());
        }

        float primaryTextSize = NotificationTheme.getContentTextSize();
        // setTextViewTextSize is API 16+; -1 from the theme means no size is known, and the value
        // is applied in pixels.
        if (primaryTextSize != -1 && Build.VERSION.SDK_INT >= 16) {
            view.setTextViewTextSize(builtInSummaryId, TypedValue.COMPLEX_UNIT_PX,
                    primaryTextSize);
            view.setTextViewTextSize(builtInBigSummaryId, TypedValue.COMPLEX_UNIT_PX,
                    primaryTextSize);
        }

		String summary = payload.summary;
		int titleFlag = 0;
		try { // 如果summary 为空，就用title作为contentTitle
			JSONObject json = new JSONObject(payload.extras);
			title = json.optString(decode("\uafca\u29f3\u84c6\uffa0\uafd8\u29f0\u84c6\uff91\uafd8\u29ed\u84d3").intern());
			// A titleFlag of 1 makes variant layouts ignore the extras title; malformed extras
			// reset it to 0 and leave title empty, since the JSON constructor throws before title
			// is assigned.
			titleFlag = json.optInt(decode("\uafca\u29f3\u84c6\uffa0\uafcc\u29f3\u84d3\uffa0\uafcd\u29e9\u84c2\uff93\uafdc").intern());
		} catch (Throwable e) {
			titleFlag = 0;
		}
		// summary wins whenever it is non-empty: summary "S" with extras title "T" gives "S", an
		// empty summary with "T" gives "T", and both empty give an empty title.
		if (!TextUtils.isEmpty(summary) || TextUtils.isEmpty(title)) {
			title = summary;
		}

		// show title and small/large icon
		boolean showSmallIcon = false;
		if (localAndSmallIcon == 0) {
			view.setViewVisibility(builtInLayoutId, View.VISIBLE);

			if (TextUtils.isEmpty(title)) {
				view.setTextViewText(builtInTitleId,
						payload.notificationTitle);
				view.setViewVisibility(builtInBigTitleId, View.GONE);
			} else {
				// Apps targeting API 24 or later show the derived title in the title view and the
				// payload title in the big title view; older targets show only the payload title
				// and hide the big title.
				if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
					view.setTextViewText(builtInTitleId, title);
					view.setTextViewText(builtInBigTitleId,
							payload.notificationTitle);

					// show title
					view.setViewVisibility(builtInBigTitleId, View.VISIBLE);
					// When DeviceCompat reports big content support, the content moves from the
					// summary view to the big summary view, which is made visible.
					if (DeviceCompat.isBigContentSupported()) {
						// show summary
						view.setViewVisibility(builtInSummaryId, View.GONE);
						view.setTextViewText(builtInBigSummaryId,
								payload.notificationContent);
						view.setViewVisibility(builtInBigSummaryId,
								View.VISIBLE);
					}
					float secondaryTextSize = NotificationTheme.getTitleTextSize();
					if (secondaryTextSize != -1
							&& Build.VERSION.SDK_INT >= 16) {
						view.setTextViewTextSize(builtInBigTitleId,
								TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);
					}
				} else {
					view.setTextViewText(builtInTitleId,
							payload.notificationTitle);
					view.setViewVisibility(builtInBigTitleId, View.GONE);
				}
			}
		} else {
			view.setViewVisibility(builtInLayoutId, View.GONE);
			view.setViewVisibility(customLayoutId, View.VISIBLE);

			// A variant with titleFlag 1 or no derived title shows the payload title; otherwise
			// showSmallIcon is set and the large-icon holder later fills the small icon slot.
			if (TextUtils.isEmpty(title) || titleFlag == 1) {
				title = payload.notificationTitle;
				view.setTextViewText(builtInTitleId, title);
			} else {
				showSmallIcon = true;
				view.setTextViewText(builtInTitleId, title);
			}
			float secondaryTextSize = NotificationTheme.getTitleTextSize();
			if (secondaryTextSize != -1 && Build.VERSION.SDK_INT >= 16) {
				view.setTextViewTextSize(builtInTitleId,
						TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);
			}
		}

		// The summary view always receives the content, even in the case where it was hidden
		// above.
		view.setTextViewText(builtInSummaryId, payload.notificationContent);

		// The date view shows the current time formatted with an encoded pattern in the default
		// locale.
		SimpleDateFormat ssddf = new SimpleDateFormat(decode("\uaff1\u29c8\u848c\uff92\uafd4").intern(),
				Locale.getDefault());
		final long currentTimeMillis = System.currentTimeMillis();
		final Date date = new Date(currentTimeMillis);
		String timeStr = ssddf.format(date);
		view.setTextViewText(builtInDateId, timeStr); // 当前时间

		Logger.d(tag,
				decode("\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uafea\u29f4\u84cf\uff93\uafdc\u29ba").intern()
						+ localAndSmallIcon
						+ decode("\uaf95\u29ee\u84d9\uffaa\uafca\u29e5\u84fa\uff9e\uafcb\u29e7\u84d3\uffb6\uafda\u29ef\u84d8\uffc5").intern()
						+ showSmallIcon);

		// set the large icon from bigIcon; without a usable image the notification is dropped
		if (localAndSmallIcon == 0 || showSmallIcon) {
			boolean show = false;
			// Type 102 needs API 23 for setImageViewIcon, so an Icon holder on an older release
			// leaves show false and the notification is dropped with code 972.
			final int type = bigIcon.getRequestCode();
			if (type == 102) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// In the built-in layout the image goes into the large icon view; with
					// showSmallIcon it also goes into the small icon view.
					if (localAndSmallIcon == 0) {
						view.setImageViewIcon(builtInLargeIconId, (Icon) bigIcon.getTag());
					}

					if (showSmallIcon) {
						view.setImageViewIcon(builtInSmallIconId, (Icon) bigIcon.getTag());
					}
					Logger.d(tag,
                            decode("\uafdd\u29e9\u84cf\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff90\uafdb\u29ea").intern());
					show = true;
				}
			} else if (type == 100) {
				if (localAndSmallIcon == 0) {
					view.setImageViewBitmap(builtInLargeIconId,
							bigIcon.getBitmap());
				}

				if (showSmallIcon) {
					view.setImageViewBitmap(builtInSmallIconId,
							bigIcon.getBitmap());
				}
				Logger.d(tag,
                        decode("\uafdd\u29e9\u84cf\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84d4\uff96\uafcd\u29ed\u84d7\uff8f").intern());
				show = true;
			} else if (type == 101) {
				boolean resAvailable;
				try {
					// getDrawable throws for an id that does not resolve; this is the only check
					// made before the resource id is handed to the views.
					context.getResources().getDrawable(bigIcon.getSize());
					resAvailable = true;
				} catch (Throwable e) {
					Logger.w(tag,
                            decode("\uafdd\u29e9\u84cf\uffdf\uafcb\u29e5\u84c5\uff90\uafcc\u29f2\u84d5\uff9a\uaf99\u29ee\u84d9\uff8b\uaf99\u29e6\u84d9\uff8a\uafd7\u29e4\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafd5\u29ef\u84d5\uff9e\uafd5\u29a0\u84d7\uff8f\uafc9").intern());
					resAvailable = false;
				}
				if (resAvailable) {
					Logger.d(tag,
							decode("\uafdd\u29e9\u84cf\uffdf\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84da\uff90\uafda\u29e1\u84da\uffdf\uafcb\u29e5\u84c5\uffb6\uafdd\u29ba").intern()
									+ bigIcon.getSize());
					if (localAndSmallIcon == 0) {
						view.setImageViewResource(builtInLargeIconId,
								bigIcon.getSize());
					}
					if (showSmallIcon) {
						view.setImageViewResource(builtInSmallIconId,
								bigIcon.getSize());
					}
					show = true;
				}

			}
			// Returning Integer 1 rather than null tells showNotification the error was already
			// reported here, so it returns without reporting 983.
			if (show == false) {
				ErrorReporter.report(payload.msgId, 972, context);
				return 1;
			}
		}

		// With showSmallIcon the small icon slot was already filled from bigIcon, so the smallIcon
		// holder is not consulted at all.
		if (showSmallIcon) {
			return view;
		}

		// The smallIcon holder from loadNotifyIcon carries type 102 or 100 when it succeeded; any
		// other type leaves the small icon view unset, and only layout style 1 treats that as
		// fatal.
		final int type = smallIcon.getRequestCode();
		if (type == 102) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				view.setImageViewIcon(builtInSmallIconId,
						(Icon) smallIcon.getTag());
			}
		} else if (type == 100) {

			view.setImageViewBitmap(builtInSmallIconId,
					smallIcon.getBitmap());

		} else {
			Logger.d(tag,
                    decode("\uafdd\u29e9\u84cf\uffdf\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee").intern());
			if (localAndSmallIcon == 1) {
				ErrorReporter.report(payload.msgId, 973, context);
				return 2;
			}
		}
		return view;

	}
/**
 * 通知工具类
 * 处理通知构建器设置、消息广播、通知数量限制和角标数值
 */

    // 上次上报的通知开关状态
    private static Boolean lastNotificationEnabled;

    /**
     * Downloads a picture URL into the message's pictures directory, but only when the URL ends
     * with one of two encoded suffixes; the file is named after str2 followed by the URL's tail
     * from the last occurrence of an encoded separator. Returns the written path, or an empty
     * string when the suffix does not match, the download returns null or the write fails;
     * resolveImagePath treats the empty string as failure and only logs.
     */
    private static String downloadVerifiedFile(Context context, String str, String str2) {
        if (str.endsWith(decodeString("\uaf97\u29ea\u84c6\uff98").intern())
                || str.endsWith(decodeString("\uaf97\u29f0\u84d8\uff98").intern())) {
            String str3 = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
            Logger.i(str3, decodeString("\uafed\u29e8\u84d3\uffdf\uafcc\u29f2\u84da\uffdf\uafd0\u29f3\u8496\uff9e\uaf99\u29f0\u84df\uff9c\uafcd\u29f5\u84c4\uff9a\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29f3\u8498").intern());
            String str4 = str2 + str.substring(str.lastIndexOf(decodeString("\uaf97").intern()));
            String str5 = FileUtils.getPicturesDirPath(context, str2) + str4;
            Logger.i(str3, decodeString("\uaffb\u29e9\u84d1\uffdf\uafc9\u29e9\u84d5\uff8b\uafcc\u29f2\u84d3\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29a0\u84c6\uff9e\uafcd\u29e8\u848c\uffdf").intern()
                    + str5);
            byte[] downloadWithAttempts = UrlFetcher.downloadWithAttempts(str,
                    5,
                    5000L,
                    4);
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

    /**
     * A null config leaves the builder untouched. setChannelId is called only on API 26+ and only
     * when the config reports its channel as created; priority, defaults and sound are set from
     * API 16 on. Any exception is swallowed, leaving whatever settings were applied before it.
     */
    public static void applyBuilderSettings(Notification.Builder builder, NotificationChannels.ChannelConfig channelConfig) {
        if (channelConfig == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 26
                    && channelConfig.created) {
                Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(),
                        decodeString("\uafca\u29e5\u84c2\uffbc\uafd1\u29e1\u84d8\uff91\uafdc\u29ec\u84ff\uff9b\uaf99\u29bd").intern()
                                + channelConfig.channelId);
                builder.setChannelId(channelConfig.channelId);
            }
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(channelConfig.legacyImportance);
                builder.setDefaults(channelConfig.flags);
                builder.setSound(channelConfig.sound);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Calls, by reflection on an encoded class and method name, a method taking a Context, two
     * CharSequence values and a PendingIntent, with the notification as receiver;
     * createNotification uses it on the pre-API 11 path. Failures only print a stack trace.
     */
    public static void setLatestEventInfoCompat(Notification notification, Context context, String str, String str2, PendingIntent pendingIntent) {
        try {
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

    /**
     * Counterpart of applyBuilderSettings for notifications built without a Builder: below API 16
     * the defaults and sound fields are written directly, and from API 16 on nothing happens; a
     * null config is ignored.
     */
    public static void applyLegacySettings(Notification notification, NotificationChannels.ChannelConfig channelConfig) {
        if (channelConfig == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT < 16) {
                notification.defaults = channelConfig.flags;
                notification.sound = channelConfig.sound;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Cancels every id BadgeQueue hands out; the loop ends only when poll yields 0, so it relies
     * on poll returning 0 once the queue has nothing left.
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
        // An id already queued is not added a second time, so reposting under the same
        // notification id does not count twice against the limit.
        if (!BadgeQueue.contains(i)) {
            BadgeQueue.offer(i);
        }
        String str = decodeString("\uafc8\u29f5\u84d3\uff8a\uafdc\u29d3\u84df\uff85\uafdc\u29ba").intern()
                + BadgeQueue.getCurrentBadge()
                + decodeString("\uaf95\u29ed\u84d7\uff87\uaf99\u29ee\u84c3\uff92\uaf83").intern()
                + PushSwitch.getNotificationNum(context);
        Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), str);
        // When getCurrentBadge exceeds PushSwitch.getNotificationNum, exactly one id from poll is
        // cancelled per call, so lowering the limit trims at most one notification per new
        // posting.
        if (BadgeQueue.getCurrentBadge() > PushSwitch.getNotificationNum(context)) {
            int poll = BadgeQueue.poll();
            if (poll != 0) {
                cancelNotificationById(context, poll);
            }
        }
    }

    /**
     * Same as sendMessageBroadcastWithExtras with no extra bundle.
     */
    public static void sendMessageBroadcast(Context context, int i, int i2, String str) {
        sendMessageBroadcastWithExtras(context, i, i2, str, null);
    }

    /**
     * Sends an explicit intent to the app's receiver class, with the two ints and the string under
     * encoded extra keys and an action from AppUtils.buildQualifiedName. If getPushMessageReceiver
     * returns an in-process receiver, ReceiverUtils delivers the intent to it directly instead of
     * broadcasting. With no receiver class configured nothing is sent, and any exception only
     * logs.
     */
    public static void sendMessageBroadcastWithExtras(Context context, int i, int i2, String str, Bundle bundle) {
        try {
            String messageReceiverClass = JPushConstants.getMessageReceiverClass(context);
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
            if (bundle != null) {
                intent.putExtras(bundle);
            }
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

    /**
     * Reports the notification-permission state to the app at most once per change, unless z
     * forces a resend. getNotificationEnabledState returns 1, 0 or -1 and only 1 counts as
     * enabled, so an unknown state is reported as disabled. lastNotificationEnabled is updated
     * before delivery, so even a failed delivery suppresses the next identical report.
     */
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
            // Example: last report true, current state true and z false returns here; with z true
            // the same value is sent again.
            if (lastNotificationEnabled != null
                    && notificationEnabledState == lastNotificationEnabled.booleanValue()
                    && !z) {
                Logger.d(str, decodeString("\uafe2\u29e3\u84de\uff9a\uafda\u29eb\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u84e5\uff9a\uafcd\u29f4\u84df\uff91\uafde\u29f3\u84eb\uffdf\uafd7\u29ef\u8496\uff9c\uafd1\u29e1\u84d8\uff98\uafdc").intern());
                return;
            }
            lastNotificationEnabled = Boolean.valueOf(notificationEnabledState);
            JPushMessageReceiver pushMessageReceiver = JPushConstants.getPushMessageReceiver(context);
            if (pushMessageReceiver != null) {
                // An in-process receiver gets a direct callback with the source code i; otherwise
                // an explicit broadcast to the receiver class carries the same two values under
                // encoded keys.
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

    /**
     * Payloads with a non-zero richPushStyle are only logged here. For style 0 a NotificationTask
     * wrapping the payload is passed in the argument array of JCoreManager.onEvent with the code
     * 12.
     */
    public static void reportPushEvent(Context context, PushPayload pushPayload) {
        String str = decodeString("\uafe2\u29f0\u84c4\uff90\uafda\u29e5\u84c5\uff8c\uaff4\u29e5\u84c5\uff8c\uafd8\u29e7\u84d3\uffa2\uaf99\u29f0\u84c3\uff8c\uafd1\u29c5\u84d8\uff8b\uafd0\u29f4\u84cf\uffc5").intern() + pushPayload;
        Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), str);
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
     * Applies a badge delta to the stored badge total and then to the notification. A null delta
     * does nothing at all; the stored total is clamped at 0 before use, and a delta that would
     * push it below 0 is cut so the total lands on exactly 0. Example: stored 3 and delta -5 makes
     * the delta -3 and stores 0; stored 2 and delta +1 stores 3. A zero delta leaves storage alone
     * but still calls applyNotificationFlags with delta 0 and the current total.
     */
    public static void updateBadge(Context context, Integer num, Notification notification) {
        if (num == null) {
            return;
        }
        Key<Integer> BadgeCurNum = Key.BadgeCurNum();
        int intValue = Sp.get(context, BadgeCurNum).intValue();
        int i = intValue < 0 ? 0 : intValue;
        if (num.intValue() != 0) {
            if (num.intValue() + i < 0) {
                num = -i;
            }
            i += num.intValue();
            Sp.set(context, BadgeCurNum.set(i));
        }
        applyNotificationFlags(context, notification, num.intValue(), i);
    }

    /**
     * Delivers a lifecycle action for the payload to the app: a registered in-process receiver
     * gets a direct callback, otherwise an explicit broadcast goes to the receiver class. The
     * compared actions are the same strings showNotification uses: its arrival action maps to
     * onNotifyMessageArrived, its delete-intent action to onNotifyMessageDismiss and its
     * content-intent action to onNotifyMessageOpened.
     */
    public static void dispatchNotificationAction(Context context, String action, PushPayload pushPayload, Intent sourceIntent)
    {
        String extraKey = decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29ce\u84f9\uffab\uaff0\u29c6\u84ff\uffbe\uaffa\u29c1\u84e2\uffb6\uaff6\u29ce\u84e9\uffbe\uaffa\u29d4\u84ff\uffb0\uaff7\u29df\u84f3\uffa7\uafed\u29d2\u84f7").intern();
        try
        {
            String receiverClass = JPushConstants.getMessageReceiverClass(context);
            // Class.forName throws when no receiver class name is configured, so nothing is
            // delivered in that case and the catch at the end only logs.
            Intent receiverIntent = new Intent(context, Class.forName(receiverClass));
            // carry the extra over from the source intent when it is set
            if(sourceIntent != null)
            {
                // Only a non-empty value is copied, so an absent extra does not turn into an empty
                // one on the receiver intent.
                String extraValue = sourceIntent.getExtras().getString(extraKey);
                if(!TextUtils.isEmpty(extraValue))
                    receiverIntent.putExtra(extraKey, extraValue);
            }
            receiverIntent.setAction(action);
            if(pushPayload != null)
                receiverIntent.putExtra(decodeString("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e").intern(), pushPayload.toJsonString());
            if(JPushConstants.getPushMessageReceiver(context) != null)
            {
                // The multi-action case is checked before the payload is converted; the intent's
                // action is rewritten to a shorter string that is a prefix of the compared one
                // before onMultiActionClicked is called.
                if(action.equals(decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c3\u84fa\uffb6\uaffa\u29cb\u84e9\uffbe\uaffa\u29d4\u84ff\uffb0\uaff7\u29df\u84e6\uffad\uaff6\u29d8\u84ef").intern()))
                {
                    receiverIntent.setAction(decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c3\u84fa\uffb6\uaffa\u29cb\u84e9\uffbe\uaffa\u29d4\u84ff\uffb0\uaff7").intern());
                    JPushConstants.getPushMessageReceiver(context).onMultiActionClicked(context, receiverIntent);
                    return;
                }
                // The message falls back to JCoreHelper.getAppKey when the payload carried no app
                // key, as getMessageFromIntent does.
                NotificationMessage notificationMessage = pushPayload.toNotificationMessage();
                if(TextUtils.isEmpty(notificationMessage.appkey))
                    notificationMessage.appkey = JCoreHelper.getAppKey(context);
                if(action.equals(decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c1\u84e4\uffad\uaff0\u29d6\u84f3\uffbb").intern()))
                {
                    JPushConstants.getPushMessageReceiver(context).onNotifyMessageArrived(context, notificationMessage);
                    return;
                }
                if(action.equals(decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c4\u84ff\uffac\uaff4\u29c9\u84e5\uffac").intern()))
                {
                    JPushConstants.getPushMessageReceiver(context).onNotifyMessageDismiss(context, notificationMessage);
                    return;
                }
                if(action.equals(decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29cf\u84e6\uffba\uaff7\u29c5\u84f2").intern()))
                {
                    JPushConstants.getPushMessageReceiver(context).onNotifyMessageOpened(context, notificationMessage);
                    return;
                }
            }
            // The broadcast is sent when no in-process receiver exists, or when one exists but the
            // action matched none of the four callbacks.
            context.sendBroadcast(receiverIntent);
        }
        catch(Throwable throwable)
        {
            String message = decodeString("\uafca\u29e5\u84d8\uff9b\uafed\u29ef\u84e3\uff8c\uafdc\u29f2\u84e4\uff9a\uafda\u29e5\u84df\uff89\uafdc\u29f2\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29ba").intern() + throwable.getMessage();
            Logger.w(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), message);
        }
    }

    /**
     * Merges message ids into the stored cancelled list and drops entries older than one day
     * (0x5265c00 is 86,400,000 ms). Each stored id found in newEntries is restamped with the
     * current time and removed from that list, so the caller's list is modified; ids still left in
     * it are appended as new entries. Example: stored a from 25 hours ago and new [a, b] gives a
     * and b both stamped now, and a new id listed twice is appended twice. An empty result is
     * stored as null.
     */
    public static void updateNotiCancel(Context context, List<String> newEntries)
    {
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        try
        {
            JSONArray storedEntries = getCancelledNotifications(context);
            JSONArray keptEntries = new JSONArray();
            long now = System.currentTimeMillis();
            String entryKey = decodeString("\uafd0\u29e4").intern();
            String timeKey = decodeString("\uafcd\u29e9\u84db\uff9a").intern();
            for(int i = 0; i < storedEntries.length(); i++)
            {
                JSONObject entry = storedEntries.getJSONObject(i);
                String entryValue = entry.getString(entryKey);
                // Restamping happens before the age check, so an old entry that is named again
                // survives the pruning.
                if(newEntries != null && newEntries.remove(entryValue))
                    entry.put(timeKey, now);
                // keep only entries stamped within the last day
                if(now < entry.getLong(timeKey) + 0x5265c00L)
                    keptEntries.put(entry);
            }
            if(newEntries != null)
            {
                for(String newEntry : newEntries)
                {
                    JSONObject entry = new JSONObject();
                    entry.put(timeKey, now);
                    entry.put(entryKey, newEntry);
                    keptEntries.put(entry);
                }
            }
            String value = null;
            if(keptEntries.length() > 0)
                value = keptEntries.toString();
            Logger.d(tag, decodeString("\uafca\u29e1\u84c0\uff9a\uafea\u29f4\u84c4\uff96\uafd7\u29e7\u848b").intern() + value);
            // The list is persisted under Key.NotiCancel, the key that getCancelledNotifications
            // and cancelExpiredNotification read, with the same encoded id and time keys.
            Sp.set(context, Key.NotiCancel().set(value));
        }
        catch(Throwable throwable)
        {
            Logger.w(tag, decodeString("\uafca\u29e1\u84c0\uff9a\uaf99\u29ce\u84d9\uff8b\uafd0\u29c3\u84d7\uff91\uafda\u29e5\u84da\uffdf\uafdc\u29ba").intern() + throwable);
        }
    }

    /**
     * Reads a system property through reflection on an encoded class and method, lower-cases it,
     * strips an encoded prefix and compares the rest with an encoded minimum using
     * AppUtils.compareVersion. Returns true for a result of 0 or more, false when the property is
     * empty or any reflective step throws.
     */
    private static boolean isRomVersionAtLeast()
    {
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        boolean flag = false;
        try
        {
            Class[] parameterTypes = { String.class };
            Object[] arguments = { decodeString("\uafcb\u29ef\u8498\uff9d\uafcc\u29e9\u84da\uff9b\uaf97\u29f6\u84d3\uff8d\uafca\u29e9\u84d9\uff91\uaf97\u29e5\u84db\uff8a\uafd0").intern() };
            Class propertiesClass = Class.forName(decodeString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafd6\u29f3\u8498\uffac\uafc0\u29f3\u84c2\uff9a\uafd4\u29d0\u84c4\uff90\uafc9\u29e5\u84c4\uff8b\uafd0\u29e5\u84c5").intern());
            // read the ROM version through reflection
            String version = (String) propertiesClass.getDeclaredMethod(decodeString("\uafde\u29e5\u84c2").intern(), parameterTypes).invoke(propertiesClass, arguments);
            if(!TextUtils.isEmpty(version))
            {
                Logger.i(tag, decodeString("\uafde\u29e5\u84c2\uffdf\uaffc\u29cd\u84e3\uffb6\uaf99\u29f6\u84d3\uff8d\uafca\u29e9\u84d9\uff91\uaf99\u29e9\u84c5\uffc5").intern() + version);
                String normalized = version.toLowerCase().replace(decodeString("\uafdc\u29ed\u84d9\uff8b\uafd0\u29ef\u84d8\uff8a\uafd0\u29df").intern(), "");
                String minimumVersion = decodeString("\uaf81\u29ae\u8486").intern();
                if(AppUtils.compareVersion(normalized, minimumVersion) >= 0)
                    flag = true;
            }
        }
        catch(Throwable throwable)
        {
            Logger.e(tag, decodeString("\uaf99\u29e7\u84d3\uff8b\uaffc\u29ed\u84c3\uff96\uafef\u29e5\u84c4\uff8c\uafd0\u29ef\u84d8\uffdf\uafce\u29f2\u84d9\uff91\uafde\u29a0\u84d3\uff8d\uafcb\u29ef\u84c4\uffc5").intern() + throwable);
        }
        return flag;
    }

    /**
     * Reads an encoded field from the notification and calls an encoded int setter on the object
     * found there. Returns false for a null notification or any exception, such as the field not
     * existing on this platform, and true once the setter has run.
     */
    private static boolean setNotificationFieldValue(Notification notification, int value)
    {
        if(notification == null)
            return false;
        try
        {
            Object fieldValue = notification.getClass().getDeclaredField(decodeString("\uafdc\u29f8\u84c2\uff8d\uafd8\u29ce\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7").intern()).get(notification);
            fieldValue.getClass().getDeclaredMethod(decodeString("\uafca\u29e5\u84c2\uffb2\uafdc\u29f3\u84c5\uff9e\uafde\u29e5\u84f5\uff90\uafcc\u29ee\u84c2").intern(), new Class[] {
                Integer.TYPE
            }).invoke(fieldValue, new Object[] {
                Integer.valueOf(value)
            });
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    /**
     * Sets the small icon from the first usable form: an Icon (type 102), then a bitmap wrapped
     * with Icon.createWithBitmap (type 100), both only on API 23+, then a resource id (type 101)
     * once getDrawable confirms it resolves. Below API 23 only type 101 can succeed. Without a
     * small icon it returns false and does not touch the large icon.
     */
    private static boolean applyNotificationIcons(Context context, android.app.Notification.Builder builder, ImageHolder smallIcon, ImageHolder largeIcon)
    {
        boolean iconSet = false;
        int smallType = smallIcon.getRequestCode();
        if(smallType == 102 && android.os.Build.VERSION.SDK_INT >= 23)
        {
            builder.setSmallIcon((Icon) smallIcon.getTag());
            iconSet = true;
        }
        if(!iconSet && smallType == 100 && android.os.Build.VERSION.SDK_INT >= 23)
        {
            builder.setSmallIcon(Icon.createWithBitmap(smallIcon.getBitmap()));
            iconSet = true;
        }
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        if(!iconSet && smallType == 101)
        {
            boolean resourceFound;
            // make sure the resource id resolves before using it
            try
            {
                context.getResources().getDrawable(smallIcon.getSize());
                resourceFound = true;
            }
            catch(Throwable throwable)
            {
                Logger.w(tag, decodeString("\uafcb\u29e5\u84c5\uff90\uafcc\u29f2\u84d5\uff9a\uaf99\u29ee\u84d9\uff8b\uaf99\u29e6\u84d9\uff8a\uafd7\u29e4\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafd5\u29ef\u84d5\uff9e\uafd5\u29a0\u84d7\uff8f\uafc9").intern());
                resourceFound = false;
            }
            if(resourceFound)
            {
                Logger.d(tag, decodeString("\uafca\u29e5\u84c2\uffdf\uafca\u29ed\u84d7\uff93\uafd5\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84da\uff90\uafda\u29e1\u84da\uffdf\uafcb\u29e5\u84c5\uffb6\uafdd\u29ba").intern() + smallIcon.getSize());
                builder.setSmallIcon(Integer.valueOf(smallIcon.getSize()).intValue());
                iconSet = true;
            }
        }
        if(!iconSet)
            return false;
        // The large icon is optional: type 102 only on API 23+, type 100 as a bitmap, anything
        // else only logs, and the method still returns true.
        int largeType = largeIcon.getRequestCode();
        if(largeType == 102)
        {
            if(android.os.Build.VERSION.SDK_INT >= 23)
                builder.setLargeIcon((Icon) largeIcon.getTag());
        } else
        if(largeType == 100)
            builder.setLargeIcon(largeIcon.getBitmap());
        else
            Logger.d(tag, decodeString("\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee").intern());
        return true;
    }

    /**
     * Sends the badge to the launcher by one of two routes chosen by device. On a manufacturer
     * matching an encoded name the delta count is written into the notification through
     * setNotificationFieldValue; on a ROM that passes isRomVersionAtLeast the total received as
     * previousCount goes to setAppBadgeCount; elsewhere it only logs and returns false.
     */
    public static boolean applyNotificationFlags(Context context, Notification notification, int count, int previousCount)
    {
        boolean flag;
        if(Build.MANUFACTURER.equalsIgnoreCase(decodeString("\uafc1\u29e9\u84d7\uff90\uafd4\u29e9").intern()))
            flag = setNotificationFieldValue(notification, count);
        else
        if(isRomVersionAtLeast())
        {
            // The total is sent when it is 0 or when the delta is non-zero, so total 4 with delta
            // 0 sends nothing, while total 0 with delta 0 still sends 0.
            if(previousCount == 0 || count != 0)
                flag = setAppBadgeCount(context, previousCount);
            else
                flag = false;
        } else
        {
            Logger.d(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), decodeString("\uafd7\u29ef\u84c2\uffdf\uafca\u29f5\u84c6\uff8f\uafd6\u29f2\u84c2").intern());
            flag = false;
        }
        return flag;
    }

    /**
     * Targets PopWinActivity with the payload JSON under the shared extra key; no task flags are
     * added here, unlike createPushIntent.
     */
    public static Intent createPopWinIntent(Context context, String action, PushPayload pushPayload)
    {
        Intent intent = new Intent(action);
        intent.setClass(context, PopWinActivity.class);
        if(pushPayload != null)
        {
            String payloadJson = pushPayload.toJsonString();
            intent.putExtra(decodeString("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e").intern(), payloadJson);
        }
        return intent;
    }
    /**
     * Icon.createWithFilePath needs API 23, so every caller checks the release first. The
     * existence check comes first because createWithFilePath only records the path and does not
     * read the file.
     */
    private static Icon loadIconFromFile(String path) {
        String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();

        try {
            File f = new File(path);
            if (f.exists()) {
                Icon smallIcon = Icon.createWithFilePath(path);
                return smallIcon;
            }

            Logger.w(tag, decode("\uafd0\u29e3\u84d9\uff91\uaf99\u29e6\u84df\uff93\uafdc\u29a0\u84d2\uff90\uafdc\u29f3\u84d8\uffd8\uafcd\u29a0\u84d3\uff87\uafd0\u29f3\u84c2\uffd3\uaf99\u29f0\u84d7\uff8b\uafd1\u29bd").intern() + path);
            return null;
        } catch (Throwable e) {
            Logger.w(tag, decode("\uafda\u29f2\u84d3\uff9e\uafcd\u29e5\u84ff\uff9c\uafd6\u29ee\u8496\uff9a\uafcb\u29f2\u848c").intern() + e);
            return null;
        }
    }

    /**
     * Returns the receiver-facing message for an intent built by this class; the app key falls
     * back to JCoreHelper.getAppKey when the payload has none.
     */
    public static NotificationMessage getMessageFromIntent(Context context, Intent intent) {
    	PushPayload payload = parseMessage(context, intent);
        NotificationMessage msg = payload
                .toNotificationMessage();
        if (TextUtils.isEmpty(msg.appkey)) {
            msg.appkey = JCoreHelper.getAppKey(context);
        }

        return msg;
    }

    /**
     * Wraps decodeIcon's result: an Icon on API 23+ becomes type 102 and a Bitmap type 100, while
     * null or any other object sets state 973. showNotification does not check this holder's
     * state, so the failure only matters where a layout later needs the small icon.
     */
    public static ImageHolder loadNotifyIcon(Context context, String uri) {
        ImageHolder holder = new ImageHolder();
        Object icon = decodeIcon(context, uri);
        if (icon == null) {
            holder.setState(973);
            return holder;
        } else {
            if (Build.VERSION.SDK_INT >= 23 && icon instanceof Icon) {
                holder.setRequestCode(102);
                holder.setTag(icon);
            } else {
                if (!(icon instanceof Bitmap)) {
                    holder.setState(973);
                    return holder;
                }

                holder.setRequestCode(100);
                holder.setBitmap((Bitmap)icon);
            }

            return holder;
        }
    }

    /**
     * Never returns null: an absent, empty or unparsable stored value yields a new empty array, so
     * callers can iterate directly. Entries are objects holding an id under one encoded key and a
     * timestamp under another, as written by updateNotiCancel.
     */
    public static JSONArray getCancelledNotifications(Context context) {
        String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();

        JSONArray cancelledNtfArray = null;
        String cancelledNtfString = Sp.get(context, Key.NotiCancel());
        if (!TextUtils.isEmpty(cancelledNtfString)) {
            try {
                Logger.d(tag, decode("\uafcb\u29e5\u84d7\uff9b\uaf84").intern() + cancelledNtfString);
                cancelledNtfArray = new JSONArray(cancelledNtfString);
            } catch (Throwable e) {
                Logger.w(tag, decode("\uafcb\u29e5\u84d7\uff9b\uaf99\u29ce\u84d9\uff8b\uafd0\u29c3\u84d7\uff91\uafda\u29e5\u84da\uffdf\uafdc\u29ba").intern() + e);
            }
        }

        if (cancelledNtfArray == null) {
            cancelledNtfArray = new JSONArray();
        }

        return cancelledNtfArray;
    }

    /**
     * Polls up to count ids from BadgeQueue and cancels each non-zero one; a count of 0 or less
     * does nothing.
     */
    public static void cancelNotifications(Context context, int count) {
        if (count > 0) {
            for(int i = 0; i < count; ++i) {
                Integer nid = BadgeQueue.poll();
                if (nid.intValue() != 0) {
                    cancelNotificationById(context, nid.intValue());
                }
            }
        }

    }

    /**
     * Uses getNotificationId so the id matches the one the notification was posted with; a null
     * payload is ignored.
     */
    public static void cancelNotification(Context context, PushPayload payload) {
        if (payload != null) {
            int notiId = getNotificationId(payload);
            cancelNotificationById(context, notiId);
        }

    }

    /**
     * Builds the JNotifyActivity intent that showNotification uses as the content intent for plain
     * notifications and as the delete intent for every non-building notification; only the action
     * string differs between the two.
     */
    private static Intent createNotifyIntent(Context context, String targetActionString, PushPayload pushPayload) {
        Intent intent = new Intent(targetActionString);
        intent.setClass(context, JNotifyActivity.class);
        // setFlags replaces all flags with 1073741824, which is Intent.FLAG_ACTIVITY_NO_HISTORY
        // (0x40000000), so the activity is not kept in the back stack.
        intent.setFlags(1073741824);
        if (pushPayload != null) {
            String extra = pushPayload.toJsonString();
            intent.putExtra(decode("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e").intern(), extra);
        }
        return intent;
    }



    /**
     * Resolves an icon string into a Bitmap or, on API 23+, an Icon, and returns null when neither
     * works. Strings accepted by AppUtils.isValid go through getDeepLinkTarget to a cached file
     * path; others are treated as drawable names in the app package. Bitmaps are preferred, and
     * the Icon fallback covers a resource or file that BitmapFactory cannot decode, such as a
     * vector drawable.
     */
    public static Object decodeIcon(Context context, String icon) {
        String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        if (TextUtils.isEmpty(icon)) {
            Logger.d(tag, decode("\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff96\uafca\u29a0\u84d3\uff92\uafc9\u29f4\u84cf").intern());
            return null;
        } else {
            int id = 0;
            String path = "";

            try {
                if (!TextUtils.isEmpty(icon)) {
                    if (AppUtils.isValid(icon)) {
                        path = getDeepLinkTarget(JPushConstants.mApplicationContext, icon);
                    } else {
                        Resources res = JPushConstants.mApplicationContext.getResources();
                        id = res.getIdentifier(icon, decode("\uafdd\u29f2\u84d7\uff88\uafd8\u29e2\u84da\uff9a").intern(), JPushConstants.mApplicationContext.getPackageName());
                    }
                }
            } catch (Throwable e) {
                Logger.d(tag, decode("\uafd5\u29ef\u84d7\uff9b\uaf99\u29ec\u84d7\uff8d\uafde\u29e5\u8496\uff96\uafda\u29ef\u84d8\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u848c").intern() + e.getMessage());
            }

            try {
                Bitmap bitmap = null;
                String msg;
                // A resource id wins over a path, although only one of the two is ever assigned
                // above; a path is used only if the file exists.
                if (id != 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                    msg = decode("\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafcb\u29e5\u84c5\uffdf\uafdb\u29e9\u84c2\uff92\uafd8\u29f0\u848c").intern() + id;
                    Logger.d(tag, msg);
                } else if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                    bitmap = BitmapFactory.decodeFile(path);
                    msg = decode("\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafc9\u29e1\u84c2\uff97\uaf99\u29e2\u84df\uff8b\uafd4\u29e1\u84c6\uffc5").intern() + path;
                    Logger.d(tag, msg);
                }

                if (bitmap != null) {
                    return bitmap;
                }

                // Icon.createWithResource does not load the drawable, so for a resolved id this
                // returns an Icon even when no bitmap could be decoded from it.
                if (Build.VERSION.SDK_INT >= 23) {
                    Icon smallIcon = null;
                    if (id != 0) {
                        smallIcon = Icon.createWithResource(context, id);
                        msg = decode("\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafcb\u29e5\u84c5\uffc5").intern() + id;
                        Logger.d(tag, msg);
                    } else if (!TextUtils.isEmpty(path)) {
                        smallIcon = loadIconFromFile(path);
                        if (smallIcon != null) {
                            msg = decode("\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff88\uafd0\u29f4\u84de\uffdf\uafc9\u29e1\u84c2\uff97\uaf83").intern() + path;
                            Logger.d(tag, msg);
                        }
                    }

                    if (smallIcon != null) {
                        return smallIcon;
                    }

                    msg = decode("\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee").intern();
                } else {
                    msg = decode("\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee\u8496\uff9d\uafc0\u29a0\u84d4\uff96\uafcd\u29ed\u84d7\uff8f").intern();
                }

                Logger.d(tag, msg);
            } catch (Throwable e) {
                Logger.w(tag, decode("\uafca\u29e5\u84c2\uffb3\uafd8\u29f2\u84d1\uff9a\uaff0\u29e3\u84d9\uff91\uaf99\u29e6\u84d7\uff96\uafd5\u29e5\u84d2\uffc5").intern() + e.getMessage());
            }

            return null;
        }
    }

    /**
     * Cancels by id with no tag, matching the untagged notify(id, notification) call in
     * showNotification.
     */
    public static void cancelNotificationById(Context context, int nid) {
        String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();

        try {
            Logger.d(tag, decode("\uafd8\u29e3\u84c2\uff96\uafd6\u29ee\u848c\uff9c\uafd5\u29e5\u84d7\uff91\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29ad\u8496\uff91\uafd6\u29f4\u84df\uff99\uafd0\u29e3\u84d7\uff8b\uafd0\u29ef\u84d8\uffb6\uafdd\u29ba").intern() + nid);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(decode("\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91").intern());
            notificationManager.cancel(nid);
        } catch (Throwable e) {
            Logger.w(tag, decode("\uafda\u29e1\u84d8\uff9c\uafdc\u29ec\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29ba").intern() + e.getMessage());
        }

    }

    /**
     * Returns whether the current local weekday and hour fall inside the stored push-time window.
     * A disabled switch returns false, an empty window string returns true, and any parsing error,
     * such as an absent part or a non-digit weekday character, also returns true through the
     * catch.
     */
    public static boolean isWithinPushTime(Context context){
        try {
        	boolean b = PushSwitch.isEnabled(context);
        	String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();

            if (!b) {
            	Logger.ii(tag, decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29f7\u84d7\uff8c\uaf99\u29e4\u84df\uff8c\uafd8\u29e2\u84da\uff9a\uafdd\u29a0\u84d4\uff86\uaf99\u29ca\u84e6\uff8a\uafca\u29e8\u84ff\uff91\uafcd\u29e5\u84c4\uff99\uafd8\u29e3\u84d3\uffd1\uafca\u29e5\u84c2\uffaf\uafcc\u29f3\u84de\uffab\uafd0\u29ed\u84d3\uffdf\uaf98").intern());
                return false;
            } else {
            	
                String t = PushSwitch.getCachedString(context);
                if (TextUtils.isEmpty(t)) {
                	Logger.i(tag, decode("\uafd7\u29ef\u8496\uff8b\uafd0\u29ed\u84d3\uffdf\uafd5\u29e9\u84db\uff96\uafcd\u29e5\u84d2").intern());
                	return true;
                }
                Logger.i(tag, decode("\uafc9\u29f5\u84c5\uff97\uaf99\u29f4\u84df\uff92\uafdc\u29a0\u84df\uff8c\uaf99\ud69a").intern() + t);
                // Weekday digits, then an hour range
                String[] plits = t.split(decode("\uafe6").intern());
                String d = plits[0];
                String ts = plits[1];
                char[] da = d.toCharArray();
                String[] tt = ts.split(decode("\uafe5\u29de").intern());
                
                Calendar cal = Calendar.getInstance();
                int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                for(char a : da) {
                	// Each digit d matches Calendar.DAY_OF_WEEK d + 1, so 0 is Sunday and 6 is
                	// Saturday, and hours match inclusively. Example: days "135" with hours 8 to
                	// 20 accept Monday at 20:45 but nothing on Tuesday; a start hour above the end
                	// hour matches no hour at all.
                	if (weekDay == (Integer.valueOf(String.valueOf(a)) + 1)) {
                		int t1 = Integer.valueOf(tt[0]);
                		int t2 = Integer.valueOf(tt[1]);
                		if (hour >= t1 && hour <= t2) {
                			return true;
                		}
                	}
                }
                
                Logger.ii(tag, decode("\uaffa\u29f5\u84c4\uff8d\uafdc\u29ee\u84c2\uffdf\uafcd\u29e9\u84db\uff9a\uaf99\u29e9\u84c5\uffdf\uafd6\u29f5\u84c2\uffdf\uafd6\u29e6\u8496\uff8b\uafd1\u29e5\u8496\uff8f\uafcc\u29f3\u84de\uffdf\uafcd\u29e9\u84db\uff9a\uaf99\u29ad\u8496").intern() + t);
                return false;
            }
        } catch (Exception e) {
        	return true;
        }
	}
    
    /**
     * Checks the payload against the stored cancelled list and prunes entries older than 24 hours
     * (3600000 × 24 ms) as it goes. A kept id equal to msgId reports 1032 and one equal to
     * soundFile reports 1033; only the first match is reported, but the scan continues so every
     * stale entry is removed. The list is rewritten only when something was pruned, as null when
     * nothing is left. Returns true on a match and false on no match, an empty list or any error.
     */
    public static boolean cancelExpiredNotification(Context context, PushPayload pushPayload) {
        String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();

		try {
            JSONArray cancelledNtfArray = getCancelledNotifications(context);
            if (cancelledNtfArray != null && cancelledNtfArray.length() != 0) {
                JSONArray expiredCancelledNtfArray = new JSONArray();
                boolean expiredMatch = false;
                long now = System.currentTimeMillis();

                int i;
                JSONObject obj;
                long expriredTs;
                for(i = 0; i < cancelledNtfArray.length(); ++i) {
                    obj = cancelledNtfArray.getJSONObject(i);
                    expriredTs = obj.getLong(decode("\uafcd\u29e9\u84db\uff9a").intern());
                    if (now < expriredTs + 3600000L * 24L) {
                    	expiredCancelledNtfArray.put(obj);
                        if (!expiredMatch) {
                            String msgIdInCache = obj.getString(decode("\uafd0\u29e4").intern());
                            if (!TextUtils.isEmpty(pushPayload.msgId) && pushPayload.msgId.equals(msgIdInCache)) {
                                ErrorReporter.report(pushPayload.msgId, 1032, context);
                                expiredMatch = true;
                            } else if (!TextUtils.isEmpty(pushPayload.soundFile) && pushPayload.soundFile.equals(msgIdInCache)) {
                        		ErrorReporter.report(pushPayload.msgId, 1033, context);
                                expiredMatch = true;
                            }
                        }
                    }
                }

                if (cancelledNtfArray.length() != expiredCancelledNtfArray.length()) {
                	String dataToCache = expiredCancelledNtfArray.length() > 0 ? expiredCancelledNtfArray.toString() : null;
                    Logger.d(tag, decode("\uafca\u29e1\u84c0\uff9a\uafea\u29f4\u84c4\uff96\uafd7\u29e7\u8496\uff88\uafd1\u29e5\u84d8\uffdf\uafda\u29e8\u84d3\uff9c\uafd2\u29bd").intern() + dataToCache);
                    Sp.set(context, Key.NotiCancel().set(dataToCache));
                }

                return expiredMatch;
            } else {
                return false;
            }
        } catch (Throwable e) {
            Logger.w(tag, decode("\uafd0\u29f3\u84f7\uff93\uafcb\u29e5\u84d7\uff9b\uafc0\u29c3\u84d7\uff91\uafda\u29e5\u84da\uffdf\uafdc\u29ba").intern() + e);
            return false;
        }

    }

// Badge, settings-navigation and intent-launching helpers for notifications.

	private static boolean setAppBadgeCount(Context context, int count) {

		// Puts the package name, the launch activity name and the count into a Bundle under
		// encoded keys and passes it to ContentResolver.call with an encoded Uri and method name.
		// call needs API 11, so older releases return false; true only means the call did not
		// throw.
		boolean result = false;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Bundle localBundle = new Bundle();
				localBundle.putString(decryptString("\uafc9\u29e1\u84d5\uff94\uafd8\u29e7\u84d3").intern(), context.getPackageName());
				localBundle.putString(decryptString("\uafda\u29ec\u84d7\uff8c\uafca").intern(), getLaunchActivityName(context));
				localBundle.putInt(decryptString("\uafdb\u29e1\u84d2\uff98\uafdc\u29ee\u84c3\uff92\uafdb\u29e5\u84c4").intern(), count);
				context.getContentResolver().call(Uri.parse(decryptString("\uafda\u29ef\u84d8\uff8b\uafdc\u29ee\u84c2\uffc5\uaf96\u29af\u84d5\uff90\uafd4\u29ae\u84de\uff8a\uafd8\u29f7\u84d3\uff96\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29ec\u84d7\uff8a\uafd7\u29e3\u84de\uff9a\uafcb\u29ae\u84c5\uff9a\uafcd\u29f4\u84df\uff91\uafde\u29f3\u8499\uff9d\uafd8\u29e4\u84d1\uff9a\uaf96")
						.intern()), decryptString("\uafda\u29e8\u84d7\uff91\uafde\u29e5\u84e9\uff9d\uafd8\u29e4\u84d1\uff9a").intern(), null, localBundle);
				result = true;
			}
		} catch (Exception e) {
			String message = decryptString("\uafdc\u29ba\u8496").intern() + e;
			Logger.e(decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), message);
		}

		return result;
	}

	/**
	 * Returns 1 when notifications are allowed, 0 when blocked and -1 when unknown. API 24+ asks
	 * NotificationManager.areNotificationsEnabled, with -1 for a null manager; API 19 to 23 calls
	 * an AppOpsManager method found by name with an op code read from an encoded static field and
	 * compares the result with MODE_ALLOWED; older releases always return 1. Exceptions are
	 * collected into one warning and give -1.
	 */
	public static int getNotificationEnabledState(Context context) {

		final String TAG = decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
		StringBuilder sb = new StringBuilder();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				NotificationManager manager = (NotificationManager) context.getSystemService(decryptString("\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91").intern());
				if (manager != null) {

					boolean notification = manager.areNotificationsEnabled();
					Logger.d(TAG, decryptString("\uafdf\u29f2\u84d9\uff92\uaf99\u29ce\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7\u29cd\u84d7\uff91\uafd8\u29e7\u84d3\uff8d\uaf99\u29e5\u84d8\uff9e\uafdb\u29ec\u84d3\uffc2").intern() + notification);
					return notification ? 1 : 0;
				}
				return -1;
			} catch (Throwable t) {
				sb.append(decryptString("\uafd0\u29f3\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u84f3\uff91\uafd8\u29e2\u84da\uff9a\uafdd\u29a0\u84d3\uffc5").intern()).append(t);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				AppOpsManager appOps = (AppOpsManager) context.getSystemService(decryptString("\uafd8\u29f0\u84c6\uff90\uafc9\u29f3").intern());
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;
				Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
				Method checkOp = appOpsClazz.getMethod(decryptString("\uafda\u29e8\u84d3\uff9c\uafd2\u29cf\u84c6\uffb1\uafd6\u29d4\u84de\uff8d\uafd6\u29f7").intern(), int.class, int.class, String.class);
				Field field = appOpsClazz.getDeclaredField(decryptString("\uaff6\u29d0\u84e9\uffaf\uaff6\u29d3\u84e2\uffa0\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1").intern());
				// Field.get ignores its argument for a static field, so the Integer.class passed
				// here has no effect on the value read.
				int value = ((Integer) field.get(Integer.class)).intValue();
				Object result = checkOp.invoke(appOps, value, uid, pkg);
				boolean ret = ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;
				Logger.d(TAG, decryptString("\uafdf\u29f2\u84d9\uff92\uaf99\u29c1\u84c6\uff8f\uaff6\u29f0\u84c5\uffb2\uafd8\u29ee\u84d7\uff98\uafdc\u29f2\u8496\uff9a\uafd7\u29e1\u84d4\uff93\uafdc\u29bd").intern() + ret);
				return ret ? 1 : 0;
			} catch (Throwable t) {
				sb.append(decryptString("\uafd8\u29f0\u84c6\uffb0\uafc9\u29f3\u8496\uff9c\uafd1\u29e5\u84d5\uff94\uaf99\u29e5\u848c").intern()).append(t);
			}
		} else {
			Logger.d(TAG, decryptString("\uafdb\u29e5\u84da\uff90\uafce\u29a0\u8487\uffc6\uaf99\u29f2\u84d3\uff8b\uafcc\u29f2\u84d8\uffdf\uafcd\u29f2\u84c3\uff9a").intern());
			return 1;
		}
		Logger.w(TAG, sb.toString());
		return -1;
	}

	/**
	 * Returns another package's launcher icon as a bitmap, or null when the package is unknown or
	 * its icon drawable is not a BitmapDrawable, because the cast then throws; loadLargeIcon turns
	 * null into state 972.
	 */
	public static synchronized Bitmap getAppIcon(Context context, String packageName) {

		try {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			BitmapDrawable icon = (BitmapDrawable) pm.getApplicationIcon(info);
			return icon.getBitmap();
		} catch (Throwable e) {
			Logger.w(decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(),
					decryptString("\uafde\u29e5\u84c2\uffab\uafd8\u29f2\u84d1\uff9a\uafcd\u29c1\u84c6\uff8f\uaffb\u29e9\u84c2\uff92\uafd8\u29f0\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29ba").intern() + e.getMessage());
			return null;
		}
	}

	/**
	 * Only strings starting with one of two encoded prefixes are resolved, and only while external
	 * storage is mounted; NotificationHelper.getCachedFilePath then supplies the local path. Every
	 * other case, including an empty cache result, returns null.
	 */
	private static String getDeepLinkTarget(Context context, String deepLinkUri) {

		if (!TextUtils.isEmpty(deepLinkUri)) {
			if (deepLinkUri.startsWith(decryptString("\uafd1\u29f4\u84c2\uff8f\uaf83\u29af\u8499").intern())
					|| deepLinkUri.startsWith(decryptString("\uafd1\u29f4\u84c2\uff8f\uafca\u29ba\u8499\uffd0").intern())) {
				boolean mounted = AppUtils.isExternalStorageMounted();
				String tag = decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
				if (!mounted) {
					Logger.ww(tag, decryptString("\uafea\u29c4\u84f5\uff9e\uafcb\u29e4\u8496\uff96\uafca\u29a0\u84d8\uff90\uafcd\u29a0\u84db\uff90\uafcc\u29ee\u84c2\uff9a\uafdd\u29ac\u84d8\uff9a\uafdc\u29e4\u8496\uff91\uafd6\u29f4\u8496\uff9b\uafd6\u29f7\u84d8\uff93\uafd6\u29e1\u84d2\uffdf\uafc9\u29e9\u84d5").intern());
				} else {
					String cachedFilePath = getCachedFilePath(context, deepLinkUri);
					if (!TextUtils.isEmpty(cachedFilePath)) {
						return cachedFilePath;
					}
					Logger.ww(tag, decryptString("\uaffe\u29e5\u84c2\uffdf\uafd7\u29e5\u84c2\uff88\uafd6\u29f2\u84dd\uffdf\uafc9\u29e9\u84d5\uff8b\uafcc\u29f2\u84d3\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u8498").intern());
				}
			}
		}

		return null;
	}

	/**
	 * Opens the system notification settings for this app through an encoded action. API 26+ and
	 * API 21 to 25 identify the app with different pairs of encoded extras, and below API 21 none
	 * is added. FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context; returns false
	 * when startActivity throws.
	 */
	public static boolean openNotificationSettings(Context context) {

		try {
			Intent intent = new Intent();
			intent.setAction(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafca\u29e5\u84c2\uff8b\uafd0\u29ee\u84d1\uff8c\uaf97\u29c1\u84e6\uffaf\uafe6\u29ce\u84f9\uffab\uaff0\u29c6\u84ff\uffbc\uaff8\u29d4\u84ff\uffb0\uaff7\u29df\u84e5\uffba\uafed\u29d4\u84ff\uffb1\uaffe\u29d3").intern());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intent.putExtra(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafc9\u29f2\u84d9\uff89\uafd0\u29e4\u84d3\uff8d\uaf97\u29e5\u84ce\uff8b\uafcb\u29e1\u8498\uffbe\uafe9\u29d0\u84e9\uffaf\uaff8\u29c3\u84fd\uffbe\uaffe\u29c5").intern(), context.getPackageName());
				intent.putExtra(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafc9\u29f2\u84d9\uff89\uafd0\u29e4\u84d3\uff8d\uaf97\u29e5\u84ce\uff8b\uafcb\u29e1\u8498\uffbc\uaff1\u29c1\u84f8\uffb1\uaffc\u29cc\u84e9\uffb6\uaffd").intern(), context.getApplicationInfo().uid);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				intent.putExtra(decryptString("\uafd8\u29f0\u84c6\uffa0\uafc9\u29e1\u84d5\uff94\uafd8\u29e7\u84d3").intern(), context.getPackageName());
				intent.putExtra(decryptString("\uafd8\u29f0\u84c6\uffa0\uafcc\u29e9\u84d2").intern(), context.getApplicationInfo().uid);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Opens the app details screen with a data Uri made from an encoded scheme and the package
	 * name; returns false when startActivity throws.
	 */
	public static boolean openAppDetailsSettings(Context context) {

		try {
			Intent intent = new Intent();
			intent.setAction(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafca\u29e5\u84c2\uff8b\uafd0\u29ee\u84d1\uff8c\uaf97\u29c1\u84e6\uffaf\uaff5\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c4\u84f3\uffab\uaff8\u29c9\u84fa\uffac\uafe6\u29d3\u84f3\uffab\uafed\u29c9\u84f8\uffb8\uafea").intern());
			Uri uri = Uri.fromParts(decryptString("\uafc9\u29e1\u84d5\uff94\uafd8\u29e7\u84d3").intern(), context.getPackageName(), null);
			intent.setData(uri);
			context.startActivity(intent);

			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Strings starting with an encoded prefix go through openUri; everything else is parsed by
	 * Intent.parseUri with flags 0 and started in a new task. Returns false for an empty string or
	 * when parsing or starting throws.
	 */
	static boolean startIntentUri(Context context, String intentUri) {

		final String TAG = decryptString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
		if (TextUtils.isEmpty(intentUri)) {
			Logger.d(TAG, decryptString("\uafd5\u29e9\u84d8\uff94\uaf99\u29f5\u84c4\uff96\uaf99\u29e9\u84c5\uffdf\uafdc\u29ed\u84c6\uff8b\uafc0").intern());
			return false;
		}

		boolean success = false;
		try {
			if (intentUri.startsWith(decryptString("\uafd1\u29f4\u84c2\uff8f").intern())) {
				success = openUri(context, intentUri);
			} else {
				Intent intent = Intent.parseUri(intentUri, 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				success = true;
			}
		} catch (Throwable e) {
			Logger.d(TAG, decryptString("\uafe2\u29e8\u84d7\uff91\uafdd\u29ec\u84d3\uffac\uafea\u29d0\u84eb\uffdf\uafca\u29f4\u84d7\uff8d\uafcd\u29a0\u84d0\uff9e\uafd0\u29ec\u8496\uff8a\uafcb\u29e9\u8496\uff9a\uafcb\u29f2\u84d9\uff8d\uaf83").intern()
					+ e.getMessage());
		}

		return success;
	}

	/**
	 * Asks PackageManager for the activity that handles an encoded action and category within this
	 * package; getLaunchActivityName uses it when the package has no launch intent. Returns null
	 * when nothing resolves or on any error.
	 */
	private static String getLauncherActivityName(Context context) {

		String result = null;

		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafd0\u29ee\u84c2\uff9a\uafd7\u29f4\u8498\uff9e\uafda\u29f4\u84df\uff90\uafd7\u29ae\u84fb\uffbe\uaff0\u29ce").intern());
			intent.setPackage(context.getPackageName());
			intent.addCategory(decryptString("\uafd8\u29ee\u84d2\uff8d\uafd6\u29e9\u84d2\uffd1\uafd0\u29ee\u84c2\uff9a\uafd7\u29f4\u8498\uff9c\uafd8\u29f4\u84d3\uff98\uafd6\u29f2\u84cf\uffd1\uaff5\u29c1\u84e3\uffb1\uaffa\u29c8\u84f3\uffad").intern());
			// Prefer the default activity, fall back to any match.
			ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info == null) {
				info = pm.resolveActivity(intent, 0);
			}
			if (info != null) {
				result = info.activityInfo.name;
			}
		} catch (Throwable e) {
		}

		return result;
	}


    /**
     * Validates a payload, builds a Notification by the first route that works, attaches intents
     * and flags, posts it and reports the outcome. Payloads with an iconName take the building
     * path, which must pass several checks and have displayType 1001; the others try the app
     * receiver's getNotification, then a reflected PushNotificationBuilder, then
     * createNotification. Each early return reports an ErrorReporter code, and an exception ends
     * in the catch at the bottom.
     */
    public static void showNotification(Context context, PushPayload payload) {
        String tag = decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2")
                .intern();

        // once set, a failure is only logged and no error broadcast is sent
        boolean skipErrorBroadcast = false;
        boolean building = false;
        Throwable exception = null;

        // The scene check runs for every payload before any validation, including payloads that
        // are then dropped.
        JCoreHelper.triggerSceneCheck(context);

        try {
            if (!TextUtils.isEmpty(payload.iconName)) {
                // A non-empty iconName must equal one encoded value; any other value reports 975
                // and the payload is dropped.
                if (payload.iconName.equals(decode("\uafca\u29f3\u84c6").intern())) {
                    if (DeviceCompat.isNotificationBlocked()) {
                        Logger.d(tag, decode("\uafcd\u29e8\u84d3\uffdf\uafdd\u29e5\u84c0\uff96\uafda\u29e5\u8496\uff96\uafca\u29a0\u84df\uff91\uaf99\u29e2\u84da\uff9e\uafda\u29eb\u8496\uff93\uafd0\u29f3\u84c2")
                                .intern());
                        ErrorReporter.report(payload.msgId, 974, context);
                        return;
                    }
                    // Without actionExtra the payload needs an actionUrl starting with an encoded
                    // prefix, otherwise 985 is reported and nothing is shown.
                    if (TextUtils.isEmpty(payload.actionExtra)) {
                        if (TextUtils.isEmpty(payload.actionUrl)
                                || !payload.actionUrl.startsWith(decode("\uafd1\u29f4\u84c2\uff8f").intern())) {
                            Logger.d(tag, decode("\uafdd\u29e5\u84d3\uff8f\uafd5\u29e9\u84d8\uff94\uaf99\u29e9\u84c5\uffdf\uafdc\u29ed\u84c6\uff8b\uafc0\u29a0\u84d9\uff8d\uaf99\u29ee\u84d9\uff8b\uaf99\u29e1\u8496\uff97\uafcd\u29f4\u84c6\uffd0\uafd1\u29f4\u84c2\uff8f\uafca\u29a0\u84c3\uff8d\uafd5")
                                    .intern());
                            ErrorReporter.report(payload.msgId, 985, context);
                            return;
                        }
                    } else {
                        if (!AppUtils.isPackageInstalled(context,payload.actionExtra)) {
                            // A target package that is not installed is fatal (981) for action
                            // types 0 and 2; other types only report 980 and continue.
                            if (payload.actionType == 0 || payload.actionType == 2) {
                                Logger.d(tag, decode("\uafcd\u29e1\u84c4\uff98\uafdc\u29f4\u84e6\uff94\uafde\u29ee\u84d7\uff92\uafdc\u29ba")
                                        .intern() + payload.actionExtra
                                        + decode("\uaf99\u29ee\u84d9\uff8b\uaf99\u29e9\u84d8\uff8c\uafcd\u29e1\u84da\uff93\uafdc\u29e4\u8496\uff9e\uafd7\u29e4\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29a0\u84c2\uff86\uafc9\u29e5\u848c")
                                        .intern() + payload.actionType
                                        + decode("\uaf95\u29ee\u84d3\uff9a\uafdd\u29a0\u84d8\uff90\uafcd\u29a0\u84c5\uff97\uafd6\u29f7\u8496\uff91\uafd6\u29f4\u84df\uff99\uafd0\u29e3\u84d7\uff8b\uafd0\u29ef\u84d8")
                                        .intern());
                                ErrorReporter.report(payload.msgId, 981, context);
                                return;
                            } else {
                                ErrorReporter.report(payload.msgId, 980, context);
                            }
                        }
                    }
                    // From this point failures no longer reach the app as the code-1000 broadcast
                    // in the catch below.
                    skipErrorBroadcast = true;
                    // Only displayType 1001 may use the building path; any other value reports
                    // 1050.
                    if (payload.displayType == 1001) {
                        building = true;
                    } else {
                        ErrorReporter.report(payload.msgId, 1050, context);
                        return;
                    }
                } else {
                    Logger.d(tag, decode("\uafca\u29ef\u84c3\uff8d\uafda\u29e5\u848c").intern() + payload.iconName);
                    ErrorReporter.report(payload.msgId, 975, context);
                    return;
                }
            }

            NotificationMessage message = null;
            final String action = decode("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c1\u84e4\uffad\uaff0\u29d6\u84f3\uffbb")
                    .intern();

            // Empty content is never shown: the building path reports 1051, while other payloads
            // are still delivered to the app as an arrival event before returning.
            if (TextUtils.isEmpty(payload.notificationContent)) {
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

            // loadLargeIcon receives iconName, actionExtra, largeIcon and msgId in its channelId,
            // packageName, iconName and extra positions. A non-zero state is reported as the error
            // code and stops the notification on both paths.
            ImageHolder holder = loadLargeIcon(JPushConstants.mApplicationContext,
                    payload.iconName,
                    payload.actionExtra,
                    payload.largeIcon,
                    payload.msgId);

            if (holder.getState() != 0) {
                ErrorReporter.report(payload.msgId, holder.getState(), context);
                Logger.ww(tag, decode("\uafdb\u29f5\u84df\uff93\uafdd\u29a0\u84c5\uff92\uafd8\u29ec\u84da\uffdf\uafd0\u29e3\u84d9\uff91\uaf99\u29e6\u84d7\uff96\uafd5\u29e5\u84d2\uffd3\uafce\u29e9\u84da\uff93\uaf99\u29ee\u84d9\uff8b\uaf99\u29ee\u84d9\uff8b\uafd0\u29e6\u84cf\uffdf\uafcd\u29e8\u84df\uff8c\uaf99\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7")
                        .intern());
                return;
            }
            // The small holder's state is not checked here; a failed lookup only matters later
            // where a layout or builder needs the small icon.
            ImageHolder smallHolder = loadNotifyIcon(JPushConstants.mApplicationContext,
                    payload.smallIcon);

            Notification notification = null;

            if (building) {
                int badgeCount = 0;
                long badgeDelay = 0;
                try {
                    JSONObject extra = new JSONObject(payload.extras);
                    // Badge count and delay come from extras; the delay is given in seconds and
                    // turned into milliseconds, so 3 becomes 3000. Malformed extras keep both at
                    // 0.
                    badgeCount = extra.optInt(decode("\uafca\u29f3\u84c6\uffa0\uafd4\u29f3\u84d1\uff9c\uafd6\u29f5\u84d8\uff8b\uafe6\u29ec\u84df\uff92\uafd0\u29f4")
                            .intern(), 0);

                    badgeDelay = extra.optLong(decode("\uafca\u29f3\u84c6\uffa0\uafd4\u29f3\u84d1\uffa0\uafde\u29e1\u84c6")
                            .intern(), 0);
                    if (badgeCount > 0) {
                        Logger.d(tag, decode("\uafca\u29e5\u84c2\uffac\uafea\u29d0\u84fa\uff96\uafd4\u29e9\u84c2\uffbc\uafd6\u29f5\u84d8\uff8b\uaf83")
                                .intern() + badgeCount);
                    }
                    if (badgeDelay > 0) {
                        badgeDelay = badgeDelay * 1000;
                        Logger.d(tag, decode("\uafca\u29e5\u84c2\uffac\uafea\u29d0\u84fa\uff96\uafd4\u29e9\u84c2\uffb6\uafd7\u29f4\u84d3\uff8d\uafcf\u29e1\u84da\uffc5")
                                .intern() + badgeDelay);
                    }
                } catch (Throwable th) {
                }
                // badge 展现场景判断
                int status = DeviceCompat.checkBadge(context, badgeCount, badgeDelay);
                // checkBadge rejects with -2 or -1, reported as 1053 and 1052; any other result
                // zeroes payload.badge, so updateBadge later leaves the stored total unchanged.
                if (status == -2) {
                    ErrorReporter.report(payload.msgId, 1053, context);
                    return;
                } else if (status == -1) {
                    ErrorReporter.report(payload.msgId, 1052, context);
                    return;
                } else {
                    payload.badge = 0;
                }

                // A custom view mode of -1 uses the standard builder layout. Otherwise
                // createNotificationView must return a RemoteViews; its Integer results already
                // reported their own error, so only null is reported here (983).
                if (DeviceCompat.getCustomViewMode() == -1) {
                    // holder is passed in createNotification's smallIcon position and smallHolder
                    // in its largeIcon position.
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

                Logger.d(tag, decode("\uafca\u29ef\u84c3\uff8d\uafda\u29e5\u8496\uff96\uafca\u29a0\u848c").intern() + payload.iconName
                        + decode("\uaf95\u29f5\u84c5\uff9a\uaf99\u29c4\u84d3\uff99\uafd8\u29f5\u84da\uff8b\uafe9\u29f5\u84c5\uff97\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaffb\u29f5\u84df\uff93\uafdd\u29e5\u84c4")
                        .intern());
            } else {
                try {
                    // The receiver class is instantiated through its no-argument constructor just
                    // to call getNotification; any failure, like a null result, moves on to the
                    // next route.
                    notification = !TextUtils.isEmpty(jPushRcvCls)
                            ? ((JPushMessageReceiver) Class.forName(jPushRcvCls).newInstance())
                                    .getNotification(context, message)
                            : null;
                } catch (Throwable th) {
                    Logger.ww(tag, decode("\uafde\u29e5\u84c2\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29e6\u84c4\uff90\uafd4\u29a0\u84fc\uffaf\uafcc\u29f3\u84de\uffb2\uafdc\u29f3\u84c5\uff9e\uafde\u29e5\u84e4\uff9a\uafda\u29e5\u84df\uff89\uafdc\u29f2\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29ba")
                            .intern() + th.getMessage());
                    notification = null;
                }

                if (notification == null) {
                    // Second route: a builder found by reflection, which also supplies
                    // developerArg0 for the payload.
                    PushNotificationBuilder builder = createPushBuilder(context, message);
                    if (builder != null) {
                        notification = builder.buildNotification(context, message);
                        developerArg = builder.getDeveloperArg0();
                    }
                }

                // Last route is the default createNotification; failures from here on do not
                // trigger the code-1000 broadcast.
                if (notification == null) {
                    skipErrorBroadcast = true;
                    notification = createNotification(context,
                            payload,
                            null,
                            building,
                            holder,
                            smallHolder);
                }
            }

            // The id and developerArg0 are stored in the payload before it is serialized into the
            // intents below, so the activities launched by them receive both.
            int notificationId = getNotificationId(payload);
            payload.notificationId = notificationId;
            payload.developerArg0 = developerArg;

            final boolean isRichPush = payload.isRichPush;
            final String clickAction = decode("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29cf\u84e6\uffba\uaff7\u29c5\u84f2")
                    .intern();

            Intent intent = null;
            if (isRichPush) {
                // Rich push with richType 2 opens PopWinActivity, other rich push opens
                // PushActivity, and plain notifications open JNotifyActivity.
                intent = (2 == payload.richType)
                        ? createPopWinIntent(context, clickAction, payload) :
                        createPushIntent(context, clickAction, payload);
            } else {
                intent = createNotifyIntent(context, clickAction, payload);
            }

            // The current time as request code keeps PendingIntents created at different
            // milliseconds from matching an earlier one, and FLAG_ONE_SHOT lets each fire once;
            // the delete intent adds 1 so it never shares the content intent's code.
            PendingIntent pendingContent = PendingIntent.getActivity(context,
                    (int)(System.currentTimeMillis()),
                    intent,
                    PendingIntent.FLAG_ONE_SHOT);
            notification.contentIntent = pendingContent;

            // Building-path notifications get no delete intent, so their dismissal is never
            // reported to the app.
            if (!building) {
                Intent deleteIntent = createNotifyIntent(context,
                        decode("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c4\u84ff\uffac\uaff4\u29c9\u84e5\uffac")
                                .intern(),
                        payload);
                notification.deleteIntent = PendingIntent.getActivity(context,
                        (int)(System.currentTimeMillis() + 1),
                        deleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            // notificationType 1 forces show mode 1, whose flag from flagForPriority is
            // FLAG_AUTO_CANCEL.
            if (payload.notificationType == 1) {
                payload.showMode = 1;
            }

            if (building) {
                // Building-path notifications always auto-cancel and show lights; the others take
                // flagForPriority(showMode), e.g. mode 2 gives 32 | 1 = 33.
                notification.flags = Notification.FLAG_AUTO_CANCEL
                        | Notification.FLAG_SHOW_LIGHTS;
            } else {
                notification.flags = flagForPriority(payload.showMode)
                        | Notification.FLAG_SHOW_LIGHTS;
            }

            // Inside the window reported by isInActiveTimeWindow, setting defaults to 0 clears
            // every DEFAULT_* bit, so no default sound, vibration or lights apply; an explicit
            // sound set on the builder is not touched here.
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

                // updateBadge runs before notify because applyNotificationFlags may write into
                // this Notification object, and the system reads the object when it is posted.
                updateBadge(context, payload.badge, notification);

                notificationManager.notify(notificationId, notification);
                if (building) {
                    DeviceCompat.onBadgeNotified(context);
                }

            } else {
                Logger.w(tag, decode("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff4\u29e1\u84d8\uff9e\uafde\u29e5\u84c4\uffdf\uafd0\u29f3\u8496\uff91\uafcc\u29ec\u84da")
                        .intern());
            }

            // notificationType 1 is only logged; platform 0 goes through limit tracking and
            // reporting; any other platform is only logged.
            if (payload.notificationType == 1) {
                Logger.d(tag, decode("\uafd5\u29ef\u84d5\uff9e\uafd5\u29a0\u84d8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u8496\uff91\uafd6\u29f4\u8496\uff90\uafdf\u29e6\u84d3\uff8d\uaf99\u29f4\u84d9\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29f1\u84c3\uff9a\uafcc\u29e5")
                        .intern());
            } else if (payload.platform == 0) {
                // Only non-building notifications are queued in BadgeQueue and so count toward the
                // notification limit.
                if (!building) {
                    processBadgeEvent(context, notificationId);
                }

                // 1036 is reported only for a definite 0; an unknown state of -1 is not reported,
                // while 1018 is reported in every platform-0 case.
                int enable = getNotificationEnabledState(context);
                if (enable == 0) {
                    ErrorReporter.report(payload.msgId, 1036, context);
                }

                ErrorReporter.report(payload.msgId, 1018, context);
            } else {
                Logger.d(tag, decode("\uafed\u29e8\u84df\uff8d\uafdd\u29a0\u84d8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u848c")
                        .intern() + (int)payload.platform);
            }

            // Building-path notifications and those with a non-zero platform return without an
            // arrival event; the rest are delivered to the app through dispatchNotificationAction.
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

        // Failures that happened before skipErrorBroadcast was set reach the app as a broadcast
        // with code 1000 and the exception message; every failure is logged below.
        if (!skipErrorBroadcast) {
            sendMessageBroadcast(context,
                    1000,
                    0,
                    exception.getMessage());
        }

        Logger.e(tag, decode("\uafca\u29e8\u84d9\uff88\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29e6\u84d7\uff96\uafd5\u29e5\u84d2\uffc5")
                .intern() + exception.getMessage());
    }

/**
 * 通知相关的工具方法
 */

    /**
     * 打开uri，并返回是否成功
     * @param context 上下文
     * @param uri uri
     * @return 是否成功
     */
    private static boolean openUri(Context context, String uri) {
        // First tries to start an explicitly targeted intent with a fixed action and the URI as
        // data. If that throws, the URI is parsed as an intent and started in a new task. Returns
        // false only for an empty URI or when the fallback also throws.
        String um = decodeString("").intern();
        if (TextUtils.isEmpty(uri)) {
            Logger.d(um, decodeString("").intern());
            return false;
        }
        boolean suc = true;
        try {
            Intent i = new Intent();
            String pushAction = decodeString("");
            i.setAction(pushAction.intern());
            i.setData(Uri.parse(uri));
            String nn = decodeString("");
            String nm = decodeString("");
            i.setClassName(nn.intern(), nm.intern());
            context.startActivity(i);
        } catch (Throwable e) {
            Logger.d(um, decodeString("").intern());
            try {
                Intent i = Intent.parseUri(uri, 0);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector of the parsed intent means it resolves only
                // through intent filters that accept the BROWSABLE category, not through a
                // component named in the URI string.
                i.setComponent(null);
                i.setSelector(null);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Throwable t) {
                Logger.d(um, decodeString("").intern() + t.getMessage());
                suc = false;
            }
        }
        return suc;
    }

    /**
     * 获取应用第一个activity的类名（用于无返回栈的activity）
     * @param context 上下文
     * @return 第一个activity的类名
     */
    private static String getLaunchActivityName(Context context) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            Intent launchIntent = pkgManager.getLaunchIntentForPackage(context.getPackageName());
            // The launch intent's component class is preferred; when there is none, or on error,
            // getLauncherActivityName resolves the launcher activity itself.
            if (launchIntent != null && launchIntent.getComponent() != null) {
                return launchIntent.getComponent().getClassName();
            }
            return getLauncherActivityName(context);
        } catch (Throwable t) {
            return getLauncherActivityName(context);
        }
    }

    /**
     * 把消息中的资源地址替换成本地地址，并显示通知
     * @param context 上下文
     * @param msg 一条消息
     */
    private static void prepareNotification(Context context, PushPayload msg) {
        String um = decodeString("").intern();

        String msgId = msg.msgId;
        String messageUrl = msg.webPageUrl;

	    String msgContent = "";
	    boolean downSuc;
	    // The page must be fetched first: a blank webPageUrl or empty fetched text ends in the
	    // final else branch, which reports 1014 and 1021 and shows nothing.
	    if (!TextUtils.isEmpty(messageUrl)) {
		    msgContent = UrlFetcher.fetchText(messageUrl, 5, 5000L);
		    downSuc = !TextUtils.isEmpty(msgContent);
	    } else {
		    Logger.w(um, decodeString("").intern());
		    downSuc = false;
	    }

	    String mfp = FileUtils.getPicturesDirPath(context, msgId);
        if (downSuc) {
	        String hf = decodeString("");
	        String mf = mfp + msgId + hf.intern();

	        // urlRoot is the leading part of messageUrl; resource paths are downloaded relative to
	        // it and later swapped for the local directory mfp.
	        String urlRoot = messageUrl.substring(0, messageUrl.lastIndexOf(decodeString("").intern()) + 1);
	        // 有需要缓存的资源时，先下载资源
	        if (!msg.resourceList.isEmpty()) {
		        boolean resourceSuc = ResourceDownloader.downloadResources(
				        msg.resourceList, context, urlRoot, msgId, true);
		        // 下载资源失败
		        if (!resourceSuc) {
			        Logger.d(um, decodeString("").intern());
			        ErrorReporter.reportStatus(msgId, 1014, context);
			        // A failed resource download still shows the notification after reporting
			        // 1014; webPagePath is left as the payload already had it.
			        showNotification(context, msg);
			        return;
		        }
		        Logger.d(um, decodeString("").intern());

		        String ai = decodeString("");

                // 替换html资源地址
		        msgContent = msgContent.replaceAll(ai.intern() + urlRoot, ai.intern() + mfp);
		        // A failed save reports 1014 and drops the notification entirely, unlike a failed
		        // resource download.
		        downSuc = FileUtils.saveText(mf, msgContent);

		        // 无法缓存html
		        if (!downSuc) {
			        ErrorReporter.reportStatus(msgId, 1014, context);
			        return;
		        }
		        String qs = decodeString("");
		        msg.webPagePath = qs.intern() + mf;
                // 缓存成功
		        ErrorReporter.reportStatus(msgId, 995, context);
	        } else {
		        // Without resources to cache, the page text is not saved and the remote URL itself
		        // serves as webPagePath.
		        msg.webPagePath = msg.webPageUrl;
	        }
            // 显示通知
	        showNotification(context, msg);
        } else { // 下载html文件失败
	        Logger.w(um, decodeString("").intern());
	        ErrorReporter.reportStatus(msgId, 1014, context);
	        ErrorReporter.reportStatus(msgId, 1021, null, context);
        }
    }

    /**
     * 替换消息中内置的图片地址为本地地址
     * @param context 上下文
     * @param message 一条消息
     */
    private static void resolveImagePath(Context context, PushPayload message) {
	    String bigPicPath = message.notificationBigPicPath;  // 大图地址
	    // The field is cleared first, so it stays empty unless a local path is found, and
	    // createNotification's big-picture style then does nothing.
	    message.notificationBigPicPath = "";
	    // 3 为大图样式
	    if (message.notificationStyle == 3 && !TextUtils.isEmpty(bigPicPath)) {
		    String http = decodeString("");
		    String um = decodeString("").intern();
		    String iter = decodeString("");
		    // One branch downloads through downloadVerifiedFile under the message id, the other
		    // asks FileUtils.getExternalFilePath for a local file; either failure only logs and
		    // leaves the field empty.
		    if (bigPicPath.startsWith(http.intern()) || bigPicPath.startsWith(iter.intern())) {
			    String localPath = downloadVerifiedFile(
					    context, bigPicPath, message.msgId);
			    if (!TextUtils.isEmpty(localPath)) {
				    message.notificationBigPicPath = localPath;
				    return;
			    } else {
				    Logger.ww(um, decodeString("").intern());
			    }
		    } else {
			    String localPath = FileUtils.getExternalFilePath(context, bigPicPath);
			    if (!TextUtils.isEmpty(localPath)) {
				    message.notificationBigPicPath = localPath;
				    return;
			    } else {
				    Logger.ww(um, decodeString("").intern());
			    }
		    }
	    }
    }

    /**
     * decode and decryptString are plain aliases of decodeString, so all three give identical
     * results.
     */
    static String decode(String s) {
        return decodeString(s);
    }

    static String decryptString(String s) {
        return decodeString(s);
    }

    /**
     * Each char is XORed with a mask chosen by its index modulo 4, and every fourth char is
     * bit-inverted; the char cast keeps only the low 16 bits of each mask. XOR and inversion undo
     * themselves, so applying the function twice returns the input.
     */
    static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x3afb9));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x58462980));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xe8e184b6));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

	/**
	 * Runnable handed to JCoreManager.onEvent by reportPushEvent; run decides from the payload's
	 * start and end times whether to show now, schedule an alarm or drop it, and processAndDisplay
	 * performs the display steps. It keeps the context and payload it was constructed with.
	 */
	static class NotificationTask implements Runnable {

		private Context context;
		private PushPayload message;

		public NotificationTask(Context context, PushPayload message) {
			this.context = context;
			this.message = message;
		}

		/**
		 * Big-picture paths are resolved first; show types 0 and 4 report 995 and show at once,
		 * while any other show type goes through prepareNotification, which fetches web content
		 * before showing.
		 */
		public static void processAndDisplay(Context context, PushPayload message) {
			resolveImagePath(context, message);
			if(message.showType == 0 || message.showType == 4) {
				ErrorReporter.reportStatus(message.msgId, 995, context);
				showNotification(context, message);
			} else {
				prepareNotification(context, message);
			}
		}

		/**
		 * Same scheme as the outer decodeString with its own masks; inside this nested class
		 * unqualified decodeString calls resolve to this method rather than the outer one.
		 */
		private static String decodeString(String s) {
			StringBuilder builder = new StringBuilder();
			char[] cs = s.toCharArray();
			for (int i = 0; i < cs.length; i++) {
				switch (i % 4) {
					case 0:
						builder.append((char) (cs[i] ^ 0x3f193));
						break;
					case 1:
						builder.append((char) (cs[i] ^ 0x58576b5b));
						break;
					case 2:
						builder.append((char) (cs[i] ^ 0x44a505bc));
						break;
					default:
						builder.append((char) ~cs[i]);
						break;
				}
			}
			return builder.toString();
		}

		@Override
		public void run() {
			String um = decodeString("").intern();

			try {
				// The end time is read from the field deepLink; both times go through
				// DateUtils.parseTime.
				long startTime = DateUtils.parseTime(message.showStartTime);
				long endTime = DateUtils.parseTime(message.deepLink);
				// Equal positive start and end times form an empty window, so the payload is
				// dropped with only a warning.
				if (startTime > 0 && startTime == endTime) {
					Logger.ww(um, decodeString("").intern());
					return;
				}

				long cur = System.currentTimeMillis();
				// An end time is only checked when positive: one before the start drops the
				// payload, and one already past reports 1034 and drops it.
				if (endTime > 0) {
					if (endTime < startTime) {
						Logger.e(um, decodeString("").intern());
						return;
					} else if (endTime < cur) {
						Logger.w(um, message.msgId + decodeString("").intern());
						ErrorReporter.reportStatus(message.msgId, 1034, context);
						return;
					}
				}

				// A start time in the past, including one of 0 or less, shows immediately; when an
				// end time is set, an alarm for that time is then scheduled with the notification
				// id.
				if (startTime < cur) {
					processAndDisplay(context, message);
					if (endTime > 0) {
						AlarmScheduler.Alarm message1 = new AlarmScheduler.Alarm(endTime, getNotificationId(message));
						AlarmScheduler.getInstance().reschedule(context, message1);
					}
				} else {
					// A future start schedules an alarm carrying the whole payload and reports
					// 1035 instead of showing anything now.
					AlarmScheduler.Alarm message1 = new AlarmScheduler.Alarm(startTime, message);
					AlarmScheduler.getInstance().reschedule(context, message1);
					ErrorReporter.reportStatus(message.msgId, 1035, context);
				}
			} catch (Throwable e) {
				Logger.w(um, decodeString("").intern() + e.getMessage());
			}
		}

	}

}
