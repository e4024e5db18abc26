package cn.jpush.android.channel;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.PushNotificationBuilder;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.DeviceCompat;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.ui.PushActivity;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.Adler32;
import org.json.JSONObject;

public class NotificationCompat {

    private static Boolean notificationEnabled;

    /**
     * Maps 0 to 1, 1 to 16 and 2 to 32. Any other value, including negatives, yields 1.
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

    public static int getNotificationId(PushPayload payload){
        // A non-empty overrideMessageId takes precedence over messageId.
        String legacyId = TextUtils.isEmpty(payload.overrideMessageId) ? payload.messageId : payload.overrideMessageId;
        return toNotificationId(legacyId);
    }

    /**
     * An empty id gives 0. A numeric id is returned as is, negative values included. Text that
     * fails to parse falls through to the Adler32 hash, and so does a number outside int range
     * such as "3000000000".
     */
    public static int toNotificationId(String doleId){
        boolean empty = TextUtils.isEmpty(doleId);
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();
        if(empty){
            Logger.d(tag, decodeString("\uafd8\u29e3\u84c2\uff96\uafd6\u29ee\u848c\uff98\uafdc\u29f4\u84f8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u84ff\uffbb\uaf99\u29ad\u8496\uff9a\uafd4\u29f0\u84c2\uff86\uaf99\u29ed\u84d3\uff8c\uafca\u29e1\u84d1\uff9a\uaff0\u29e4").intern());
            return 0;
        }else{
            try{
                return (Integer.valueOf(doleId));
            }catch (Exception e){
                Logger.w(tag, decodeString("\uafed\u29e8\u84c5\uffdf\uafd4\u29f3\u84d1\uffb6\uafdd\u29a0\u84df\uff8c\uaf99\u29ee\u84d9\uff8b\uaf99\u29e1\u8496\uff96\uafd7\u29f4\u84d3\uff98\uafdc\u29f2").intern());
                // Non-numeric ids are hashed into a non-negative int
                Adler32 adler32 = new Adler32();
                // getBytes() uses the platform default charset, so non-ASCII ids hash the same
                // only under the same default charset.
                adler32.update(doleId.getBytes());
                // Adler32 yields an unsigned 32-bit value in a long, so the int cast can wrap to
                // negative. For example, 0x80000001 becomes -2147483647.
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
            // build() exists from API 16. Older versions use the deprecated getNotification().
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
        NotificationChannels.ChannelConfig config = new NotificationChannels.ChannelConfig(payload.channelId, "", payload.priority, payload.sound, payload.importance);
        // The channel config is resolved before any builder setting so that applyBuilderSettings
        // sees the final values.
        NotificationChannels.resolveConfig(context, config);
        if(Build.VERSION.SDK_INT >= 11){
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setContentTitle(payload.title)
                    .setContentText(payload.content)
                    .setTicker(payload.content);
            // Duplicate messages share one fixed group and are never the summary. Grouping exists
            // only from API 20.
            if(isDuplicateMsg && Build.VERSION.SDK_INT >= 20){
                notificationBuilder.setGroupSummary(false);
                notificationBuilder.setGroup(decodeString("\uafde\u29f2\u84d9\uff8a\uafc9").intern());
            }

            String TAG = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern();

            if(isDuplicateMsg){
                // Duplicate messages always get a transparent small icon. The large icon is set
                // only when the ROM type is -1.
                notificationBuilder.setSmallIcon(android.R.color.transparent);
                if(DeviceCompat.getRomType() == -1){
                    int type = largeIcon.getType();
                    if(type == 102){
                        // The holder's object is cast to android.graphics.drawable.Icon, and the
                        // setLargeIcon(Icon) overload requires API 23. Below that the large icon
                        // is left unset.
                        if(Build.VERSION.SDK_INT >= 23){
                            notificationBuilder.setLargeIcon((Icon)largeIcon.getIcon());
                        }
                    }else if(type == 100){
                        notificationBuilder.setLargeIcon(largeIcon.getBitmap());
                    }else{
                        Logger.d(TAG, decodeString("\uafd7\u29ef\u84c2\uffdf\uafca\u29e5\u84c2\uffdf\uafd5\u29e1\u84c4\uff98\uafdc\u29a0\u84df\uff9c\uafd6\u29ee").intern());
                    }
                }
            }else{
                applyNotificationIcons(JPushConstants.mApplicationContext, notificationBuilder, smallIcon, largeIcon);
            }

            if(Build.VERSION.SDK_INT >= 17){
                notificationBuilder.setShowWhen(true);
            }

            applyBuilderSettings(notificationBuilder, config);

            if(Build.VERSION.SDK_INT >= 16){
                // The expanded styles apply only without custom RemoteViews. A layout passed in
                // replaces them via setContent below.
                if(null == remoteViews){
                    if(payload.styleType == 1 && !TextUtils.isEmpty(payload.bigText)){
                        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                        bigTextStyle.bigText(payload.bigText);
                        notificationBuilder.setStyle(bigTextStyle);
                    }
                    if(payload.styleType == 2 && !TextUtils.isEmpty(payload.inboxJson)){
                        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                        try{
                            // The TreeMap sorts lines by key as strings, not as numbers. Keys "1",
                            // "10", "2" are shown in that order.
                            TreeMap<String, String> treeMap = new TreeMap<String, String>();
                            JSONObject jsonExtras = new JSONObject(payload.inboxJson);
                            Iterator<String> it = jsonExtras.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                treeMap.put(key, jsonExtras.optString(key));
                            }
                            for(String str:treeMap.values()){
                                inboxStyle.addLine(str);
                            }
                            // The summary counts every JSON entry, even when it is more than the
                            // number of lines the style displays.
                            String contents = decodeString("\uaf99\u29ab\u8496").intern() + jsonExtras.length() + decodeString("\uaf99\u29ee\u84d3\uff88\uaf99\u29ed\u84d3\uff8c\uafca\u29e1\u84d1\uff9a\uafca").intern();
                            inboxStyle.setSummaryText(contents);
                        }catch(Throwable e){
                            String tempStr = decodeString("\uafea\u29e5\u84c2\uffdf\uafd0\u29ee\u84d4\uff90\uafc1\u29a0\u84c5\uff8b\uafc0\u29ec\u84d3\uffdf\uafdc\u29f2\u84c4\uff90\uafcb\u29ba\u8496").intern() + e.getMessage();
                            Logger.ee(TAG, tempStr);
                        }
                        // The inbox style is still applied after a parse failure, holding whatever
                        // lines were added before the exception.
                        notificationBuilder.setStyle(inboxStyle);
                    }
                    if(payload.styleType == 3 && !TextUtils.isEmpty(payload.bigPicturePath)){
                        Logger.i(TAG, decodeString("\uafea\u29e5\u84c2\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29c2\u84e6\uffac\uaf99\u29f7\u84df\uff8b\uafd1\u29a0\u84c6\uff96\uafda\u29f4\u84c3\uff8d\uafdc\u29a0\u84c6\uff9e\uafcd\u29e8\u848c").intern() + payload.bigPicturePath);
                        try{
                            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                            Bitmap bitmap = BitmapFactory.decodeFile(payload.bigPicturePath);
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
                if(!TextUtils.isEmpty(payload.category) && Build.VERSION.SDK_INT >= 21){
                    notificationBuilder.setCategory(payload.category);
                }
            }

            if(remoteViews != null){
                notificationBuilder.setContent(remoteViews);
            }
            notification = buildNotification(notificationBuilder);
        }else{
            // Before API 11 the notification uses the app icon and the legacy constructor.
            // Duplicate handling, styles and category are not applied.
            notification = new Notification(AppResources.getAppIconResId(context), payload.content, System.currentTimeMillis());
            applyLegacySettings(notification, config);
            // This mutates the caller's payload, filling a missing title with the application's
            // name.
            if(payload.title == null){
                payload.title = context.getApplicationInfo().name;
            }
            if(remoteViews != null){
                notification.contentView = remoteViews;
            }else{
                setLatestEventInfoCompat(notification, context, payload.title, payload.content, null);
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
            String temp = payload.toJson();
            // This extra key must match the one read in parseMessage.
            pushIntent.putExtra(decodeString("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e").intern(),
                    temp);
        }
        if(!AppUtils.isAppForeground(context)) {
            if(Build.VERSION.SDK_INT >= 11){
                // 0x00008000 is Intent.FLAG_ACTIVITY_CLEAR_TASK. It is added only when the app is
                // in the background.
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
                // getIdentifier returns 0 when no resource of that name exists in the app package.
                int resId = context.getResources().getIdentifier(soundFileName, decodeString("\uafcb\u29e1\u84c1").intern(), context.getPackageName());
                if (resId != 0) {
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
        // Null is returned for an empty name, a missing resource, or any exception.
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
            String notificationBuilderClazz = decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29f3\u84c3\uff8f\uafc9\u29ef\u84c4\uff8b\uaf97\u29ca\u84e6\uff8a\uafca\u29e8\u84e5\uff8a\uafc9\u29f0\u84d9\uff8d\uafcd")
                    .intern();
            Class<?> clazz = Class.forName(notificationBuilderClazz);
            // getDeclaredMethod finds only methods declared on that class itself, not inherited
            // ones.
            Method m = clazz.getDeclaredMethod(decodeString("\uafde\u29e5\u84c2\uffb1\uafd6\u29f4\u84df\uff99\uafd0\u29e3\u84d7\uff8b\uafd0\u29ef\u84d8\uffbd\uafcc\u29e9\u84da\uff9b\uafdc\u29f2").intern(),
                    Context.class, NotificationMessage.class);
            // The Class object is passed as the receiver, so this succeeds only for a static
            // method. Any failure, including a missing class or method, yields null.
            notificationBuilder = (PushNotificationBuilder) m.invoke(clazz, context, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return notificationBuilder;
    }

    /**
     * Returns null when the intent carries no payload extra or an empty one.
     */
    public static PushPayload parseMessage(Context context, Intent intent) {
        String temp = intent.getStringExtra(decodeString("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e")
                .intern());
        if (TextUtils.isEmpty(temp)) return null;
        return PushPayload.parseJson(temp);
    }

}
