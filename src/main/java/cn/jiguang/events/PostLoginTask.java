/*
 * Starts the post-login reports through one shared instance: run asks StatsReporter, then
 * CacheUploader, to begin reporting, in that order.
 */
package cn.jiguang.events;

import android.content.Context;

import cn.jiguang.cache3.CacheUploader;
import cn.jiguang.stats.StatsReporter;

/** Runs after each log-in: the collectors start their reports. */
public final class PostLoginTask {
    private static final PostLoginTask INSTANCE = new PostLoginTask();

    public static PostLoginTask getInstance() {
        return INSTANCE;
    }

    public void run(Context context) {
        StatsReporter.getInstance().reportStart(context);
        CacheUploader.getInstance().reportStart(context);
    }
}
