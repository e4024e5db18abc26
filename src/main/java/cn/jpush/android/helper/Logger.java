/*
 * Wraps android.util.Log. Each call prefixes the tag with JPush- and passes the message through
 * String.valueOf. Each doubled call delegates to its single form, so both print at the same level
 * under the same tag.
 */
package cn.jpush.android.helper;

import android.util.Log;

/**
 * The push module's log. The doubled calls (dd, ii, ww, ee) are the ones the SDK means to print even in a
 * release build; they go to the same platform log here.
 */
public final class Logger {

    /**
     * Every tag shares this prefix, so filtering the log on JPush- shows this module's lines.
     */
    private static final String PREFIX = "JPush-";

    private Logger() {
    }

    public static void v(String tag, String message) {
        // A String argument selects String.valueOf(Object), so a null message logs as the text
        // null instead of reaching Log as null.
        Log.v(PREFIX + tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(PREFIX + tag, String.valueOf(message));
    }

    /**
     * The throwable overloads let the platform log append the stack trace after the message.
     */
    public static void d(String tag, String message, Throwable throwable) {
        Log.d(PREFIX + tag, String.valueOf(message), throwable);
    }

    /**
     * Nothing here checks the build type, so dd prints whenever d does.
     */
    public static void dd(String tag, String message) {
        d(tag, message);
    }

    public static void dd(String tag, String message, Throwable throwable) {
        d(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void ii(String tag, String message) {
        i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(PREFIX + tag, String.valueOf(message), throwable);
    }

    public static void ww(String tag, String message) {
        w(tag, message);
    }

    public static void ww(String tag, String message, Throwable throwable) {
        w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(message), throwable);
    }

    public static void ee(String tag, String message) {
        e(tag, message);
    }

    public static void ee(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }
}
