package cn.jiguang.executor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * The core's background threads: tasks run on a shared pool, or one after another on the thread of a
 * name that was registered.
 */
public final class TaskRegistry {

    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "jcore-task");
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService shared = Executors.newCachedThreadPool(DAEMON);
    private static final Map<String, ExecutorService> named = new ConcurrentHashMap<>();

    /** Gives the name its own thread. */
    public static void register(String name) {
        named.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor(DAEMON));
    }

    /** Stops the name's thread and drops its waiting tasks. */
    public static void cancel(String name) {
        ExecutorService e = named.remove(name);
        if (e != null) {
            e.shutdownNow();
        }
    }

    private static ExecutorService of(String name) {
        ExecutorService e = name == null ? null : named.get(name);
        return e == null || e.isShutdown() ? shared : e;
    }

    public static void execute(String name, Runnable task) {
        of(name).execute(task);
    }

    public static void execute2(String name, Runnable task) {
        execute(name, task);
    }

    public static Future<?> submit(String name, FutureTask<?> task) {
        return of(name).submit(task);
    }
}
