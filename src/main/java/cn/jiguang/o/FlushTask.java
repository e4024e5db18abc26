/*
 * Runnable scheduled by reportStart that calls clearCache and then flush with no checks. Any
 * Throwable is swallowed silently, so a failure in clearCache also skips flush and leaves no log.
 */
package cn.jiguang.o;

import android.content.Context;

public final class FlushTask implements Runnable {
    final BaseCollector owner;
    private String tag;
    private Context context;

    public FlushTask(BaseCollector baseCollector, Context context, String str) {
        this.owner = baseCollector;
        this.context = context;
        this.tag = str;
    }

    @Override
    public final void run() {
        try {
            this.owner.clearCache(this.context, this.tag);
            this.owner.flush(this.context, this.tag);
        } catch (Throwable th) {
        }
    }
}
