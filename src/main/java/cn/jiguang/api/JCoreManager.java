package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

import cn.jiguang.internal.JConstants;

/**
 * The core's entry for the SDK modules. The core's parts are looked up by name when first used, so that a
 * module (push, tags) builds and runs on its own while the core is missing; the calls then answer null.
 */
public class JCoreManager {

    private static final String TAG = "JCoreManager";
    /** Handles the numbered events (a JCoreHelperAction). */
    private static final String EVENT_HANDLER = "cn.jiguang.config3.ReportExtras";
    /** Sends packets over the core connection. */
    private static final String SENDER = "cn.jiguang.bootstrap.TaskExecutor";

    private static Object events;

    private static synchronized Object events() throws ReflectiveOperationException {
        if (events == null) {
            events = Class.forName(EVENT_HANDLER).getDeclaredConstructor().newInstance();
        }
        return events;
    }

    /** Hands an event (by number) with its arguments to the core, which answers some of them. */
    public static Object onEvent(Context context, String sdkType, int event, String action, Bundle bundle,
            Object... args) {
        try {
            Object handler = events();
            Method onEvent = handler.getClass().getMethod("onEvent", Context.class, String.class, int.class,
                    String.class, Bundle.class, Object[].class);
            return onEvent.invoke(handler, context, sdkType, event, action, bundle, args);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "event " + event + " not handled: " + e);
            return null;
        }
    }

    /** Sends a packet of an SDK module to the push server; its answer or timeout goes back to that module. */
    public static void sendRequest(Context context, String sdkType, int cmd, int version, long rid, long timeout,
            byte[] body) {
        try {
            Class.forName(SENDER).getMethod("sendRequest", Context.class, String.class, int.class, int.class,
                    long.class, long.class, byte[].class).invoke(null, context, sdkType, cmd, version, rid, timeout, body);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "cmd " + cmd + " not sent: " + e);
        }
    }

    public static boolean getDebugMode() {
        return JConstants.DEBUG_MODE;
    }

    public static boolean isTestEnv() {
        return JConstants.isTestEnv;
    }

    public static boolean isInternal() {
        return JConstants.INTERNAL_USE;
    }
}
