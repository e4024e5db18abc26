/*
 * Background looper thread that hosts the scheduler's handler. run wraps HandlerThread's loop so
 * that a RuntimeException escaping it is logged, with the thread's name and id, rather than
 * propagating out of run. Either way the thread ends when run returns.
 */
package cn.jiguang.scheduler;

import android.os.HandlerThread;

import cn.jiguang.log.Logger2;

final class SchedulerThread extends HandlerThread {
    final TaskScheduler scheduler;

    SchedulerThread(TaskScheduler scheduler, String name) {
        // The name given here is what Thread.currentThread().getName() reports in the error log
        // below.
        super(name);
        this.scheduler = scheduler;
    }

    private static String decode(String str) {
        StringBuilder result = new StringBuilder();
        char arr[] = str.toCharArray();
        for (int i = 0; i < arr.length; ++i) {
            switch (i % 4) {
                case 0:
                    result.append((char) (arr[i] ^ 0x2d967));
                    break;
                case 1:
                    result.append((char) (arr[i] ^ 0x56cbfb6d));
                    break;
                case 2:
                    result.append((char) (arr[i] ^ 0xe234fe06));
                    break;
                default:
                    result.append((char) ~arr[i]);
                    break;
            }
        }
        return result.toString();
    }

    @Override
    public final void run() {
        try {
            // HandlerThread.run prepares this thread's looper and loops until it quits or a
            // message handler throws.
            super.run();
        } catch (RuntimeException e) {
            // Builds the log text from the exception followed by the failing thread's name and id.
            String msg = (decode("").intern()) + e +
                    (decode("").intern()) + Thread.currentThread().getName() +
                    (decode("").intern()) + Thread.currentThread().getId();
            Logger2.error(decode("").intern(), msg);
        }
    }
}
