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
    /** Keeps the SDK modules' dispatch actions. */
    private static final String ACTIONS = "cn.jiguang.internal.ActionManager";
    /** Starts the core. */
    private static final String BOOTSTRAP = "cn.jiguang.bootstrap.SdkBootstrap";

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

    /** An event whose handling may wait for the core's start; it is handled as the others. */
    public static Object onEvent(Context context, String sdkType, int event, boolean waitForInit, String action,
            Bundle bundle, Object... args) {
        return onEvent(context, sdkType, event, action, bundle, args);
    }

    /** Starts the core with the application's context. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        try {
            Class.forName(BOOTSTRAP).getMethod("initSdk", Context.class).invoke(null,
                    context.getApplicationContext() != null ? context.getApplicationContext() : context);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "core not started: " + e);
        }
    }

    /** Registers an SDK module's JDispatchAction class under its SDK type. */
    public static void addDispatchAction(String sdkType, String className) {
        try {
            Class.forName(ACTIONS).getMethod("addAction", String.class, String.class).invoke(null, sdkType, className);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, sdkType + " not added: " + e);
        }
    }

    public static Context getAppContext(Context context) {
        return JConstants.getAppContext(context);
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
