/*
 * Gets a system service and calls methods on related objects by reflection. The service and method
 * names are decoded from static byte arrays through XorDecoder on every call rather than cached.
 * Each invoke method catches any Throwable, logs it at debug level, and returns null or 0L, so
 * callers must check results.
 */
package cn.jiguang.report;

import android.content.Context;

import cn.jiguang.util2.ReflectUtils;

public final class ReflectionCalls {
    private static final byte[] serviceNameKey = {};
    private static final byte[] spareKey = {};
    private static final byte[] extraKey = {};
    private static final byte[] reserveKey = {};
    private static final byte[] backupKey = {};
    private static final byte[] resultMethodKey = {};
    private static final byte[] intArgKey = {};
    private static final byte[] contextMethodKey = {};
    private static final byte[] noArgMethodKey = {};
    private static final byte[] longMethodKey = {};

    public static Object getService(Context context) {
        String serviceName = cn.jiguang.util.XorDecoder.decodeToString(serviceNameKey);
        // On Android, getSystemService returns null for an unknown name. This method has no
        // try/catch, so a failure inside decoding propagates to the caller.
        return context.getSystemService(serviceName);
    }

    public static Object invokeNoArgs(Object target) {
        try {
            // Empty argument and parameter-type arrays select the zero-argument form of the
            // decoded method.
            Class[] paramTypes = new Class[0];
            Object[] args = new Object[0];
            String name = cn.jiguang.util.XorDecoder.decodeToString(noArgMethodKey);
            return ReflectUtils.invokeInstance(target, name, args, paramTypes);
        } catch (Throwable tr) {
            cn.jiguang.log.Logger2.debug(decode("").intern(), decode("").intern() + tr);
            return null;
        }
    }

    public static String invokeWithContext(Context context, Object target) {
        try {
            String m1Name = cn.jiguang.util.XorDecoder.decodeToString(intArgKey);
            // The 0 is boxed to Integer, while Integer.TYPE makes the lookup match a primitive int
            // parameter. The second call runs on this result, and toString() on a null return
            // throws, which the catch turns into null.
            Object m1Result = ReflectUtils.invokeInstance(target, m1Name, new Object[]{0}, new Class[]{Integer.TYPE});
            String m2Name = cn.jiguang.util.XorDecoder.decodeToString(contextMethodKey);
            return ReflectUtils.invokeInstance(m1Result, m2Name, new Object[]{context}, new Class[]{Context.class}).toString();
        } catch (Throwable tr) {
            cn.jiguang.log.Logger2.debug(decode("").intern(), decode("").intern() + tr);
            return null;
        }
    }

    public static long invokeForLong(Object target) {
        try {
            Object result = ReflectUtils.invokeInstance(target, cn.jiguang.util.XorDecoder.decodeToString(longMethodKey), new Object[0], new Class[0]);
            // Null, any non-Long result, or any throwable all yield 0L, so a caller cannot tell
            // failure from a real zero.
            return result instanceof Long ? (Long) result : 0L;
        } catch (Throwable tr) {
            cn.jiguang.log.Logger2.debug(decode("").intern(), decode("").intern() + tr);
            return 0L;
        }
    }

    public static Object invokeForResult(Object target) {
        try {
            // Unlike invokeForLong, this hands back the raw reflected result, which may itself be
            // null.
            return ReflectUtils.invokeInstance(target, cn.jiguang.util.XorDecoder.decodeToString(resultMethodKey), new Object[0], new Class[0]);
        } catch (Throwable tr) {
            cn.jiguang.log.Logger2.debug(decode("").intern(), decode("").intern() + tr);
            return null;
        }
    }

    // Reverses the per-position XOR/complement encoding of string literals.
    private static String decode(String data) {
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3e2b7));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5855a148));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x42d50180));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
