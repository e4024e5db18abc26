/*
 * Three static helpers act on push data. handleDownloadTask opens the target of a PushPayload and
 * reports the outcome against the payload's msgId. getCachedFilePath maps an image URL to a local
 * file and downloads it only when that file is absent. isInActiveTimeWindow decides whether the
 * current local time falls inside an hour:minute window read from cached JSON. The helpers share
 * no state: each decodes its own log tag and keys through the inherited decodeString, and
 * handleDownloadTask launches URIs through the inherited startIntentUri.
 */
package cn.jpush.android.channel;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.net.UrlFetcher;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.io.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; no instance state is read or written here.
 */
public class NotificationHelper extends NotificationCompat {

    /**
     * Returns 0 when the payload is rejected, otherwise 1 if iconName is empty and 2 if it is set.
     * The launch result is only reported through ErrorReporter and is not returned, so 1 or 2 come
     * back even when a launch failed or threw. payload.actionExtra may be overwritten as a side
     * effect.
     */
    public static int handleDownloadTask(Context context, PushPayload payload) {
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2")
                .intern();
        // Rejects a null payload, an empty actionTitle, or an iconName set to anything other than
        // the one decoded value; only an empty iconName or that exact value goes on.
        if (payload == null || TextUtils.isEmpty(payload.actionTitle) ||
                !(TextUtils.isEmpty(payload.iconName) || payload.iconName.equals(decodeString("\uafca\u29f3\u84c6")
                .intern()))) {
            Logger.d(tag, decodeString("\uafd0\u29f3\u8496\uff91\uafd6\u29f4\u8496\uff9b\uafdc\u29e5\u84c6\uffdf\uafd5\u29e9\u84d8\uff94\uaf99\u29ee\u84d9\uff8b\uafd0\u29e6\u84df\uff9c\uafd8\u29f4\u84df\uff90\uafd7")
                    .intern());
            return 0;
        }

        // With neither iconName nor actionExtra, the app's own package name becomes the target,
        // which modifies the caller's payload object.
        if (TextUtils.isEmpty(payload.iconName) && TextUtils.isEmpty(payload.actionExtra)) {
            Logger.d(tag, decodeString("\uafca\u29ef\u84c3\uff8d\uafda\u29e5\u8496\uff96\uafca\u29a0\u84d3\uff92\uafc9\u29f4\u84cf\uffdf\uafd8\u29ee\u84d2\uffdf\uafcd\u29e1\u84c4\uff98\uafdc\u29f4\u84e6\uff94\uafde\u29ce\u84d7\uff92\uafdc\u29a0\u84df\uff8c\uaf99\u29e5\u84db\uff8f\uafcd\u29f9\u849a\uff88\uafd0\u29ec\u84da\uffdf\uafcc\u29f3\u84d3\uffdf\uafd4\u29e9\u84d8\uff9a\uaf99\u29f0\u84dd\uff98\uafd7\u29e1\u84db\uff9a\uaf99\u29f2\u84d3\uff8f\uafd5\u29e1\u84d5\uff9a\uaf99\u29f4\u84d7\uff8d\uafde\u29e5\u84c2\uffaf\uafd2\u29e7\u84f8\uff9e\uafd4\u29e5")
                    .intern());
            payload.actionExtra = context.getPackageName();
        }

        try {
            Logger.d(tag, decodeString("\uafd6\u29f0\u84d3\uff91\uaf99\u29e4\u84d3\uff9a\uafc9\u29ec\u84df\uff91\uafd2\u29a0\u84d8\uff90\uafcd\u29e9\u84d0\uff96\uafda\u29e1\u84c2\uff96\uafd6\u29ee\u849a\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29ba")
                    .intern() + payload.iconName
                    + decodeString("\uaf95\u29f4\u84d7\uff8d\uafde\u29e5\u84c2\uffaf\uafd2\u29e7\u848c")
                    .intern() + payload.actionExtra);
            // With no target package, actionTitle is opened as an intent URI, reporting 977 on
            // failure and 976 on success.
            if (TextUtils.isEmpty(payload.actionExtra)) {
                if (!NotificationHelper.startIntentUri(context, payload.actionTitle)) {
                    ErrorReporter.report(payload.msgId, 977, context);
                } else {
                    ErrorReporter.report(payload.msgId, 976, context);
                }
            } else {
                // Target package not installed: code 988 is reported first, then actionType picks
                // a fallback; types other than 0, 1 and 2 do nothing more.
                if (!AppUtils.isPackageInstalled(context, payload.actionExtra)) {
                    ErrorReporter.report(payload.msgId, 988, context);
                    Logger.d(tag, decodeString("\uafd8\u29f0\u84c6\uffdf\uafd7\u29ef\u84c2\uffdf\uafd0\u29ee\u84c5\uff8b\uafd8\u29ec\u84da\uff9a\uafdd\u29ac\u84d0\uff9e\uafd0\u29ec\u84e9\uff97\uafd8\u29ee\u84d2\uff93\uafdc\u29df\u84c2\uff86\uafc9\u29e5\u848c")
                            .intern() + payload.actionType
                            + decodeString("\uaf95\u29e6\u84d7\uff96\uafd5\u29df\u84de\uff9e\uafd7\u29e4\u84da\uff9a\uafe6\u29f5\u84c4\uff93\uaf83")
                            .intern() + payload.actionUrl);
                    switch (payload.actionType) {
                        default:
                            break;
                        case 0:
                            // Type 0 opens this app's own launch intent; a null intent is skipped
                            // silently and a failing startActivity is only logged.
                            Intent launch_intent = AppUtils.getLaunchIntent(context);
                            if (launch_intent != null) {
                                try {
                                    context.startActivity(launch_intent);
                                } catch (Throwable exception) {
                                    Logger.d(tag, decodeString("\uafca\u29f4\u84d7\uff8d\uafcd\u29a0\u84db\uff9e\uafd0\u29ee\u8496\uff96\uafd7\u29f4\u84d3\uff91\uafcd\u29a0\u84d3\uff8d\uafcb\u29ef\u84c4\uffc5")
                                            .intern() + exception.getMessage());
                                }
                            }
                            break;
                        case 1:
                        case 2:
                            // Types 1 and 2 share one path: open actionUrl as a URI, reporting 979
                            // on failure and 978 on success, or only log when actionUrl is empty.
                            if (TextUtils.isEmpty(payload.actionUrl)) {
                                Logger.d(tag, decodeString("\uafdf\u29e1\u84df\uff93\uafe6\u29e8\u84d7\uff91\uafdd\u29ec\u84d3\uffa0\uafcc\u29f2\u84da\uffdf\uafd0\u29f3\u8496\uff9a\uafd4\u29f0\u84c2\uff86")
                                        .intern());
                            } else {
                                if (!NotificationHelper.startIntentUri(context, payload.actionUrl))
                                    ErrorReporter.report(payload.msgId, 979, context);
                                else
                                    ErrorReporter.report(payload.msgId, 978, context);
                            }
                            break;
                    }
                } else {
                    // Target package installed: same actionTitle launch and 976/977 reporting as
                    // the no-package case.
                    if (!NotificationHelper.startIntentUri(context, payload.actionTitle)) {
                        ErrorReporter.report(payload.msgId, 977, context);
                    } else {
                        ErrorReporter.report(payload.msgId, 976, context);
                    }
                }
            }
        } catch (Throwable exception) {
            // Any Throwable from the launch steps ends here with a warning, and execution still
            // falls through to the 1/2 return.
            Logger.w(tag, decodeString("\uafcc\u29f2\u84da\uffdf\uafdf\u29e1\u84df\uff93\uafdc\u29e4\u848c")
                    .intern() + exception.getMessage());
        }

        // The result depends only on iconName, e.g. an empty iconName gives 1 whatever happened
        // above.
        if (TextUtils.isEmpty(payload.iconName))
            return 1;
        else
            return 2;
    }

    /**
     * Returns a local path for uri, or "" when its ending is not one of three accepted ones or the
     * download or write fails; a null uri throws on the first endsWith.
     */
    public static String getCachedFilePath(Context context, String uri) {
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2")
                .intern();
        // Only these three decoded endings are accepted; anything else is logged and rejected
        // before any hashing or network access.
        if (uri.endsWith(decodeString("\uaf97\u29ea\u84c6\uff98").intern())
                || uri.endsWith(decodeString("\uaf97\u29f0\u84d8\uff98").intern())
                || uri.endsWith(decodeString("\uaf97\u29ea\u84c6\uff9a\uafde").intern())) {
            Logger.i(tag, decodeString("\uafed\u29e8\u84d3\uffdf\uafcc\u29f2\u84da\uffdf\uafd0\u29f3\u8496\uff9e\uaf99\u29f0\u84df\uff9c\uafcd\u29f5\u84c4\uff9a\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29f3\u8498")
                    .intern());
        } else {
            Logger.i(tag, decodeString("\uafed\u29e8\u84d3\uffdf\uafcc\u29f2\u84da\uffdf\uafd0\u29f3\u8496\uff91\uafd6\u29f4\u8496\uff9e\uaf99\u29f0\u84df\uff9c\uafcd\u29f5\u84c4\uff9a\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29f3\u8498")
                    .intern());
            return "";
        }

        // The cache name is a hash of the whole uri, so the same uri maps to the same file and
        // later calls hit the exists check instead of downloading again.
        String fileName = AppUtils.hashString(uri);

        if (TextUtils.isEmpty(fileName)) {
            // With a random UUID the name differs on every call, so such a uri is downloaded again
            // each time rather than found in the cache.
            fileName = UUID.randomUUID().toString();
        }

        // Appends the part of uri from the last occurrence of the decoded one-character string, so
        // the cached file keeps the URL's ending.
        fileName = fileName + uri.substring(uri.lastIndexOf(decodeString("\uaf97").intern()));

        // Directory path and file name are joined by plain concatenation, with no separator added
        // here.
        String cache_path = FileUtils.getPicturesDirPath(context, decodeString("\uafd7\u29ef\u84c2\uff96\uafe6\u29f2\u84d3\uff8c")
                .intern()) + fileName;
        Logger.i(tag, decodeString("\uafc9\u29e9\u84d5\uff8b\uafcc\u29f2\u84d3\uffdf\uafd7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaf99\u29f2\u84d3\uff8c\uafd6\u29f5\u84c4\uff9c\uafdc\u29a0\u84c6\uff9e\uafcd\u29e8\u848c\uffdf")
                .intern() + cache_path);
        File cache_file = new File(cache_path);
        if (cache_file.exists()) {
            Logger.d(tag, decodeString("\uafd7\u29e5\u84d3\uff9b\uaf99\u29ee\u84d9\uff8b\uaf99\u29e4\u84d9\uff88\uafd7\u29ec\u84d9\uff9e\uafdd\u29a0\u84d7\uff98\uafd8\u29e9\u84d8\uffdf\uafce\u29e9\u84c2\uff97\uaf99\u29f3\u84d7\uff92\uafdc\u29a0\u84c3\uff8d\uafd5\u29ba")
                    .intern() + uri);
            return cache_path;
        } else {
            // Passes 2 as the retry count; a null result or a failed write both yield "", so
            // callers test for an empty string rather than null.
            byte[] data = UrlFetcher.downloadWithRetry(uri, 2);

            if (data != null && FileUtils.writeBytes(cache_path, data)) {
                return cache_path;
            } else {
                return "";
            }
        }
    }

    /**
     * Returns true only when cached JSON holds four valid hour and minute values and the current
     * local time lies inside that window. Missing text, a parse error, an absent key, a negative
     * value, an hour above 23 or a minute above 59 all give false.
     */
    public static boolean isInActiveTimeWindow(Context context) {
        String separator = decodeString("\uaf83").intern();
        String tag = decodeString("\uaff7\u29ef\u84c2\uff96\uafdf\u29e9\u84d5\uff9e\uafcd\u29e9\u84d9\uff91\uaff1\u29e5\u84da\uff8f\uafdc\u29f2")
                .intern();
        String text = PushSwitch.getCachedText(context);
        if (TextUtils.isEmpty(text))
            return false;

        try {
            JSONObject object = new JSONObject(text);
            // optInt yields -1 for an absent key, which fails the non-negative check and ends at
            // the final return false.
            int active_time_start_hour = object.optInt(decodeString("\uafca\u29f4\u84d7\uff8d\uafcd\u29c8\u84d9\uff8a\uafcb")
                    .intern(), -1);
            int active_time_start_min = object.optInt(decodeString("\uafca\u29f4\u84d7\uff8d\uafcd\u29cd\u84df\uff91\uafca")
                    .intern(), -1);
            int active_time_end_hour = object.optInt(decodeString("\uafdc\u29ee\u84d2\uffb7\uafd6\u29f5\u84c4")
                    .intern(), -1);
            int active_time_end_min = object.optInt(decodeString("\uafdc\u29ee\u84d2\uff8b\uaff4\u29e9\u84d8\uff8c")
                    .intern(), -1);
            //valid
            if (active_time_start_hour >= 0 && active_time_start_min >= 0 && active_time_end_hour >= 0 && active_time_end_min >= 0) {
                // Range check; e.g. an end hour of 24 returns false here instead of being read as
                // midnight.
                if (active_time_end_min <= 59 && active_time_start_min <= 59 && active_time_end_hour <= 23 && active_time_start_hour <= 23) {
                    Calendar cal = Calendar.getInstance();
                    int current_hour = cal.get(Calendar.HOUR_OF_DAY);//24小时制
                    int current_min = cal.get(Calendar.MINUTE);

                    Logger.v(tag, decodeString("\uafd7\u29ef\u84c1\uffb7\uafd6\u29f5\u84c4\uffc5")
                            .intern() + current_hour
                            + decodeString("\uaf95\u29a0\u84d8\uff90\uafce\u29cd\u84df\uff91\uaf83")
                            .intern() + current_min
                            + decodeString("\uaf95\u29a0\u84c5\uff8b\uafd8\u29f2\u84c2\uffb7\uafd6\u29f5\u84c4\uffc5")
                            .intern() + active_time_start_hour
                            + decodeString("\uaf95\u29a0\u84c5\uff8b\uafd8\u29f2\u84c2\uffb2\uafd0\u29ee\u848c")
                            .intern() + active_time_start_min
                            + decodeString("\uaf95\u29a0\u84d3\uff91\uafdd\u29c8\u84d9\uff8a\uafcb\u29ba")
                            .intern() + active_time_end_hour
                            + decodeString("\uaf95\u29a0\u84d3\uff91\uafdd\u29cd\u84df\uff91\uaf83")
                            .intern() + active_time_end_min);

                    //从小往大，属于同一天的控制
                    if (active_time_start_hour < active_time_end_hour) {
                        // Start hour before end hour: inside when the hour is strictly between
                        // them, or it is the start hour at or after the start minute, or the end
                        // hour at or before the end minute. For 9:30–18:15, 9:29 and 18:16 are
                        // outside, while 9:30, 12:00 and 18:15 are inside.
                        if ((!(current_hour > active_time_start_hour) || !(current_hour < active_time_end_hour))
                                && (!(current_hour == active_time_start_hour) || current_min < active_time_start_min)
                                && (!(current_hour == active_time_end_hour) || current_min > active_time_end_min)) {
                            return false;
                        }

                        //同一小时
                    } else if (active_time_start_hour == active_time_end_hour) {
                        //从大往小，属于不同天的控制
                        if (active_time_start_min >= active_time_end_min) {
                            // Same hour with the start minute at or after the end minute wraps
                            // past midnight: only that hour's minutes strictly between end and
                            // start are outside. For 8:40–8:10, 8:20 is outside but 8:10, 8:40 and
                            // 15:00 are inside; with equal minutes, such as 8:30–8:30, every time
                            // is inside.
                            if (current_hour == active_time_start_hour && current_min > active_time_end_min && current_min < active_time_start_min) {
                                return false;
                            }
                            //从小往大控制
                        } else if (current_hour != active_time_start_hour || current_min < active_time_start_min || current_min > active_time_end_min) {
                            // Same hour with the start minute before the end minute: inside only
                            // in that hour, from start to end minute inclusive; e.g. 8:10–8:40
                            // accepts 8:25 but not 9:25.
                            return false;
                        }

                        //从大往小，属于不同天的控制 如12点到次日8点
                    } else if (!(active_time_start_hour > active_time_end_hour)
                            || (!(current_hour > active_time_start_hour)
                            || !(current_hour <= 23))
                            && (current_hour < 0 || !(current_hour < active_time_end_hour))
                            && (!(current_hour == active_time_start_hour)
                            || current_min < active_time_start_min)
                            && (!(current_hour == active_time_end_hour)
                            || current_min > active_time_end_min)) {
                        // Start hour after end hour spans midnight: inside when the hour is after
                        // the start hour or before the end hour, or at either boundary hour within
                        // its minute limit. For 22:00–7:30, 23:15, 3:00 and 7:30 are inside, while
                        // 7:31 and 12:00 are outside.
                        return false;
                    }

                    // Reached only when none of the three branches returned false, meaning the
                    // current time is inside the window.
                    Logger.ii(tag, decodeString("\uaffa\u29f5\u84c4\uff8d\uafdc\u29ee\u84c2\uffdf\uafcd\u29e9\u84db\uff9a\uaf99\u29e9\u84c5\uffdf\uafd0\u29ee\u8496\uff8b\uafd1\u29e5\u8496\uff8d\uafd8\u29ee\u84d1\uff9a\uaf99\u29ef\u84d0\uffdf\uafca\u29e9\u84da\uff9a\uafd7\u29e3\u84d3\uffdf\uafcd\u29e9\u84db\uff9a\uaf99\u29ad\u8496")
                            .intern() + active_time_start_hour + separator + active_time_start_min
                            + decodeString("\uaf99\u29fe\u8496")
                            .intern() + active_time_end_hour + separator + active_time_end_min);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            // Malformed cached text is treated as having no window.
            return false;
        }
        return false;
    }

}
