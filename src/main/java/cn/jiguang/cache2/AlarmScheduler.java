/*
 * Arms a system alarm that broadcasts to AlarmReceiver after the default delay from JConstants,
 * logging that delay first. The delay is given in seconds and converted to milliseconds. It is
 * used both as the offset from the current wall-clock time and, on platforms below API 19, as the
 * repeat interval. Any failure while building the intent or reaching the alarm service is caught
 * and logged as a warning, so callers never see an exception.
 */
package cn.jiguang.cache2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;
import cn.jpush.android.service.AlarmReceiver;

public final class AlarmScheduler {

    public static void scheduleAlarm(Context context) {
        // Seconds to milliseconds: a delay of 60 gives 60000, so the alarm fires one minute after
        // now.
        long interval = (long) (JConstants.DEFAULT_ALARM_DELAY * 1000);
        long triggerAt = System.currentTimeMillis() + interval;
        String message = decode("").intern() + interval + decode("").intern();
        String tag = decode("").intern();
        Logger2.info(tag, message);

        try {
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(decode("").intern());
            // Type 0 is wall-clock time that wakes the device. Below API 19 the alarm repeats
            // every interval. From API 19 on, setWindow with a zero-length window fires once at
            // triggerAt, and nothing here re-arms it.
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.setInexactRepeating(0, triggerAt, interval, pendingIntent);
            } else {
                alarmManager.setWindow(0, triggerAt, 0L, pendingIntent);
            }
        } catch (Throwable e) {
            String errorMessage = decode("").intern() + e;
            Logger2.warnDirect(tag, errorMessage);
        }

    }

    /**
     * Each char at index i is XORed with one of three constants chosen by i % 4, or
     * bitwise-complemented when i % 4 is 3. The cast to char keeps only the low 16 bits of each
     * result.
     */
    private static String decode(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
            case 0:
                builder.append((char) (chars[i] ^ 0x4286a));
                break;
            case 1:
                builder.append((char) (chars[i] ^ 0x5870e09e));
                break;
            case 2:
                builder.append((char) (chars[i] ^ 0x842a1fc1));
                break;
            default:
                builder.append((char) ~chars[i]);
            }
        }

        return builder.toString();
    }
}
