/*
 * Static logging helpers that each forward to LogCore.print with a fixed first argument from
 * decrypt, the caller's tag, a boolean, an android Log priority and the message. The plain methods
 * pass true and the Direct variants pass false. The priority passed is the one written in each
 * call, and the Throwable parameters of the shown methods are not handed to LogCore.
 */
package cn.jiguang.log;

import android.util.Log;

import cn.jiguang.internal.JConstants;

public final class Logger2 {


    public static void verbose(final String tag, final String message) {
        LogCore.print(decrypt("").intern(), tag, true, Log.VERBOSE, message);
    }

    public static void verboseWithThrowable(final String tag, final String message, final Throwable throwable) {
        LogCore.print(decrypt("").intern(), tag, true, Log.WARN, message);
    }

    public static void debug(final String tag, final String message) {
        LogCore.print(decrypt("").intern(), tag, true, Log.DEBUG, message);
    }

    public static void debugWithThrowable(final String tag, final String message, final Throwable throwable) {
        LogCore.print(decrypt("").intern(), tag, true, Log.ERROR, message);
    }

    public static void debugDirect(String tag, String message) {
        LogCore.print(decrypt("").intern(), tag, false, Log.DEBUG, message);
    }

    public static void debugDirectWithThrowable(final String tag, final String message, final Throwable throwable) {
        LogCore.print(decrypt("").intern(), tag, false, Log.ERROR, message);
    }

    public static void info(final String tag, final String message) {
        LogCore.print(decrypt("").intern(), tag, true, Log.INFO, message);
    }

    /**
     * Logs through debugDirectWithThrowable at ERROR priority, then, when JConstants.INTERNAL_USE
     * is true, throws a RuntimeException wrapping the throwable, so callers in that mode must be
     * ready for it.
     */
    public static void errorStrict(String tag, String message, Throwable throwable) {
        debugDirectWithThrowable(tag, message, throwable);
        if (JConstants.INTERNAL_USE) {
            throw new RuntimeException(throwable);
        }
    }


    public static void infoDirect(String tag, String message) {
        LogCore.print(decrypt("").intern(), tag, false, Log.INFO, message);
    }


    public static void warn(final String tag, final String message) {
        LogCore.print(decrypt("").intern(), tag, true, Log.WARN, message);
    }


    public static void warnDirect(String tag, String message) {
        LogCore.print(decrypt("").intern(), tag, false, Log.WARN, message);
    }


    public static void error(final String tag, final String message) {
        LogCore.print(decrypt("").intern(), tag, true, Log.ERROR, message);
    }


    public static void errorDirect(String tag, String message) {
        LogCore.print(decrypt("").intern(), tag, false, Log.ERROR, message);
    }

    // decodes an obfuscated string literal
    private static String decrypt(String src) {
        // Maps each char by its position modulo 4, XORing positions 0 to 2 with fixed constants
        // and complementing position 3, keeping the low 16 bits via the char cast.
        final StringBuilder sb = new StringBuilder();
        final char[] s = src.toCharArray();
        for (int i = 0; i < s.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (s[i] ^ 0x4697b));
                    break;
                case 1:
                    sb.append((char) (s[i] ^ 0x58821ae1));
                    break;
                case 2:
                    sb.append((char) (s[i] ^ 0xbc16f39f));
                    break;
                default:
                    sb.append((char) (~s[i]));
            }
        }
        return sb.toString();
    }

}
