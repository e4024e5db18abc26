package cn.jpush.android.channel;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.ui.PopWinActivity;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes notification events either to a registered PushMessageReceiver callback or, failing that,
 * to a broadcast, and builds the notification pieces that depend on the device.
 */
public class NotificationCompat
{

    /**
     * The intent always targets the receiver class named by JPushConstants. A class that can't be
     * loaded ends in the catch below, and nothing is sent.
     */
    public static void dispatchNotificationAction(Context context, String action, PushPayload pushPayload, Intent sourceIntent)
    {
        String extraKey = decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29ce\u84f9\uffab\uaff0\u29c6\u84ff\uffbe\uaffa\u29c1\u84e2\uffb6\uaff6\u29ce\u84e9\uffbe\uaffa\u29d4\u84ff\uffb0\uaff7\u29df\u84f3\uffa7\uafed\u29d2\u84f7").intern();
        try
        {
            String receiverClass = JPushConstants.getMessageReceiverClass(context);
            Intent receiverIntent = new Intent(context, Class.forName(receiverClass));
            // carry the extra over from the source intent when it is set
            if(sourceIntent != null)
            {
                // The extra is copied only when it is non-empty, so an empty value in the source
                // intent is never forwarded.
                String extraValue = sourceIntent.getExtras().getString(extraKey);
                if(!TextUtils.isEmpty(extraValue))
                    receiverIntent.putExtra(extraKey, extraValue);
            }
            receiverIntent.setAction(action);
            if(pushPayload != null)
                receiverIntent.putExtra(decodeString("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e").intern(), pushPayload.toJsonString());
            // When a receiver object is registered, the four matched actions go to its callbacks
            // and return early. Any other action falls through to the broadcast.
            if(JPushConstants.getPushMessageReceiver(context) != null)
            {
                if(action.equals(decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c3\u84fa\uffb6\uaffa\u29cb\u84e9\uffbe\uaffa\u29d4\u84ff\uffb0\uaff7\u29df\u84e6\uffad\uaff6\u29d8\u84ef").intern()))
                {
                    // The multi-action branch replaces the action with a different one before
                    // handing over the intent. It needs no NotificationMessage, so it runs before
                    // the payload is converted.
                    receiverIntent.setAction(decodeString("\uafda\u29ee\u8498\uff95\uafc9\u29f5\u84c5\uff97\uaf97\u29e1\u84d8\uff9b\uafcb\u29ef\u84df\uff9b\uaf97\u29e9\u84d8\uff8b\uafdc\u29ee\u84c2\uffd1\uaff7\u29cf\u84e2\uffb6\uafff\u29c9\u84f5\uffbe\uafed\u29c9\u84f9\uffb1\uafe6\u29c3\u84fa\uffb6\uaffa\u29cb\u84e9\uffbe\uaffa\u29d4\u84ff\uffb0\uaff7").intern());
                    JPushConstants.getPushMessageReceiver(context).onMultiActionClicked(context, receiverIntent);
                    return;
                }
                NotificationMessage notificationMessage = pushPayload.toNotificationMessage();
                // A message without an appkey takes the app's own key, so callbacks never see an
                // empty one.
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
            // Reached only when no receiver object is registered, or when the action matched none
            // of the handled ones.
            context.sendBroadcast(receiverIntent);
        }
        catch(Throwable throwable)
        {
            // Every failure is logged as a warning and swallowed, so callers never see an
            // exception from here.
            String message = decodeString("\uafca\u29e5\u84d8\uff9b\uafed\u29ef\u84e3\uff8c\uafdc\u29f2\u84e4\uff9a\uafda\u29e5\u84df\uff89\uafdc\u29f2\u8496\uff99\uafd8\u29e9\u84da\uff9a\uafdd\u29ba").intern() + throwable.getMessage();
            Logger.w(decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2").intern(), message);
        }
    }

    /**
     * Merges newEntries into the stored cancel list and drops anything older than one day. The
     * caller's list is changed: entries already stored are removed from it.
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
                // A stored entry that is also in newEntries gets a fresh stamp. remove() takes out
                // one occurrence only, so a duplicate in newEntries is appended again below as a
                // new entry.
                if(newEntries != null && newEntries.remove(entryValue))
                    entry.put(timeKey, now);
                // keep only entries stamped within the last day
                if(now < entry.getLong(timeKey) + 0x5265c00L)
                    keptEntries.put(entry);
            }
            // What is left in newEntries was not stored yet. For example, with stored [a] and new
            // [a, b], a is re-stamped and only b is appended.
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
            // An empty result is saved as null rather than as "[]".
            if(keptEntries.length() > 0)
                value = keptEntries.toString();
            Logger.d(tag, decodeString("\uafca\u29e1\u84c0\uff9a\uafea\u29f4\u84c4\uff96\uafd7\u29e7\u848b").intern() + value);
            Sp.set(context, Key.NotiCancel().set(value));
        }
        catch(Throwable throwable)
        {
            Logger.w(tag, decodeString("\uafca\u29e1\u84c0\uff9a\uaf99\u29ce\u84d9\uff8b\uafd0\u29c3\u84d7\uff91\uafda\u29e5\u84da\uffdf\uafdc\u29ba").intern() + throwable);
        }
    }

    /**
     * Returns true only when the property can be read, is non-empty, and, after lowercasing and
     * removing a fixed prefix, compares at or above the minimum. Any reflection failure gives
     * false.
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
     * getDeclaredField looks only at fields declared on the notification's own class. Returns
     * false for a null notification or on any reflective failure, and leaves the notification
     * untouched.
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
     * Returns false without touching the large icon when no small icon could be set. A builder
     * with no small icon can't be shown as a notification.
     */
    private static boolean applyNotificationIcons(Context context, android.app.Notification.Builder builder, ImageHolder smallIcon, ImageHolder largeIcon)
    {
        boolean iconSet = false;
        int smallType = smallIcon.getRequestCode();
        // Icon-based setSmallIcon exists only from API 23, so codes 102 and 100 are skipped on
        // older devices.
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
        // Code 101 carries a drawable resource id in getSize(). It is resolved first so that a
        // stale id falls back to returning false.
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
        int largeType = largeIcon.getRequestCode();
        // A 102 large icon is silently skipped below API 23. A bitmap large icon works on every
        // level.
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
     * On a matching manufacturer, count is written through reflection. Otherwise setAppBadgeCount
     * runs only on a recent enough ROM.
     */
    public static boolean applyNotificationFlags(Context context, Notification notification, int count, int previousCount)
    {
        boolean flag;
        if(Build.MANUFACTURER.equalsIgnoreCase(decodeString("\uafc1\u29e9\u84d7\uff90\uafd4\u29e9").intern()))
            flag = setNotificationFieldValue(notification, count);
        else
        if(isRomVersionAtLeast())
        {
            // Skipped only when count is 0 and previousCount is not 0.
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
     * Builds an explicit intent for PopWinActivity. The payload goes under the same extra key that
     * dispatchNotificationAction uses, and a null payload leaves the extra out.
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
}
