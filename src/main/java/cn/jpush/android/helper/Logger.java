package cn.jpush.android.helper;

import android.util.Log;

import cn.jiguang.log.Logger2;

/**
 * The push module's log facade. The plain calls (d, i, v, w, e) go through the SDK log's cached path,
 * the doubled ones (dd, ii, ww, ee) print directly.
 */
public final class Logger {

    private Logger() {
    }

    private static String withThrowable(String message, Throwable throwable) {
        return throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable);
    }

    public static void v(String tag, String message) {
        Logger2.verbose(tag, message);
    }

    public static void d(String tag, String message) {
        Logger2.debug(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Logger2.debug(tag, withThrowable(message, throwable));
    }

    public static void dd(String tag, String message) {
        Logger2.debugDirect(tag, message);
    }

    public static void dd(String tag, String message, Throwable throwable) {
        Logger2.debugDirect(tag, withThrowable(message, throwable));
    }

    public static void i(String tag, String message) {
        Logger2.info(tag, message);
    }

    public static void ii(String tag, String message) {
        Logger2.infoDirect(tag, message);
    }

    public static void w(String tag, String message) {
        Logger2.warn(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Logger2.warn(tag, withThrowable(message, throwable));
    }

    public static void ww(String tag, String message) {
        Logger2.warnDirect(tag, message);
    }

    public static void ww(String tag, String message, Throwable throwable) {
        Logger2.warnDirect(tag, withThrowable(message, throwable));
    }

    public static void e(String tag, String message) {
        Logger2.error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Logger2.error(tag, withThrowable(message, throwable));
    }

    public static void ee(String tag, String message) {
        Logger2.errorDirect(tag, message);
    }

    public static void ee(String tag, String message, Throwable throwable) {
        Logger2.errorDirect(tag, withThrowable(message, throwable));
    }
}
