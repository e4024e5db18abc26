/*
 * Dispatches scheduler messages on the looper thread. Each message's what value is looked up in
 * the scheduler's shared tasks map, and the matching BaseHandler runs. Repeating tasks post their
 * next run before running. One-shot tasks are removed from the map first, so a task that schedules
 * itself again from onMessage keeps its new entry.
 */
package cn.jiguang.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.log.Logger2;

final class SchedulerHandler extends Handler {
    final TaskScheduler scheduler;

    private static String decode(String str) {
        StringBuilder result = new StringBuilder();
        char arr[] = str.toCharArray();
        for (int i = 0; i < arr.length; ++i) {
            switch (i % 4) {
                case 0:
                    result.append((char) (arr[i] ^ 0x37f7f));
                    break;
                case 1:
                    result.append((char) (arr[i] ^ 0x582d919c));
                    break;
                case 2:
                    result.append((char) (arr[i] ^ 0x52cc63d1));
                    break;
                default:
                    result.append((char) ~arr[i]);
                    break;
            }
        }
        return result.toString();
    }

    public SchedulerHandler(TaskScheduler scheduler, Looper looper) {
        super(looper);
        this.scheduler = scheduler;
    }

    @Override
    public final void handleMessage(Message msg) {
        String TAG = decode("").intern();
        try {
            BaseHandler handler = scheduler.tasks.get(msg.what);
            // No task is registered for this id, so the message is logged and dropped.
            if (handler == null) {
                Logger2.warn(TAG, decode("").intern() + msg.what);
                return;
            }
            // repeating tasks are rescheduled before they run; one-shot tasks are dropped
            if (handler.mode == 1) {
                // Posting before onMessage keeps the next run queued even if onMessage throws.
                // Only cancel, which removes both the map entry and the queued message, stops the
                // chain.
                sendEmptyMessageDelayed(msg.what, handler.delay);
            } else {
                scheduler.tasks.remove(msg.what);
            }
            handler.onMessage(msg);

        } catch (Throwable e) {
            // Catching Throwable stops a failing task from escaping handleMessage and ending the
            // looper thread.
            Logger2.warn(TAG, decode("").intern() + e);
        }
    }
}
