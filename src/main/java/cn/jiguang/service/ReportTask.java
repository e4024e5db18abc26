/*
 * Runnable that hands its context and optional JSON payload to WakeManager.report, throttled by a
 * stored timestamp. A non-null payload is always passed on, while a null one is passed only when
 * at least an hour has elapsed since the time read from preferences. Any Throwable, including one
 * thrown by report, is logged with its message and swallowed.
 */
package cn.jiguang.service;

import android.content.Context;

import cn.jiguang.o.PreferenceUtils;
import cn.jiguang.log2.Logger2;

import org.json.JSONObject;

public final class ReportTask implements Runnable {
    final WakeManager owner;

    private Context context;
    private JSONObject data;

    ReportTask(WakeManager owner, Context context, JSONObject data) {
        this.owner = owner;
        this.context = context;
        this.data = data;
    }

    // Reverses the position-dependent XOR/NOT obfuscation of string literals.
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] cr = str.toCharArray();
        for (int i = 0; i < cr.length; i++) {
            char c = cr[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x51a9c));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x59ee43f9));
                    break;
                case 2:
                    sb.append((char) (c ^ 0xe1d87001));
                    break;
                default:
                    sb.append((char) (~c));
            }
        }
        return sb.toString();
    }

    @Override
    public final void run() {
        String TAG = decode("").intern();
        try {
            long lastActive = PreferenceUtils.getLastTime(context,
                    decode("").intern());
            long now = System.currentTimeMillis();

            // Without data, report at most once per hour.
            if (data != null || now - lastActive >= 3600000L) {
                owner.report(context, data);
            } else {
                Logger2.warn(
                        TAG, decode("")
                                .intern());
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, decode("").intern() + e.getMessage());
        }
    }
}
