/*
 * A Runnable that settles on a tag string and then passes its owner, context, action and tag to
 * ReportManager.checkUpdate. An empty tag is replaced by a masked default. When
 * JCoreManager.isInternal() is true, a non-empty JConstants.TUU overrides whichever tag was
 * chosen. run catches every Throwable, so a failure is only logged as a warning and never reaches
 * the thread running the task.
 */
package cn.jiguang.task;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;

final class InitTask implements Runnable {
    final ReportManager owner;
    private Context context;
    private int action;
    /**
     * Not final because run rewrites it, so running the same instance again starts from the tag
     * already resolved.
     */
    private String tag;

    public InitTask(ReportManager owner, Context context, int action, String tag) {
        this.owner = owner;
        this.context = context;
        this.action = action;
        this.tag = tag;
    }

    // Reverses the per-position character masking applied to embedded strings.
    private static String unmask(String s) {
        // Uses the same position-modulo-4 scheme as PushMessage but with different constants, so
        // the two methods give different results at positions 0 to 2.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x46c0e));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x588234ab));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xbc1a134b));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    @Override
    public final void run() {
        try {
            if (TextUtils.isEmpty(this.tag)) {
                this.tag = unmask("\u6c66\u34df\u133f\uff8f\u6c7d\u3491\u1364\uffd0\u6c6d\u34ce\u1378\uff9a\u6c39\u349e\u132f\uffca\u6c20\u34c1\u133b\uff8a\u6c7d\u34c3\u1365\uff9c\u6c60\u3484\u133c\uff96\u6c21\u34c8\u1321\uff9c\u6c3a\u34d8\u132a")
                        .intern();
            }
            // This check comes after the default, so TUU wins over both the caller's tag and the
            // default.
            if (JCoreManager.isInternal() && !TextUtils.isEmpty(JConstants.TUU)) {
                this.tag = JConstants.TUU;
            }
            ReportManager.checkUpdate(this.owner, this.context, this.action, this.tag);
        } catch (Throwable th) {
            // th.getMessage() may be null, and StringBuilder appends that as the text "null".
            String message = new StringBuilder(unmask("\u6c5b\u34db\u132f\uff9e\u6c7a\u34ce\u130a\uff9c\u6c7a\u34c2\u1324\uff91\u6c2e\u34cd\u132a\uff96\u6c62\u34ce\u132f\uffc5")
                    .intern()).append(th.getMessage()).toString();
            Logger2.warn(unmask("\u6c5b\u34fb\u1306").intern(), message);
        }
    }
}
