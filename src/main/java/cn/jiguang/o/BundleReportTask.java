/*
 * Runnable scheduled by BaseCollector.reportBundle. It holds the owning collector, the context,
 * the collector name as tag, and the bundle. run first passes the bundle to owner.logBundle, then
 * asks owner.isStopEnabled. When that is true it calls clearCache and then flush with the same
 * tag, otherwise it ends after logging. Any Throwable is caught and logged as a warning with its
 * message, so nothing reaches the executor.
 */
package cn.jiguang.o;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.log2.Logger2;

public final class BundleReportTask implements Runnable {
    /**
     * Package-private, so other classes of this package can see which collector the task belongs
     * to.
     */
    final BaseCollector owner;
    private Context context;
    private String tag;
    private Bundle bundle;

    BundleReportTask(BaseCollector baseCollector, Context context, String str, Bundle bundle) {
        this.owner = baseCollector;
        this.context = context;
        this.tag = str;
        this.bundle = bundle;
    }

    // Reverses the per-position character masking applied to the literals of this class
    private static String decode(String s) {
        // Uses different masks from BaseCollector.decode, so a literal masked for one decoder
        // cannot be passed to the other.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x44285));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x587403b9));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x87967c1b));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    public final void run() {
        try {
            // Logging comes before the stop check, so the bundle is written to the log even when
            // clearing and flushing are turned off.
            this.owner.logBundle(this.tag, this.bundle);
            boolean isStopEnabled = this.owner.isStopEnabled();
            Logger2.debug(BaseCollector.decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern(), this.tag
                    + BaseCollector.decode("\u8b2a\u6065\u16d0\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u604e\u16d6\uff91\u8b6e\u6060\u16c6\uffba\u8b64\u606d\u16c1\uff93\u8b6f\u6036").intern()
                    + isStopEnabled);
            if (isStopEnabled) {
                // clearCache runs before flush. An exception in clearCache skips flush and goes to
                // the catch block.
                this.owner.clearCache(this.context, this.tag);
                this.owner.flush(this.context, this.tag);
                return;
            }
            return;
        } catch (Throwable th) {
            // Only the message is logged, without a stack trace. A null message is appended as the
            // text "null".
            Logger2.warn(decode("\u42cf\u03fa\u7c74\uff92\u42e8\u03d6\u7c75").intern(),
                    new StringBuilder(decode("\u42c7\u03cc\u7c75\uff9b\u42e9\u03dc\u7c5a\uff9c\u42f1\u03d0\u7c74\uff91\u42a5\u03df\u7c7a\uff96\u42e9\u03dc\u7c7f\uffc5").intern())
                            .append(th.getMessage()).toString());
        }
    }
}
