/*
 * Process-wide singleton that runs delayed tasks on a background looper thread. init must be
 * called first: it starts a SchedulerThread and binds a SchedulerHandler to its looper, falling
 * back to the main looper. Until then every method except getInstance and init returns without
 * acting. Tasks are stored in the shared tasks map under an integer id, and a delayed empty
 * message whose what is that id triggers them through SchedulerHandler. Scheduling an id that
 * already has a pending message replaces that message rather than queuing a second one.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

import cn.jiguang.log.Logger2;

public final class TaskScheduler {
    private boolean started = false;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object.
     */
    private static volatile TaskScheduler instance;
    private static final Object lock = new Object();
    private Handler handler;
    private HandlerThread thread;
    /**
     * Keyed by message what. It is written by callers' threads and by SchedulerHandler on the
     * looper thread, hence the concurrent map.
     */
    ConcurrentHashMap<Integer, BaseHandler> tasks = new ConcurrentHashMap<>();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        if (null == (TaskScheduler.instance)) {
            synchronized (TaskScheduler.lock) {
                // Checked again under the lock so that two racing first calls create only one
                // instance.
                if (null == TaskScheduler.instance) {
                    TaskScheduler.instance = new TaskScheduler();
                }
            }
        }
        return TaskScheduler.instance;
    }

    private static String decode(String str) {
        StringBuilder result = new StringBuilder();
        char arr[] = str.toCharArray();
        for (int i = 0; i < arr.length; ++i) {
            switch (i % 4) {
                case 0:
                    result.append((char) (arr[i] ^ 0x4b1ab));
                    break;
                case 1:
                    result.append((char) (arr[i] ^ 0x59c56141));
                    break;
                case 2:
                    result.append((char) (arr[i] ^ 0x6d5e3f4b));
                    break;
                default:
                    result.append((char) ~arr[i]);
                    break;
            }
        }
        return result.toString();
    }

    public final void scheduleRepeat(int millis, long delay, BaseHandler handler) {
        if (this.handler == null) {
            return;
        }
        BaseHandler task = handler;
        task.delay = delay;
        task.mode = 1;
        // Repeating tasks always use id 8000, so each call replaces the earlier repeating task and
        // its queued message.
        tasks.put(8000, task);
        if (this.handler.hasMessages(8000)) {
            Logger2.warn(decode("").intern(), decode("").intern());
            this.handler.removeMessages(8000);
        }
        // The first run comes after delay, and SchedulerHandler posts each later run with the same
        // delay.
        this.handler.sendEmptyMessageDelayed(8000, delay);
    }

    public final synchronized void init(Context context) {
        // Together with synchronized, this makes repeat calls no-ops. started is set only after a
        // non-null context.
        if (started) {
            return;
        }
        if (context == null) {
            Logger2.debug(decode("").intern(), decode("").intern());
            return;
        }
        Logger2.debug(decode("").intern(), decode("").intern());
        try {
            // A live thread is reused; a missing or dead one is replaced.
            if (null == thread || !thread.isAlive()) {
                thread = new cn.jiguang.scheduler.SchedulerThread(this, decode("").intern());
                thread.start();
            }
            // HandlerThread.getLooper waits until the new thread has prepared its looper, and
            // returns null if the thread is not alive, so the main looper serves as fallback.
            handler = new cn.jiguang.scheduler.SchedulerHandler(this, thread.getLooper() == null ? Looper.getMainLooper() : thread.getLooper());
        } catch (Exception e) {
            // Any failure while starting the thread still leaves a working handler, bound to the
            // main looper.
            handler = new cn.jiguang.scheduler.SchedulerHandler(this, Looper.getMainLooper());
        }
        started = true;
    }

    public final boolean isPending(int millis) {
        // Before init there is no handler, so nothing is reported pending.
        if (handler == null) {
            return false;
        }
        return handler.hasMessages(1011);
    }

    public final void cancel(int millis) {
        if (handler == null) {
            return;
        }
        // Both steps are needed. A map entry with no message never fires, and a message with no
        // entry is logged and dropped by SchedulerHandler.
        tasks.remove(millis);
        handler.removeMessages(millis);
    }

    /**
     * Schedules a one-shot task; a pending message with the same id is replaced.
     */
    public final void scheduleOnce(int tarsk, long delay, BaseHandler handler) {
        if (this.handler == null) {
            return;
        }
        // Mode 2 makes SchedulerHandler remove the map entry when the message fires. delay is not
        // stored because one-shot tasks never use it.
        handler.mode = 2;
        tasks.put(tarsk, handler);
        if (this.handler.hasMessages(tarsk)) {
            Logger2.debug(decode("").intern(),
                    decode("").intern() + tarsk);
            this.handler.removeMessages(tarsk);
        } else {
            Logger2.debug(decode("").intern(),
                    decode("").intern() + tarsk);
        }
        // Posted only after the map entry is in place, so the handler always finds the task when
        // the message fires.
        this.handler.sendEmptyMessageDelayed(tarsk, delay);
    }
}
