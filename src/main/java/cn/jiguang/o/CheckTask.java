/*
 * Runnable scheduled by reportPause and reportStop after canReport passes. It calls hasCache and
 * clears when that is true, then calls hasStore and flushes when that is true. The two steps are
 * independent: for example, hasCache false and hasStore true leads to a flush only. Any Throwable
 * stops the remaining steps and is printed as a stack trace.
 */
package cn.jiguang.o;

import android.content.Context;

import cn.jiguang.log2.Logger2;

public final class CheckTask implements Runnable {
    final BaseCollector owner;
    private String tag;
    private Context context;

    CheckTask(BaseCollector baseCollector, Context context, String str) {
        this.owner = baseCollector;
        this.context = context;
        this.tag = str;
    }

    @Override
    public final void run() {
        try {
            boolean hasCache = this.owner.hasCache(this.context, this.tag);
            String logTag = BaseCollector.decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern();
            Logger2.debug(logTag, this.tag
                    + BaseCollector.decode("\u8b2a\u6065\u16d0\uffbd\u8b7f\u607f\u16ca\uff91\u8b6f\u607f\u16d0\uffba\u8b64\u606d\u16c1\uff93\u8b6f\u6036").intern()
                    + hasCache);
            if (hasCache) {
                this.owner.clearCache(this.context, this.tag);
            }
            // Checked after the optional clearCache, so its result can reflect what clearCache
            // just recorded.
            boolean hasStore = this.owner.hasStore(this.context, this.tag);
            Logger2.debug(logTag, this.tag
                    + BaseCollector.decode("\u8b2a\u6065\u16d0\uffad\u8b6f\u607c\u16cc\uff8d\u8b7e\u6049\u16cd\uff9e\u8b68\u6060\u16c6\uffc5").intern()
                    + hasStore);
            if (hasStore) {
                this.owner.flush(this.context, this.tag);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
