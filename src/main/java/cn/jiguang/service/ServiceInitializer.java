/*
 * Runnable that gathers device information as a JSON string, saves it to preferences, and then
 * asks WakeManager to load its configuration. The three steps run in that order inside one try
 * block, so a failure while building or saving the device info skips loadConfig; every Throwable
 * is logged with its message and swallowed.
 */
package cn.jiguang.service;

import android.content.Context;

import cn.jiguang.device3.DeviceInfo;
import cn.jiguang.log2.Logger2;

import org.json.JSONObject;

public final class ServiceInitializer implements Runnable {
    final WakeManager owner;

    private Context context;

    private ServiceInitializer(WakeManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    ServiceInitializer(WakeManager owner, Context context, byte ignored) {
        this(owner, context);
    }

    // Reverses the position-dependent XOR/NOT obfuscation of string literals.
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] cr = str.toCharArray();
        for (int i = 0; i < cr.length; i++) {
            char c = cr[i];
            switch (i % 4) {
                case 0:
                    // The char cast keeps only the low 16 bits of each constant, and every fourth
                    // character, from index 3, is complemented rather than XORed.
                    sb.append((char) (c ^ 0x4052c));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x58633d27));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x50fb7ea2));
                    break;
                default:
                    sb.append((char) (~c));
            }
        }
        return sb.toString();
    }

    @Override
    public final void run() {
        try {
            String deviceInfo = DeviceInfo.getDeviceInfoJson(context);
            DeviceInfo.saveToPrefs(context, deviceInfo);
            owner.loadConfig(context);
        } catch (Throwable e) {
            Logger2.warn(
                                    decode("").intern(),
                                    decode("").intern() + e.getMessage());
        }
    }

}
