package cn.jiguang.executor;

/** Runs a task on the core's shared background pool. */
public final class TaskExecutor {

    public static void execute(Runnable task) {
        TaskRegistry.execute(null, task);
    }
}
