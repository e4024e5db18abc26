/*
 * Process-wide singleton that runs a periodic heartbeat through TaskScheduler and turns the system
 * alarm on or off according to a stored boolean preference. checkHeartbeat is the entry point. If
 * the last recorded activity is older than one heartbeat interval plus five seconds, it
 * reschedules the heartbeat and then runs stopHeartbeat. stopHeartbeat re-evaluates the alarm,
 * dispatches a timed action, notifies event 19 and forwards a message through ExtraStore.
 * Otherwise checkHeartbeat reschedules and re-evaluates the alarm only when start is true.
 * lastActiveTime is the shared state, set each time the alarm is re-evaluated.
 */
package cn.jiguang.cache2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.jiguang.boot.Constants;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;
import cn.jiguang.scheduler.BaseHandler;
import cn.jiguang.scheduler.TaskScheduler;
import cn.jpush.android.service.AlarmReceiver;

public final class ReportDispatcher {

    /**
     * One handler instance, built with a reference to this dispatcher, is reused every time the
     * heartbeat is scheduled.
     */
    private BaseHandler heartbeatTask = new HeartbeatHandler(this);
    Context context;
    private long lastActiveTime;
    private static final Object lock = new Object();
    /**
     * The field is volatile so that, with the double check under lock in getInstance, other
     * threads never see a partly constructed instance.
     */
    private volatile static ReportDispatcher instance = null;

    private ReportDispatcher() {
    }

    public static ReportDispatcher getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ReportDispatcher();
                }
            }
        }
        return instance;
    }

    // 开启心跳
    private void startHeartbeat(Context context) {
        // 保存上下文
        this.context = context;
        // Passes 8000 together with the heartbeat interval converted from seconds to milliseconds.
        // For example, an interval of 290 gives 290000.
        TaskScheduler.getInstance().scheduleRepeat(8000, JConstants.DEFAULT_HEARTBEAT_INTERVAL * 1000, this.heartbeatTask);
    }

    private void cancelAlarm(Context context) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes; checkHeartbeat
        // measures staleness against this value.
        this.lastActiveTime = SystemClock.elapsedRealtime();
        // When the stored flag is true, any pending AlarmReceiver alarm is cancelled. Matching it
        // requires the same component and request code 0 that AlarmScheduler uses. When the flag
        // is false, the alarm is armed again instead.
        if (CacheStore.getValue(context, CacheKey.createFalseBooleanPreferencesEntry()).booleanValue()) {
            try {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(decode("").intern());
                alarmManager.cancel(pendingIntent);
            } catch (Throwable e) {
                Logger2.warn(decode("").intern(), decode("").intern());
            }
        } else {
            AlarmScheduler.scheduleAlarm(context);
        }
    }

    /**
     * Order matters: the alarm is re-evaluated, which also stamps lastActiveTime, before the timed
     * dispatch, the event 19 notification and the ExtraStore message.
     */
    final void stopHeartbeat(Context context) {
        Logger2.debug(decode("").intern(), decode("").intern());
        this.cancelAlarm(context);
        Constants.dispatchTimed(context, false, 0L);
        ActionDispatcher.getInstance().notifyEvent(context, 19, 0, decode("").intern());
        ExtraStore.invoke(context, decode("").intern(), null);
    }

    private static String decode(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
            case 0:
                builder.append((char) (chars[i] ^ 0x559dd));
                break;
            case 1:
                builder.append((char) (chars[i] ^ 0x5a08a8e5));
                break;
            case 2:
                builder.append((char) (chars[i] ^ 0x9ebb1661));
                break;
            default:
                builder.append((char) ~chars[i]);
            }
        }

        return builder.toString();
    }

    // 检查心跳
    public final void checkHeartbeat(Context context, boolean start) {
        String tag = decode("").intern();
        Logger2.info(tag, decode("").intern());
        // A lastActiveTime of 0, meaning the alarm was never re-evaluated, skips this branch.
        // Example: with an interval of 290 and last activity at 1,000,000 ms, the branch is taken
        // once elapsedRealtime exceeds 1,295,000.
        if (this.lastActiveTime > 0L && SystemClock.elapsedRealtime() > this.lastActiveTime + (JConstants.DEFAULT_HEARTBEAT_INTERVAL + 5) * 1000) {
            Logger2.info(tag, decode("").intern());
            // Reschedules the heartbeat task first, then runs the stop sequence, which refreshes
            // lastActiveTime through cancelAlarm.
            this.startHeartbeat(context);
            this.stopHeartbeat(context);
        } else {
            if (start) {
                this.startHeartbeat(context);
                this.cancelAlarm(context);
            } else {
                Logger2.debug(tag, decode("").intern());
            }

        }
    }
}
