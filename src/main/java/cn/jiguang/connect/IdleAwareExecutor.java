/*
 * Thread pool that checks, after each task finishes, whether its DelayedTaskRunner still has work
 * running, queued in the pool or waiting as a delayed message. When nothing remains, it marks the
 * runner idle and releases the runner's latch so awaitResult stops waiting.
 */
package cn.jiguang.connect;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class IdleAwareExecutor extends ThreadPoolExecutor {

    final DelayedTaskRunner owner;

    IdleAwareExecutor(DelayedTaskRunner owner, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> queue) {
        super(corePoolSize, maximumPoolSize, 0L, timeUnit, queue);
        this.owner = owner;
    }
    private static String decode(String string) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            switch (index % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[index] ^ 0x4b6bd));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[index] ^ 0x59c5e0e1));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[index] ^ 0x6d93608d));
                    break;
                default:
                    stringBuilder.append((char) (~charArray[index]));
                    break;
            }
        }
        return stringBuilder.toString();
    }
    @Override
    protected final void afterExecute(Runnable r, Throwable throwable) {
        // True when this task was the last piece of outstanding work.
        boolean becameIdle;
        try {
            // afterExecute runs on the finishing task's own worker thread, which still counts as
            // active, so a count above 1 means another task is running. Pending message 233 means
            // delayed tasks are still due.
            if (getActiveCount() > 1 || !getQueue().isEmpty() || owner.handler.hasMessages(233)) {
                becameIdle = false;
            } else {
                becameIdle = true;
            }
        } catch (Throwable throwable1) {
            // If the check itself throws, the runner is treated as idle so a waiter is released
            // rather than left blocked.
            becameIdle = true;
        }

        if (becameIdle) {
            try {
                owner.idle.set(true);
                owner.latch.countDown();
            } catch (Throwable throwable2) {
            }
        }
    }
}
