/*
 * Runnable that prepares WakeManager for the given context and then starts it only when a stored
 * boolean flag allows. The same decoded string serves as log tag, preference key and the name
 * passed to start. Any Throwable from prepare, the flag lookup or start is logged with its
 * message.
 */
package cn.jiguang.service;

import android.content.Context;

import cn.jiguang.o.PreferenceUtils;
import cn.jiguang.log2.Logger2;

public final class ServiceStarter implements Runnable {
    final WakeManager owner;

    private Context context;

    ServiceStarter(WakeManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    // Reverses the position-dependent XOR/NOT obfuscation of string literals.
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] cr = str.toCharArray();
        for (int i = 0; i < cr.length; i++) {
            char c = cr[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x43174));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x5871d74d));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x85a7fbd6));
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
            // prepare runs before the flag is read, so it is called even when the start is then
            // skipped.
            owner.prepare(context);
            if (PreferenceUtils.getBooleanFor(context, TAG)) {
                owner.start(context, TAG);
            } else {
                Logger2.warn(TAG, decode("")
                        .intern());
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, decode("")
                    .intern() + e.getMessage());
        }
    }
}
