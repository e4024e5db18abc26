/*
 * Base type for tasks run by TaskScheduler. The scheduler sets mode and delay on an instance
 * before queuing it, and SchedulerHandler reads them to decide whether to reschedule the task
 * before calling onMessage.
 */
package cn.jiguang.scheduler;

import android.os.Message;

public abstract class BaseHandler {
    private static String decode(String str) {
        StringBuilder result = new StringBuilder();
        char arr[] = str.toCharArray();
        for (int i = 0; i < arr.length; ++i) {
            switch (i % 4) {
                case 0:
                    result.append((char) (arr[i] ^ 0x382a7));
                    break;
                case 1:
                    result.append((char) (arr[i] ^ 0x58378a61));
                    break;
                case 2:
                    result.append((char) (arr[i] ^ 0xd931ec05));
                    break;
                default:
                    result.append((char) ~arr[i]);
                    break;
            }
        }
        return result.toString();
    }

    // 1 = repeating, 2 = one-shot
    public int mode;
    /**
     * Milliseconds between runs of a repeating task, set by TaskScheduler.scheduleRepeat.
     * SchedulerHandler uses it to post the next run.
     */
    public long delay;

    /**
     * Called on the scheduler's looper thread with the message that fired. Anything it throws is
     * caught and logged by SchedulerHandler.
     */
    public abstract void onMessage(Message message);
}
