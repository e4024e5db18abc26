/*
 * Reports whether the app may post notifications, and sends an event only when that state differs
 * from the one last stored. reportStatus reads the stored state and asks isNotificationEnabled on
 * API 24 and up, or isAppOpsAllowed below it. It then compares the two. When a report is due, it
 * builds a JSON event with the flag, two device identifiers and the caller's channel, sends it,
 * and only then stores the new state. Both checks fall back to true on failure. decode turns the
 * encoded literals into the keys, tags and messages used throughout.
 */
package cn.jiguang.notify;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.device2.DataReporter;
import cn.jiguang.log2.Logger2;
import cn.jiguang.o.ObjectUtils;
import cn.jiguang.o.PreferenceUtils;
import cn.jiguang.util2.DeviceUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public final class NotificationReporter {

    /**
     * 上报通知权限变化
     *
     * @param context 上下文
     * @param channel 渠道
     */
    public static void reportStatus(Context context, int channel) {
        // The stored value is empty or one of the two state constants below, and only a completed
        // report at the end of this method writes it.
        String v = PreferenceUtils.getString4(context);
        new NotificationReporter();
        // Example: API 23 goes through the app-ops lookup, while API 24 and later ask the
        // notification manager directly.
        boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? isNotificationEnabled(context) : isAppOpsAllowed(context);
        boolean empty = TextUtils.isEmpty(v);
        String stateOff = decode("\ud596\ua25a\u23db").intern();
        String stateOn = decode("\ud596\ua252").intern();
        String tag = decode("\ud593\ua252\u23f2\uff8b\ud5b0\ua27a\u23f4\uff9c\ud5b8\ua268\u23f4\uff90\ud5b7\ua24f\u23e9\uff9e\ud5ad\ua279").intern();
        // with no stored state the status is always reported
        boolean shouldReport = true;
        if (!empty) {
            boolean lastOn = false;
            boolean unknownState = false;
            // A stored value matching neither constant counts as unknown rather than off, so a
            // corrupt entry still forces a report.
            if (TextUtils.equals(stateOn, v)) {
                lastOn = true;
            } else if (TextUtils.equals(stateOff, v)) {
            } else {
                unknownState = true;
            }
            if (unknownState) {
                Logger2.debug(tag, decode("\ud5b7\ua273\u23e9\uff96\ud5bf\ua275\u23fe\uff9e\ud5ad\ua275\u23f2\uff91\ud5f9\ua26f\u23e9\uff9e\ud5ad\ua279\u23bd\uff9b\ud5b6\ua23c\u23f3\uff90\ud5ad\ua23c\u23fe\uff97\ud5b8\ua272\u23fa\uff9a\ud5bd").intern());
                shouldReport = true;
            } else {
                // Reports only on a change: stored on and now disabled gives true, while stored on
                // and still enabled gives false.
                shouldReport = lastOn != enabled;
            }
        }
        Logger2.debug(tag, new StringBuilder(decode("\ud5b5\ua27d\u23ee\uff8b\ud59a\ua27d\u23fe\uff97\ud5bc\ua252\u23f2\uff8b\ud5b0\ua27a\u23f4\uff9c\ud5b8\ua268\u23f4\uff90\ud5b7\ua24f\u23e9\uff9e\ud5ad\ua279\u23a7").intern()).append(v).append(decode("\ud5f5\ua27f\u23e8\uff8d\ud5ab\ua279\u23f3\uff8b\ud597\ua273\u23e9\uff96\ud5bf\ua275\u23fe\uff9e\ud5ad\ua275\u23f2\uff91\ud58a\ua27d\u23e9\uff9a\ud5e3").intern()).append(enabled).append(decode("\ud5f5\ua275\u23ee\uffb1\ud5bc\ua279\u23f9\uffad\ud5bc\ua26c\u23f2\uff8d\ud5ad\ua226").intern()).append(shouldReport).append(decode("\ud5f5\ua268\u23ef\uff96\ud5be\ua27b\u23f8\uff8d\ud58a\ua27f\u23f8\uff91\ud5bc\ua226").intern()).append(channel).toString());
        if (shouldReport) {
            try {
                JSONObject json = new JSONObject();
                json.put(decode("\ud5b7\ua273\u23e9\uff96\ud5bf\ua275\u23fe\uff9e\ud5ad\ua275\u23f2\uff91\ud586\ua26f\u23e9\uff9e\ud5ad\ua279").intern(), enabled);
                // The result of this first lookup, made with an empty second argument, becomes the
                // second argument of the lookup whose value goes into the event.
                String deviceValue = DeviceUtils.getImei(context, "");
                json.put(decode("\ud5b0\ua271\u23f8\uff96").intern(), DeviceUtils.getImei(context, deviceValue));
                json.put(decode("\ud5bd\ua279\u23eb\uff96\ud5ba\ua279\u23c2\uff96\ud5bd").intern(), cn.jiguang.deviceid.DeviceId.getDeviceId(context));
                json.put(decode("\ud5ad\ua26e\u23f4\uff98\ud5be\ua279\u23ef\uffa0\ud5aa\ua27f\u23f8\uff91\ud5bc").intern(), channel);
                // Adds the shared report fields to this same JSON object under the given event
                // type before it is sent.
                DataReporter.fillReportFields(context, json, decode("\ud5b8\ua272\u23f9\uff8d\ud5b6\ua275\u23f9\uffa0\ud5b7\ua273\u23e9\uff96\ud5bf\ua275\u23fe\uff9e\ud5ad\ua275\u23f2\uff91\ud586\ua26f\u23e9\uff9e\ud5ad\ua279").intern());
                ObjectUtils.reportEvent(context, (Object) json);
                // The state is saved only after the event is handed off, so if anything above
                // throws, nothing is stored and the next call reports again.
                PreferenceUtils.setString4(context, enabled ? stateOn : stateOff);
            } catch (Throwable e) {
                Logger2.warn(tag, new StringBuilder(decode("\ud5ab\ua279\u23ed\uff90\ud5ab\ua268\u23bd\uff91\ud5b6\ua268\u23f4\uff99\ud5b0\ua27f\u23fc\uff8b\ud5b0\ua273\u23f3\uffdf\ud5aa\ua268\u23fc\uff8b\ud5bc\ua23c\u23fb\uff9e\ud5b0\ua270\u23f8\uff9b\ud5f5\ua23c\u23f8\uff8d\ud5ab\ua273\u23ef\uffc5").intern()).append(e.getMessage()).toString());
            }
        } else {
            Logger2.debug(tag, decode("\ud5bd\ua273\u23bd\uff91\ud5b6\ua268\u23bd\uff91\ud5bc\ua279\u23f9\uffdf\ud5ab\ua279\u23ed\uff90\ud5ab\ua268\u23bd\uff91\ud5b6\ua268\u23f4\uff99\ud5b0\ua27f\u23fc\uff8b\ud5b0\ua273\u23f3\uffdf\ud5aa\ua268\u23fc\uff8b\ud5bc").intern());
        }
    }

    /**
     * 判断是否开启了通知
     *
     * @param context 上下文
     * @return boolean 是否开启了通知
     */
    private static boolean isNotificationEnabled(Context context) {
        try {
            // A null manager also lands in the catch block, through the NullPointerException on
            // the next line.
            NotificationManager m = (NotificationManager) context.getSystemService(decode("\ud5b7\ua273\u23e9\uff96\ud5bf\ua275\u23fe\uff9e\ud5ad\ua275\u23f2\uff91").intern());
            return m.areNotificationsEnabled();
        } catch (Throwable t) {
            String msg = new StringBuilder(decode("\ud5b0\ua272\u23eb\uff90\ud5b2\ua279\u23bd\uff9e\ud5ab\ua279\u23d3\uff90\ud5ad\ua275\u23fb\uff96\ud5ba\ua27d\u23e9\uff96\ud5b6\ua272\u23ee\uffba\ud5b7\ua27d\u23ff\uff93\ud5bc\ua278\u23bd\uff92\ud5bc\ua268\u23f5\uff90\ud5bd\ua23c\u23fb\uff9e\ud5b0\ua270\u23f8\uff9b\ud5f5\ua23c\u23f8\uff8d\ud5ab\ua273\u23ef\uffc5").intern()).append(t.getMessage()).toString();
            Logger2.warn(decode("\ud593\ua252\u23f2\uff8b\ud5b0\ua27a\u23f4\uff9c\ud5b8\ua268\u23f4\uff90\ud5b7\ua24f\u23e9\uff9e\ud5ad\ua279").intern(), msg);
            // An error counts as enabled, so a stored off state still triggers a report saying
            // notifications are on.
            return true;
        }
    }

    /**
     * 判断应用权限是否开启
     *
     * @param context 上下文
     * @return boolean 是否开启了应用权限
     */
    private static boolean isAppOpsAllowed(Context context) {
        int mode;
        try {
            AppOpsManager m = (AppOpsManager) context.getSystemService(decode("\ud5b8\ua26c\u23ed\uff90\ud5a9\ua26f").intern());
            ApplicationInfo appInfo = context.getApplicationInfo();
            String packageName = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            // Resolves, by name, a method taking (int, int, String) and a static int field. The
            // field's value is passed first, followed by the app's uid and package name. For a
            // static field the object given to get is ignored.
            Class<?> clazz = Class.forName(AppOpsManager.class.getName());
            mode = (Integer) clazz.getMethod(decode("\ud5ba\ua274\u23f8\uff9c\ud5b2\ua253\u23ed\uffb1\ud5b6\ua248\u23f5\uff8d\ud5b6\ua26b").intern(), int.class, int.class, String.class)
                    .invoke(m, ((Integer) clazz.getDeclaredField(decode("\ud596\ua24c\u23c2\uffaf\ud596\ua24f\u23c9\uffa0\ud597\ua253\u23c9\uffb6\ud59f\ua255\u23de\uffbe\ud58d\ua255\u23d2\uffb1").intern()).get(Integer.class)).intValue(), uid, packageName);
        } catch (ClassNotFoundException e) {
            // Each lookup or invocation failure counts as allowed, matching the fallback of the
            // newer check. This includes a null manager, a null result, or a result that is not an
            // Integer, all of which surface as RuntimeException.
            return true;
        } catch (NoSuchMethodException e) {
            return true;
        } catch (NoSuchFieldException e) {
            return true;
        } catch (InvocationTargetException e) {
            return true;
        } catch (IllegalAccessException e) {
            return true;
        } catch (RuntimeException e) {
            return true;
        } catch (Throwable t) {
            // Only throwables outside the listed types, such as an Error, reach this branch, which
            // logs before answering true.
            String msg = new StringBuilder(decode("\ud5be\ua279\u23e9\uffb1\ud5b6\ua268\u23f4\uff99\ud5b0\ua27f\u23fc\uff8b\ud5b0\ua273\u23f3\uffac\ud5ad\ua27d\u23e9\uff9a\ud59a\ua273\u23f0\uff92\ud5b6\ua272\u23bd\uff99\ud5b8\ua275\u23f1\uff9a\ud5bd\ua230\u23bd\uff90\ud5ad\ua274\u23f8\uff8d\ud5f9\ua279\u23ef\uff8d\ud5b6\ua26e\u23a7").intern()).append(t.getMessage()).toString();
            Logger2.warn(decode("\ud593\ua252\u23f2\uff8b\ud5b0\ua27a\u23f4\uff9c\ud5b8\ua268\u23f4\uff90\ud5b7\ua24f\u23e9\uff9e\ud5ad\ua279").intern(), msg);
            return true;
        }
        // Mode 0 is the allowed mode, and any other mode counts as disabled.
        return mode == 0;
    }
    /**
     * Each char is XORed with a key chosen by its index modulo 4, and each char at index 3 modulo
     * 4 is bitwise complemented instead. The char cast keeps only the low 16 bits of each key.
     * Example: a char 0x0041 at index 3 becomes 0xFFBE. Applying the method twice returns the
     * input.
     */
    private static String decode(String str) {
StringBuilder builder = new StringBuilder();
char[] chars = str.toCharArray();
for (int i = 0; i < chars.length; i++) {
switch (i % 4) {
case 0:
builder.append((char) (chars[i] ^ 0x1d5d9));
break;
case 1:
builder.append((char) (chars[i] ^ 0x5674a21c));
break;
case 2:
builder.append((char) (chars[i] ^ 0xa8a8239d));
break;
default:
builder.append((char) (~chars[i]));
}
}
return builder.toString();
}
}
