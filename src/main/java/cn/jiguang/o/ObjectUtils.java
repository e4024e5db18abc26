/*
 * Connects this package to the SDK core. It fetches a version string by priority, sends events
 * through JCoreManager.onEvent under codes 39 and 15, acts on a nested code in a JSON response,
 * and gates an operation behind an Android Q permission check. Every key, tag and message comes
 * from the private decode helper.
 */
package cn.jiguang.o;

import android.content.Context;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;

import org.json.JSONObject;

public final class ObjectUtils {
    public static String lookupText(int priority) {
        // getInstance is called first and its result is discarded, so its setup happens before the
        // static lookup runs.
        cn.jiguang.cache2.ActionDispatcher.getInstance();
        return cn.jiguang.cache2.ActionDispatcher.getSdkVersionByPriority(priority);
    }

    public static void reportEvent(Context context, Object value) {
        JCoreManager.onEvent(context, decode("").intern(), 39, null, null, new Object[]{value});
    }

    public static void reportEventPair(Context context, Object pairKey, Object pairValue) {
        JCoreManager.onEvent(context, decode("").intern(), 15, null, null, new Object[]{pairKey, pairValue});
    }

    public static void handleResponse(Context context, JSONObject response) {
        String tag = decode("").intern();
        try {
            JSONObject result = response.getJSONObject(decode("").intern());
            cn.jiguang.log2.Logger2.debug(tag, decode("").intern() + result);
            // A missing or non-numeric field gives -1. The next branch treats -1 as absent and
            // only logs a warning.
            int optCode = result.optInt(decode("").intern(), -1);
            if (optCode == -1) {
                cn.jiguang.log2.Logger2.warn(tag, decode("").intern());
                return;
            }
            if (optCode == 0) {
                cn.jiguang.log2.Logger2.debug(tag, decode("").intern());
                cn.jiguang.ap.b.a(context, optCode);
                return;
            }
            // Code 1 records the code just as code 0 does, then makes two more calls on
            // cn.jiguang.e.a, passing DataReporter's last timestamp and then the package name. Any
            // other code is only logged.
            if (optCode == 1) {
                cn.jiguang.log2.Logger2.debug(tag, decode("").intern());
                cn.jiguang.ap.b.a(context, optCode);
                cn.jiguang.e.a.a().a(context, cn.jiguang.device2.DataReporter.getLastTimestamp(context));
                cn.jiguang.e.a.a(context, context.getPackageName());
                return;
            }
            cn.jiguang.log2.Logger2.warn(tag, decode("").intern() + optCode);
        } catch (Exception e) {
            cn.jiguang.log2.Logger2.warn(tag, decode("").intern() + e.getMessage());
        }
    }

    public static boolean isAllowed(Context context) {
        // Any one condition allows the operation. Because of short-circuiting, hasPermission runs
        // only when the Android Q check returns true and the flag cn.jiguang.ap.b.a_3 is false.
        if (!JConstants.isAndroidQ(context, true, decode("").intern()) || cn.jiguang.ap.b.a_3 || cn.jiguang.util2.DeviceUtils.hasPermission(context, decode("").intern())) {
            return true;
        }
        cn.jiguang.log2.Logger2.warnLocal(decode("").intern(), decode("").intern());
        return false;
    }

    // Reverses the per-position XOR/complement encoding of string literals.
    private static String decode(String data) {
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x54693));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59fcda86));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x16847ece));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
