package cn.jpush.android.channel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.io.AppUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationCompat {
    /**
     * Returns null rather than throwing when the file is missing or the icon cannot be built, so
     * callers only need a null check.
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
     * Fills in the app key from the core helper when the payload carries none, so the returned
     * message always has one when that lookup succeeds.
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
     * State 973 marks "no usable icon". Request code 102 carries an Icon (API 23 and up only) in
     * the tag, and 100 carries a Bitmap.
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
                // Below API 23 an Icon cannot be used, so anything that is not a Bitmap counts as
                // no icon.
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
     * Never returns null. A missing, empty or unparsable stored value gives an empty array, so
     * callers can iterate without a check.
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
     * Takes up to count ids from the badge queue. An id of 0 is taken off the queue but not
     * cancelled. Nothing happens when count is zero or negative.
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

    public static void cancelNotification(Context context, PushPayload payload) {
        if (payload != null) {
            int notiId = getNotificationId(payload);
            cancelNotificationById(context, notiId);
        }

    }

    private static Intent createNotifyIntent(Context context, String targetActionString, PushPayload pushPayload) {
        Intent intent = new Intent(targetActionString);
        intent.setClass(context, JNotifyActivity.class);
        // 1073741824 is 0x40000000, Intent.FLAG_ACTIVITY_NO_HISTORY, so the activity is not kept
        // in the back stack.
        intent.setFlags(1073741824);
        // Without a payload the intent carries no extra, and the receiving activity gets only the
        // action.
        if (pushPayload != null) {
            String extra = pushPayload.toJsonString();
            intent.putExtra(decode("\uafd4\u29f3\u84d1\uffa0\uafdd\u29e1\u84c2\uff9e").intern(), extra);
        }
        return intent;
    }



    /**
     * Returns a Bitmap when one can be decoded, otherwise an Icon on API 23 and up, otherwise
     * null. Resource ids take priority over file paths.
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
                    // A value that passes this check is treated as a file location. Anything else
                    // is looked up as a resource name in the app's own package, and getIdentifier
                    // gives 0 when it is not found.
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

                // Reached when decoding gave no Bitmap. This happens for resources BitmapFactory
                // cannot decode, such as vector drawables.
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
     * Returns false when push is switched off. An empty schedule, or any parse error in the stored
     * schedule, counts as within push time.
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
                // A schedule without the separator throws here, and the catch below turns that
                // into true.
                String d = plits[0];
                String ts = plits[1];
                char[] da = d.toCharArray();
                String[] tt = ts.split(decode("\uafe5\u29de").intern());
                
                Calendar cal = Calendar.getInstance();
                int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                for(char a : da) {
                	// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so digit 0 means Sunday and
                	// 6 means Saturday. For example, digits "135" with hours 8 and 20 allow
                	// Monday, Wednesday and Friday from 8:00 through 20:59.
                	if (weekDay == (Integer.valueOf(String.valueOf(a)) + 1)) {
                		int t1 = Integer.valueOf(tt[0]);
                		int t2 = Integer.valueOf(tt[1]);
                		// Both ends are inclusive and compared against HOUR_OF_DAY (0 to 23). A
                		// range with t1 greater than t2 never matches, so it cannot span midnight.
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
     * Returns true only if this payload was cancelled earlier, matched by message id or by sound
     * file against the stored id. Entries older than one day are dropped from the stored list
     * along the way.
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
                    // 3600000 * 24 = 86,400,000 ms, so an entry is kept only for 24 hours after
                    // its stored time.
                    if (now < expriredTs + 3600000L * 24L) {
                    	expiredCancelledNtfArray.put(obj);
                        // Only the first match is reported. Later entries are still scanned so
                        // that the pruned list stays complete.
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

                // The stored list is rewritten only when something was dropped. An empty result is
                // stored as null, which clears it.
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

}
