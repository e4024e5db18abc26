/*
 * Spaces task submissions at least timeoutMs (2000 ms) apart. A task whose slot has already passed
 * goes straight to a five-thread pool; any other task is posted to a background Handler, which
 * hands it to the pool at its slot time. The first non-null value given to setResult is kept,
 * wakes any caller blocked in awaitResult, and then shuts down the pool and the looper so nothing
 * further runs. IdleAwareExecutor marks the runner idle and releases the latch when no work is
 * left, so awaitResult can also return early with whatever result exists, possibly null.
 */
package cn.jiguang.connect;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.jiguang.log.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DelayedTaskRunner {

    /**
     * Starts true. submit clears it, and IdleAwareExecutor sets it again once the pool, its queue
     * and the Handler hold no more work. While it is true, awaitResult returns null without
     * waiting.
     */
    final AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * Released either by setResult or by the executor going idle. awaitResult replaces it after a
     * release so that a later wait blocks again.
     */
    CountDownLatch latch = new CountDownLatch(1);
    final Handler handler;

    private final int timeoutMs = 2000;
    private final ThreadPoolExecutor executor;
    private final StringDecoder<Object> listener = null;

    /**
     * Uptime of the latest slot handed out by nextDelay. It is written only while the instance
     * lock is held.
     */
    private volatile long lastScheduledAt = 0;
    private Object result;

    public DelayedTaskRunner(int first, int second, StringDecoder<Object> listener) {
        this.executor = new IdleAwareExecutor(this, 5, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        this.handler = new SubmitHandler(executor);
    }

    /**
     * Returns -1 to mean run now, otherwise an absolute uptime for sendMessageAtTime. Example:
     * last slot 1000, interval 2000, now 5000: candidate 3000 < 5000, so the slot becomes 5000 and
     * -1 is returned. A call at 5500 then gets 7000, and another immediately after gets 9000, so
     * bursts are queued 2000 ms apart.
     */
    private synchronized long nextDelay(long interval) {
        long candidate = lastScheduledAt + interval;
        long now = SystemClock.uptimeMillis();
        if (candidate < now) {
            lastScheduledAt = now;
            return -1;
        }

        return lastScheduledAt = candidate;
    }

    static String decode(String string) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            switch (index % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[index] ^ 0x467d1));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[index] ^ 0x5881bcc4));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[index] ^ 0xbac7761c));
                    break;
                default:
                    stringBuilder.append((char) (~charArray[index]));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A timeout of -1 waits without limit. Callers are serialized by the lock. setResult takes no
     * lock, so it can still release a waiting caller. An interrupt is swallowed and the current
     * result, possibly null, is returned.
     */
    public final synchronized Object awaitResult(long timeoutMs) {
        if (hasResult()) {
            return result;
        }

        if (idle.get()) {
            return null;
        }

        try {
            if (timeoutMs != -1) {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } else {
                latch.await();
            }
        } catch (InterruptedException ex) {
        }

        // A released latch would let every later await return at once, so a fresh one is
        // installed.
        if (latch.getCount() == 0) {
            latch = new CountDownLatch(1);
        }

        return result;
    }

    /**
     * Only the first non-null value is stored; null is ignored. The result is stored before the
     * latch is released so a woken waiter sees it. Then pending delayed messages are removed,
     * running tasks are interrupted by shutdownNow, and the looper is quit, with any failure from
     * quit ignored.
     */
    public final void setResult(Object result) {
        if (hasResult()) {
            return;
        }

        if (result != null) {
            this.result = result;
            latch.countDown();
            handler.removeMessages(233);
            executor.shutdownNow();
            try {
                handler.getLooper().quit();
            } catch (Throwable e) {
            }

            Logger2.debug(decode("").intern(), decode("").intern());
        }

    }

    /**
     * A negative delay means the task goes to the pool now. Otherwise it travels as message 233
     * carrying the Callable, and SubmitHandler submits it when the time comes. idle is cleared
     * only after scheduling succeeds; if scheduling throws, the error is swallowed and idle keeps
     * its previous value.
     */
    public final void submit(Callable<?> task) {
        try {
            long delay = nextDelay(timeoutMs);
            if (delay < 0) {
                executor.submit(task);
            } else {
                Message msg = Message.obtain();
                msg.what = 233;
                msg.obj = task;
                handler.sendMessageAtTime(msg, delay);
            }
            idle.set(false);
        } catch (Throwable ignored) {
        }
    }

    public final boolean hasResult() {
        return result != null;
    }

    // Clears the tasks that are queued but not yet running,
    // then the delayed submissions still waiting in the Handler's queue.
    public final void cancelPending() {
        try {
            if (executor != null) {
                // Only queued work is dropped; tasks already running keep running and the pool
                // stays usable.
                executor.getQueue().clear();
                handler.removeMessages(233);
            }
        } catch (Throwable exp) {
            String msg = new StringBuilder(decode("").intern()).append(exp).toString();
            Log.w(decode("").intern(), msg);
        }
    }
}
