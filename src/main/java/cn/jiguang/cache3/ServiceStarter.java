/*
 * Wraps one PushReceiver onReceive call as a Runnable, so a receiver event can run later or on
 * another thread with the context and intent captured at construction.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.log.Logger2;
import cn.jpush.android.service.PushReceiver;

public final class ServiceStarter implements Runnable {
    final PushReceiver owner;
    private Context context;
    private Intent intent;

    /**
     * Holds the receiver, context and intent until run is called, and reuses the same values on
     * every run.
     */
    ServiceStarter(PushReceiver stateChangeReceiver, Context context, Intent intent) {
        this.owner = stateChangeReceiver;
        this.context = context;
        this.intent = intent;
    }

    // Reverses the per-position XOR / bitwise-not applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            char c = charArray[i];
            int i2 = i % 4;
            if (i2 == 0) {
                c = (char) (c ^ 0x4a5a7);
            } else if (i2 == 1) {
                c = (char) (c ^ 0x59c400ba);
            } else if (i2 == 2) {
                c = (char) (c ^ 0x6bb77388);
            } else {
                c = (char) (~c);
            }
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }

    @Override
    public final void run() {
        // Any Throwable from onReceive is caught and logged with its message, so it never reaches
        // the thread or executor running this task.
        try {
            this.owner.onReceive(this.context, this.intent);
        } catch (Throwable th) {
            Logger2.warn(decode("").intern(), new StringBuilder(decode("").intern()).append(th.getMessage()).toString());
        }
    }
}
