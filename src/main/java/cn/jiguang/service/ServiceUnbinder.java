/*
 * ServiceConnection whose only job on connection is to log and immediately unbind itself, so the
 * binding lasts just until onServiceConnected fires. It keeps no state besides the owning
 * WakeManager.
 */
package cn.jiguang.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jiguang.log2.Logger2;

final class ServiceUnbinder implements ServiceConnection {
    final WakeManager owner;

    private ServiceUnbinder(WakeManager owner) {
        this.owner = owner;
    }

    ServiceUnbinder(WakeManager owner, byte ignored) {
        this(owner);
    }

    // Reverses the position-dependent XOR/NOT obfuscation of string literals.
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] cr = str.toCharArray();
        for (int i = 0; i < cr.length; i++) {
            char c = cr[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x2f52e));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x56d8b9b2));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x13e7a485));
                    break;
                default:
                    sb.append((char) (~c));
            }
        }
        return sb.toString();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        String TAG = decode("").intern();
        try {
            Logger2.debug(TAG, decode("").intern());

            // Unbinding goes through the application context of owner.context. If the connection
            // is not registered there, Android throws IllegalArgumentException, which the catch
            // below logs instead of propagating.
            owner.context.getApplicationContext().unbindService(this);
        } catch (Throwable e) {
            Logger2.warn(TAG,
                        decode("").intern() + e.getMessage());
        }
    }

    /**
     * Nothing is held after onServiceConnected, so a later disconnect has nothing to release.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // do nothing
    }
}
